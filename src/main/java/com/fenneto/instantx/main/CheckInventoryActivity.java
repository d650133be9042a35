/*
 * Collects scanned lottery packages for a stock check and submits their codes. Each accepted scan
 * is appended to MyAdapter, which keeps four parallel lists: PackInfo, code, spec and ticket
 * count. It also updates the activity's running totalCount and the text_count label. Scans are
 * refused with sound 2 when the code is 41 characters long or the pack unit is a box, trunk or
 * single ticket. The check button stops scanning and posts every collected code. A successful
 * response is stored in CheckInventoryActivity1.data before that screen is started. Tapping a row
 * asks for confirmation and then removes it.
 */
package com.fenneto.instantx.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alverel.packinfo.EunmPackUnit;
import com.alverel.packinfo.PackInfo;
import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInventoryActivity extends ScanActivity implements View.OnClickListener, RequestListener, AdapterView.OnItemClickListener{

	private  Button store_check;
	private ListView lv;
	private TextView text_count = null;
	/**
	 * Sum of the counts currently listed; only addOne and delOne change it, and onCreate resets it
	 * to zero.
	 */
	public int totalCount = 0;
	MyAdapter myAdapter = null;
	@Override
	public void initView() {
		super.initView();
		
		setMiddleText(R.string.check_invy);
				
		store_check = (Button) findViewById(R.id.store_check);
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color.RefreceColor));
		
		lv = (ListView) findViewById(R.id.list1);
		lv.setOnItemClickListener(this);
		text_count = (TextView)findViewById(R.id.count_value);
		//绑定点击事件
		store_check.setOnClickListener(this);
	
	}
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		totalCount = 0;
		
		initActivity(this, R.layout.activity_check_invy);
		initView();
		initData();
		initHandle();
	}
	
	@Override
	public void initData() {
		stopScanFlag = false;
		myAdapter = new MyAdapter(this);
		lv.setAdapter(myAdapter);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.store_check:
			// Scanning stops before the tag list is built, and scanButtonStatus is cleared.
			stopScan();
			scanButtonStatus = false;
			sendStoreCheckMsg();		
			break;
			
		default:
			break;
		}
		
	}
	
	public void sendStoreCheckMsg(){	
		JSONObject jo = new JSONObject();

		try{
			JSONArray ja = new JSONArray();
			// Each collected code becomes one object of the form tagNo to code; with nothing
			// scanned, an empty tagList is sent.
			for (int i = 0; i < myAdapter.codes.size(); i++) {
			
				JSONObject item = new JSONObject();	
				item.put("tagNo", myAdapter.codes.get(i));
				ja.put(item);
			}
			jo.put("tagList", ja);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		Http.request(Http.MKT_MGR_STORE_CHECK, jo, this);
	}
	
	@Override
	public void onComplete(NetResult res) {
		Log.e("yyc", "onComplete " + res.errorStr);
		if(res.jsonObject != null && 0 == res.errorCode){
			
			final JSONObject resultData = res.jsonObject;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {						
					Intent intent = new Intent(CheckInventoryActivity.this,CheckInventoryActivity1.class);
					// The result travels through a static field, so it is assigned before
					// startActivity and replaces any earlier result.
					CheckInventoryActivity1.data = resultData;
					startActivity(intent);
				}
			});
		}
	}
	@Override
	public void onItemClick(AdapterView<?> av, View arg1, final int index, long arg3) {
		// The row index is the same index in all four adapter lists, so delOne removes that
		// package's code, spec and count together.
		String spec = myAdapter.specs.get(index);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String mess = getString(R.string.com_okdel) + " "+ spec + getString(R.string.com_ma);
		
		builder.setMessage(mess);
		builder.setTitle(R.string.com_tishi);
		builder.setPositiveButton(R.string.string_comfirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				App.showToast(R.string.del_ok);
				myAdapter.delOne(index);
			}
		});
		builder.setNegativeButton(R.string.com_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	@Override
	public boolean isSame(PackInfo pi, String code) {
		ArrayList<PackInfo> pis = myAdapter.pis;
		for (PackInfo packInfo : pis) {
			// Matching uses PackInfo.isSame against the stored packages, not a comparison of the
			// raw code strings.
			if(packInfo.isSame(pi)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean onScan(final PackInfo pi, final String code) {
	    boolean nResult = false;
	    if(pi != null){
			String specString = "";
			
			int count = pi.getTicketNum();
			// A 41-character code is refused here, before any pack-unit check.
			if (code.trim().length() == 41){
				soundPool.play(2, 1.0f, 1.0f, 0, 0, 1);
				return false;
			}
		
			// Only packages are accepted; boxes, trunks and single tickets are rejected
			if (pi.getPackUnit() == EunmPackUnit.pkg){
				// The spec shown for a package is batch code and pack unit code joined by a
				// hyphen. A unit matching none of these four branches falls through and is added
				// with an empty spec.
				specString = pi.getBatchCode() + "-" + pi.getPackUnitCode();
			}else if (pi.getPackUnit() == EunmPackUnit.Box){
				soundPool.play(2, 1.0f, 1.0f, 0, 0, 1);
				return false;
			} else if (pi.getPackUnit() == EunmPackUnit.Trunck){
				soundPool.play(2, 1.0f, 1.0f, 0, 0, 1);
				return false;
			} else if (pi.getPackUnit() == EunmPackUnit.ticket){
				soundPool.play(2, 1.0f, 1.0f, 0, 0, 1);
				return false;
			}
			myAdapter.addOne(pi, code, specString, count);
			nResult = true;
	    }
		
		return nResult;
	}
	
	@Override
	public String checkError(PackInfo packInfo, String code) {
		String errorStr = null;
		// Returns a message only for units other than a package, and null when the scan is
		// acceptable.
		if (packInfo.getPackUnit() != EunmPackUnit.pkg){
			soundPool.play(2, 1.0f, 1.0f, 0, 0, 1);
			return App.getResString(R.string.store_check_packet_only);
		}
		return errorStr;
	}

	static class MyAdapter extends BaseAdapter{
		CheckInventoryActivity context = null;
		public ArrayList<String> specs = new ArrayList<String>();
		public ArrayList<String> counts = new ArrayList<String>();
		public ArrayList<String> codes = new ArrayList<String>();
		public ArrayList<PackInfo> pis = new ArrayList<PackInfo>();
		public MyAdapter(CheckInventoryActivity cia) {
			context = cia;
		}
		
		/**
		 * Appends to all four lists at one position so that a row index addresses the same package
		 * in each.
		 */
		public void addOne(PackInfo pi, String code, String spec, int count){

			pis.add(pi);
			codes.add(code);
			specs.add(spec);
			counts.add("" + count);
			context.totalCount += count;
			context.text_count.setText(""+context.totalCount);
			notifyDataSetChanged();
		}
		
		public void delOne(int index){
			pis.remove(index);
			codes.remove(index);
			specs.remove(index);
			
			// The count is read before its entry is removed, and then subtracted from the total so
			// the label stays equal to the sum of the remaining rows.
			int count = Integer.parseInt( counts.get(index) );
			counts.remove(index);
			context.totalCount -= count;
			context.text_count.setText(""+context.totalCount);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return specs.size();
		}
		
		@Override
		public Object getItem(int idx) {
			return specs.get(idx);
		}

		@Override
		public long getItemId(int idx) {
			return idx;
		}

		@Override
		public View getView(int idx, View convertView, ViewGroup container){
			
			MyData md;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.check_inventory_item, null);
				md = new MyData();
				md.tvCount = (TextView)convertView.findViewById(R.id.check_inventory_count);
				md.tvSpec = (TextView)convertView.findViewById(R.id.check_inventory_spec);
				convertView.setTag(md);
			} else {
				md = (MyData)convertView.getTag();
			}
			// A recycled view whose tag is not a MyData is returned unchanged.
			if(md != null){
				md.tvSpec.setText(specs.get(idx));
				md.tvCount.setText(counts.get(idx));
			}
			return convertView;
		}
		
  };
	
	static class MyData {
		TextView tvCount;
		TextView tvSpec;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 17) {
				mSwipeLayout.setRefreshing(false);
			}
		}
	};
	
	@Override
	public void onRefresh() {
		// A refresh resubmits the current list, and on success it opens the result screen again;
		// message 17 hides the spinner after 1000 ms.
		sendStoreCheckMsg();
		handler.sendEmptyMessageDelayed(17, 1000);
	}
}
