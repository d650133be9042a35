/*
 * Shows a station's balance, its credit limit and their sum, plus a list of business records
 * (time, type, amount) fetched from the server. sendQueryBusinessMsg builds the request and is
 * called once from onCreate and again on each pull-to-refresh. onComplete parses the reply into
 * three parallel string arrays and the two amounts, then updates the text views and the list on
 * the UI thread. The arrays are fields shared between the parsing and that UI runnable, and a
 * refresh stops its spinner after a fixed delay through the handler rather than when the reply
 * arrives.
 */
package com.fenneto.instantx.site;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.ThreeTvAdapter;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryBusinessActivity extends BaseActivity implements RequestListener {

    private TextView remainder, limitOfCredit, available;
    private ListView lv;
    /**
     * times, types and amounts are parallel: index i in each belongs to the same record. They
     * start empty, so the adapter check sees no records yet.
     */
    private String[] times = {};
    private String[] types = {};
    private String[] amounts = {};
    private ThreeTvAdapter adapter;
    /**
     * Only message 0x11 is handled; it ends the refresh animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0x11:
                    // stop the pull-to-refresh indicator
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    public void initView() {
        super.initView();

        setMiddleText(R.string.title_activity_query_business);

        remainder = (TextView) findViewById(R.id.available);
        limitOfCredit = (TextView) findViewById(R.id.remainder);
        available = (TextView) findViewById(R.id.credit);
        // mSwipeLayout is inherited from BaseActivity, and this activity is registered as its
        // refresh listener through the onRefresh override below.
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color.RefreceColor));
        lv = (ListView) findViewById(R.id.list);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(this, R.layout.activity_query_business);
        initData();
        initView();
        initHandle();
        sendQueryBusinessMsg();
    }

    public void sendQueryBusinessMsg() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("outletCode", appData.stationCode);
            // follow is sent as an empty string and count asks for up to 500 records.
            jo.put("follow", "");
            jo.put("count", 500);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Http.request(Http.QUERY_BUSINESS, jo, this);
    }

    @Override
    public void onComplete(NetResult res) {
        Log.e("yyc", "onComplete " + res.errorStr);
        if (res.jsonObject != null && res.errorCode == 0) {
            JSONObject jo = res.jsonObject;
            try {
                JSONArray ja = null;
                // A null or absent recordList leaves ja null, so the arrays keep their previous
                // contents and only the amounts are refreshed.
                if (!jo.isNull("recordList")) {
                    ja = jo.getJSONArray("recordList");
                }
                if (ja != null) {

                    times = new String[ja.length()];
                    types = new String[ja.length()];
                    amounts = new String[ja.length()];

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject item = ja.getJSONObject(i);
                        // getLong throws JSONException if a record lacks amount, which aborts the
                        // parse and skips the UI update below.
                        amounts[i] = App.getPriceFormated(item.getLong("amount"));

                        types[i] = "" + item.getString("type");
                        // Types longer than 10 characters are cut to their first 10.
                        if (types[i].length() > 10) {
                            types[i] = types[i].substring(0, 10);
                        }
                        times[i] = "" + item.getString("time");
                        // Strings longer than 16 characters keep only characters 5 to 15, so a
                        // 19-character string becomes an 11-character one; shorter strings are
                        // kept whole.
                        if (times[i].length() > 16)
                            times[i] = times[i].substring(5, 16);
                    }

                }


                // Both values are required; if either is missing, the JSONException skips the UI
                // update.
                final long balance = jo.getLong("balance");
                final long credit = jo.getLong("credit");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remainder.setText(App.getPriceFormated(balance) + App.getResString(R.string.com_unit));
                        limitOfCredit.setText(App.getPriceFormated(credit) + App.getResString(R.string.com_unit));
                        // Shows balance plus credit, e.g. a balance of 500 and a credit of 1000
                        // give 1500 before formatting.
                        available.setText(App.getPriceFormated(balance + credit) + App.getResString(R.string.com_unit));
                        // A new adapter is built when records exist, or when one was shown before,
                        // so an empty reply replaces the old list; with no records and no earlier
                        // adapter the list is left unset.
                        if (types.length != 0 || adapter != null) {
                            adapter = new ThreeTvAdapter(QueryBusinessActivity.this,
                                    times,
                                    types,
                                    amounts,
                                    R.layout.query_business_item);
                            lv.setAdapter(adapter);
                            adapter.setData(times, types, amounts);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {
        sendQueryBusinessMsg();
        // The indicator is stopped 1000 ms later whether or not the reply has arrived.
        handler.sendEmptyMessageDelayed(0x11, 1000);
    }
}
