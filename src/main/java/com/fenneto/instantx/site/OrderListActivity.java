/*
 * Loads the station's order list from the server and shows it in a list, with a button that opens
 * the order application screen. onCreate runs the base setup and then initView, which wires the
 * button and sends the list request for appData.stationCode. onComplete handles the reply: it
 * stores the reply in the static data field, records the balance in appData, and has loadData
 * build the list from the stored object on the UI thread.
 */
package com.fenneto.instantx.site;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.OrderListitemAdapter;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements View.OnClickListener,RequestListener {

    private TextView scode;
    private Button apply;
    private ListView lv ;
    /**
     * Static, so the last successful reply outlives this activity and is what loadData reads; it
     * starts as an empty object.
     */
    public static JSONObject data = new JSONObject();

    @Override
    public void initView(){
        super.initView();

        setMiddleText(R.string.title_activity_order);
        apply = (Button) findViewById(R.id.order_apply);
        lv = (ListView)findViewById(R.id.order_list);

        apply.setOnClickListener(this);

        JSONObject jo = new JSONObject();
        try {
            jo.put("outletCode", appData.stationCode);
            // Asks for up to 500 orders in one request; no paging is done here.
            jo.put("count",500);
            Http.request(Http.STATION_ORDER_LIST, jo, this);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private void loadData(){
        // Builds a new adapter on every call from whatever data holds at that moment.
        OrderListitemAdapter adapter = new OrderListitemAdapter(OrderListActivity.this,data,R.layout.order_item);
        lv.setAdapter(adapter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(this,R.layout.activity_order_list);
        initData();
        initView();
        initHandle();


    }

    @Override
    public void onClick(View v) {
        // Only the apply button is given this listener, so any click reaching here opens the
        // application screen.
        Intent intent=new Intent(this,OrderApplyActivity.class);
        startActivity(intent);
    }

    @Override
    public void onComplete(NetResult res) {
        Log.e("yyc", "onComplete " + res.errorStr);
        if (res.jsonObject != null) {
            switch (res.cmd) {
                case Http.STATION_ORDER_LIST:
                    if(res.errorCode == 0) {
                        final JSONObject site = res.jsonObject;
                        try {
                            // A missing or non-numeric balance is swallowed so the list is still
                            // shown; appData.balance then keeps its earlier value.
                            appData.balance = site.getLong("balance");
                        }catch (Exception e){

                        }
                        data = site;
                        // loadData touches the ListView, so it is posted to the UI thread
                        // whichever thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        });
                    }
                    break;
            }
        }

    }

}
