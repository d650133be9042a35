/*
 * Builds a new order for this outlet from ticks over appData.allPlans and one pack count shared by
 * every ticked plan. initData copies the plan names and sizes tempChecks to match before initView
 * hands the names to OrderPlanListAdapter, which records each row's tick in the static array. A
 * click checks for at least one tick and a non-zero count, then sends STATION_ORDER_NEW with one
 * planList entry per ticked plan. A successful reply reopens OrderListActivity and closes this
 * screen.
 */
package com.fenneto.instantx.site;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alverel.packinfo.PlanInfo;
import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.OrderPlanListAdapter;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.appData;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new order: the same number of packs of each ticked plan.
 */
public class OrderApplyActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    /** One entry per plan of appData.allPlans; OrderPlanListAdapter sets it from the boxes. */
    public static boolean[] tempChecks = new boolean[0];

    private ListView lv;
    private EditText packs;
    private Button apply;
    private String[] planNames;

    @Override
    public void initData() {
        super.initData();
        // Index i of planNames, of tempChecks and of appData.allPlans all name the same plan,
        // which the loop at 372 relies on.
        planNames = new String[appData.allPlans.size()];
        for (int i = 0; i < planNames.length; i++) {
            planNames[i] = appData.allPlans.get(i).getPlanName();
        }
        // A new array on every initData drops ticks left from an earlier visit; with no plans it
        // is empty and a click always reports no plan.
        tempChecks = new boolean[planNames.length];
    }

    @Override
    public void initView() {
        super.initView();
        setMiddleText(R.string.title_activity_order_apply);
        lv = (ListView) findViewById(R.id.order_plan_list);
        lv.setAdapter(new OrderPlanListAdapter(this, planNames));
        packs = (EditText) findViewById(R.id.order_packs);
        apply = (Button) findViewById(R.id.order_apply_btn);
        apply.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(this, R.layout.activity_order_apply);
        initData();
        initView();
        initHandle();
    }

    @Override
    public void onClick(View v) {
        boolean ticked = false;
        for (int i = 0; i < tempChecks.length; i++) {
            if (tempChecks[i]) {
                ticked = true;
            }
        }
        String packStr = packs.getText().toString();
        if (!ticked) {
            App.showMessage(R.string.order_apply_no_plan, R.string.com_tishi);
        } else if (packStr.isEmpty() || Integer.parseInt(packStr) == 0) {
            App.showMessage(R.string.order_apply_no_packs, R.string.com_tishi);
        } else {
            int packCount = Integer.parseInt(packStr);
            JSONObject jo = new JSONObject();
            try {
                jo.put("outletCode", appData.stationCode);
                JSONArray planList = new JSONArray();
                for (int i = 0; i < tempChecks.length; i++) {
                    if (tempChecks[i]) {
                        PlanInfo plan = appData.allPlans.get(i);
                        JSONObject item = new JSONObject();
                        item.put("planCode", plan.getPlanCode());
                        // Tickets are packs times the plan's tickets per package: 3 packs of a
                        // plan with 50 per package sends 150.
                        item.put("tickets", packCount * plan.getTicketsNumPerPackage());
                        planList.put(item);
                    }
                }
                jo.put("planList", planList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply arrives in onComplete; the success path moves to the UI thread with
            // runOnUiThread before it starts an activity.
            Http.request(Http.STATION_ORDER_NEW, jo, this);
        }
    }

    @Override
    public void onComplete(NetResult res) {
        // Success needs a parsed body and errorCode 0; an unreadable reply has a null body and
        // UNKNOWEXCEPTION, so it falls to the message below.
        if (res.jsonObject != null && res.errorCode == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    App.showToast(R.string.order_apply_success);
                    // OrderListActivity is made anew, so it asks for the orders again.
                    Intent it = new Intent(OrderApplyActivity.this, OrderListActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    // finish closes this screen even when no OrderListActivity was below it.
                    finish();
                }
            });
        } else {
            App.showMessage(res.errorCode, res.errorStr, App.getResString(R.string.com_tishi));
        }
    }
}
