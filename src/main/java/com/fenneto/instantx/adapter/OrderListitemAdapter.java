/*
 * Lists orders as one row per detail line, parsed once from the order JSON into a flat list of
 * display records that getView binds through a reused view holder. Only the first row of each
 * order carries the order's time and status text, and getView gives those rows a different
 * background so an order's lines read as a group. Tapping a row shows a toast with that row's
 * formatted amount, found through the holder stored in the row's tag.
 */
package com.fenneto.instantx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.site.OrderListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListitemAdapter extends BaseAdapter implements View.OnClickListener {
    private OrderListActivity mActivity = null;
    private int res_id = 0;
    private List<OrderItemData> itemData = new ArrayList<OrderItemData>();

    /**
     * View holder stored as each row's tag; oi points at the record bound last, so the click
     * handler reads the data currently on screen.
     */
    public final class OrderItem {
        public TextView tv1 = null;
        public TextView tv2 = null;
        public TextView tv3 = null;
        public TextView tv4 = null;
        public OrderItemData oi = null;
    }

    /**
     * Display-ready form of one detail line; the state text is resolved once, here in the
     * constructor.
     */
    class OrderItemData {
        public long amount = 0L;
        public String strDate = "";
        public String strName = "";
        public String strState = "";
        public String strCount = "";

        public OrderItemData(long am, String date, String name, int count, int state) {
            amount = am;
            strDate = date;
            strName = name;
            strCount = "" + count;
            // A negative state marks a continuation line and yields an empty state text.
            if (state < 0) {
                strState = "";
            } else {
                String[] stateText = {App.getResString(R.string.withdraw_state), App.getResString(R.string.order_apply_1),
                        App.getResString(R.string.order_apply_2), App.getResString(R.string.order_apply_3),
                        App.getResString(R.string.withdraw_state) + "4", App.getResString(R.string.withdraw_state) + "5",
                        App.getResString(R.string.order_apply_6), App.getResString(R.string.order_apply_7)
                };
                // States 1 to 7 map to their own entry, while 0, any value of 8 or more, or any
                // other value falls back to the first text followed by the number, so state 9
                // shows the first text plus "9".
                if (state > 0 && state < stateText.length)
                    strState = stateText[state];
                else
                    strState = stateText[0] + state;
            }
        }
    }

    Toast toast = null;

    public OrderListitemAdapter(OrderListActivity context, JSONObject jo, int layout) {
        mActivity = context;
        // A null JSON object leaves the list empty, and a parse error stops the loop while keeping
        // the rows already added.
        if (jo != null)
            try {
                JSONArray ja = jo.getJSONArray("orderList");
                int count = ja.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = ja.getJSONObject(i);
                    int state = obj.getInt("status");
                    // The time is read from the order itself, not its detail line, and getTime
                    // cuts it to five characters.
                    String time = getTime(ja, i, "time");
                    JSONArray ia = obj.getJSONArray("detailList");
                    int icount = ia.length();
                    for (int j = 0; j < icount; j++) {
                        JSONObject jo1 = ia.getJSONObject(j);
                        long amount = jo1.getLong("amount");
                        int tickets = jo1.getInt("tickets");
                        String name = jo1.getString("planName");
                        // only the first detail line of an order shows its time and state
                        itemData.add(new OrderItemData(amount, (j == 0) ? time : "", name, tickets, (j == 0) ? state : -1));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        res_id = layout;
    }

    @Override
    public int getCount() {
        return itemData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns at most the first five characters; shorter strings, including the empty result for a
     * missing key, come back unchanged.
     */
    private String getTime(JSONArray list, int index, String name) {
        String time = getItemString(list, index, name);
        if (time.length() >= 5) time = time.substring(0, 5);
        return time;
    }

    /**
     * Falls back to an empty string for a negative index, a missing key or an entry that is not an
     * object.
     */
    private String getItemString(JSONArray list, int index, String name) {
        String s = "";

        if (index < 0) s = "";
        else
            try {
                JSONObject jo = list.getJSONObject(index);
                s = jo.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
                s = "";
            }
        return s;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderItem wi = null;
        if (convertView == null) {
            wi = new OrderItem();
            convertView = LayoutInflater.from(mActivity).inflate(res_id, null);
            wi.tv1 = (TextView) convertView.findViewById(R.id.order_date);
            wi.tv2 = (TextView) convertView.findViewById(R.id.order_lottery_name);
            wi.tv3 = (TextView) convertView.findViewById(R.id.order_lotter_price);
            wi.tv4 = (TextView) convertView.findViewById(R.id.order_state);
            convertView.setTag(wi);
            // The adapter itself is the click listener, attached once when a row is first inflated
            // and kept through recycling.
            convertView.setOnClickListener(this);
        } else {
            wi = (OrderItem) convertView.getTag();
        }
        if (itemData != null) {
            OrderItemData oid = itemData.get(position);
            wi.oi = oid;

            wi.tv1.setText(oid.strDate);
            wi.tv2.setText(oid.strName);
            wi.tv3.setText(oid.strCount);
            wi.tv4.setText(oid.strState);
            // A non-empty date marks the first line of an order, which gets the normal background.
            if (oid.strDate.length() != 0)
                convertView.setBackgroundResource(R.drawable.list_item_bg);
            else
                convertView.setBackgroundResource(R.drawable.list_item_null_bg);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if (obj instanceof OrderItem) {
            OrderItem oi = (OrderItem) obj;
            // The amount is that of the tapped detail line, not of the whole order.
            App.showToast(App.getResString(R.string.order_total_amount) + App.getPriceFormated(oi.oi.amount));
            return;
        }
    }
}
