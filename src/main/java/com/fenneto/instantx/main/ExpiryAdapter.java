/*
 * List adapter that binds string arrays to rows: entry 0 is the ticket number, entry 1 the win
 * amount and entry 2 the win state. An optional entry 3 equal to "old" gives the row a light blue
 * background, and an entry 4 equal to "1" makes the state text black instead of red. Row views are
 * reused through a ViewHolder stored in the view's tag.
 */
package com.fenneto.instantx.main;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.BaseActivity;

import java.util.ArrayList;

public class ExpiryAdapter extends BaseAdapter {

	BaseActivity context = null;
	ArrayList<String[]> fadmlistdata;

	public ExpiryAdapter(BaseActivity ticketLevelActivity,
			ArrayList<String[]> texts) {
		context = ticketLevelActivity;
		fadmlistdata = texts;
	}

	@Override
	public int getCount() {

		return fadmlistdata.size();
	}

	@Override
	public Object getItem(int paramInt) {
		// Returns the position rather than the row's array; callers read fadmlistdata themselves.
		return paramInt;
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getView(int idx, View convertView, ViewGroup container) {
			
		ViewHolder holder = null;
		if (null == convertView) {
			
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
							R.layout.expiryitem, null);
			holder.winAmount = (TextView) convertView
					.findViewById(R.id.lottery_win_amount);
			holder.winState = (TextView) convertView
					.findViewById(R.id.lottery_win_state);
			holder.ticketNo = (TextView) convertView
					.findViewById(R.id.lottery_ticket_no);								
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();			
		}
		
		// Every array needs at least three entries, and the last two are optional.
		String[] texts = fadmlistdata.get(idx);
		
		holder.ticketNo.setText(texts[0]);
		holder.winAmount.setText(texts[1]);
		holder.winState.setText(texts[2]);
		
		// The background is set on every bind because a recycled view would otherwise keep the
		// previous row's color.
		if(texts.length>=4 && texts[3].equals("old")){
			convertView.setBackgroundColor(0xff90e3fb);
		}else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
				
		// Text color is also reset each time, so a row without entry 4 shows red even in a reused
		// view.
		if(texts.length>=5 && texts[4].equals("1")){			
			holder.winState.setTextColor(Color.BLACK);
		}
		else{
			holder.winState.setTextColor(Color.RED);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView ticketNo;
		public TextView winAmount;
		public TextView winState;
	}

}
