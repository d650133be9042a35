/*
 * Lists accounts from a JSON array, showing each entry's accountID and accountOwner beside a
 * checkbox, and lets the user pick one account. The picked position lives in the static
 * checkedAccount, shared by every instance and read back in getView so recycled rows show the
 * right check; -1 means no account is picked. A click records the new position and unchecks every
 * other on-screen row directly.
 */
package com.fenneto.instantx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenneto.instantx.R;

import org.json.JSONArray;
import org.json.JSONException;

public class WingAccountAdapter extends BaseAdapter {
    public  static  int checkedAccount = -1;

    private Context mContext;
    private TextView userID;
    private TextView userName;
    private CheckBox ck;

    private String[][] string1;
    private String[] string2;
    private JSONArray accountAry;

    private int id;
    private int[] colors;

    public WingAccountAdapter(Context mContext, JSONArray accountAry) {
        this.mContext = mContext;
        this.accountAry=accountAry;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setData(String[] Column1, String[] Column2, String[] Column3) {
        string2 = Column2;
        notifyDataSetChanged();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.wing_account_item, null);
        } else {
            view = convertView;
        }
        userID = (TextView) view.findViewById(R.id.id);
        userName = (TextView) view.findViewById(R.id.user_name);
        ck = (CheckBox) view.findViewById(R.id.ck);
        ck.setChecked(position == checkedAccount);

        // A missing key or non-object entry is only logged, and the row's text stays as it was.
        try {
            userID.setText(accountAry.getJSONObject(position).getString("accountID"));
            userName.setText(accountAry.getJSONObject(position).getString("accountOwner"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // single choice: checking one account unchecks the others
        ck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The loop runs over all rows, but getChildAt only returns views for rows on
               // screen, so off-screen indices give null and are skipped; those rows take their
               // state from checkedAccount when they are next bound.
               for(int i=0;i<getCount();i++){
                   checkedAccount=position;
                   // child i shows the row at the list's first visible position plus i
                   if (i==position-((AdapterView<?>) parent).getFirstVisiblePosition()){
                       continue;
                   }else {
                       View child=parent.getChildAt(i);
                       if (child != null) {
                           CheckBox ck1=(CheckBox)child.findViewById(R.id.ck);
                           ck1.setChecked(false);
                       }
                   }
               }

            }
        });
        return view;
    }

    @Override
    public int getCount() {
        // The row count follows the JSON array's length, so the array must not be null.
        return accountAry.length();
    }
}
