/*
 * Lists the withdrawal methods the server offers and opens the matching screen for the row the
 * user taps. onCreate sends an empty RECHARGE_WAY request, the same one as the recharge chooser,
 * and uses the activity_choose_recharge layout. onComplete reads "typeList" and turns typeCode 1
 * into a cash withdrawal row and 2 into a wing withdrawal row. It builds the list and its click
 * handler on the UI thread from two lists, titles and logos, that share indexes.
 */
package com.fenneto.instantx.site;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenneto.instantx.R;
import com.fenneto.instantx.adapter.menuAdapter;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.money.WithdrawApplyActivity;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.net.NetResult;
import com.fenneto.instantx.net.RequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
     提现，（选择对应的人账户，）提现方式（现金，翼机）
* */
public class ChooseWithdrawWayActivity extends BaseActivity implements RequestListener {

    /**
     * Filled only after the server answers; until then the list stays empty.
     */
    ListView setting_menu = null;

    @Override
    public void initView() {
        super.initView();
        setMiddleText(R.string.new_way);
        setting_menu = (ListView) findViewById(R.id.money_account_list);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(this, R.layout.activity_choose_recharge);
        initView();
        initData();
        initHandle();
        // Sent last, after initView has found setting_menu, because the reply handler fills that
        // list.
        sendRechargeWayMsg();
    }


    public void sendRechargeWayMsg() {
        // An empty object: this request carries no parameters.
        JSONObject jo = new JSONObject();
        Http.request(Http.RECHARGE_WAY, jo, this);
    }

    @Override
    public void onComplete(final NetResult res) {

        Log.e("dbg", "onComplete " + res.errorStr);
        if (res.jsonObject != null) {
            if (res.errorCode == 0) {
                try {
                    // Throws when typeList is missing or not an array; the outer catch then skips
                    // the whole list.
                    final JSONArray array = res.jsonObject.getJSONArray("typeList");
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (array != null) {
                                Log.e("dbg", "dbg array length " + array.length());
                                // titles and logos grow together, one entry each per accepted
                                // item, so row i's title and logo both sit at index i.
                                ArrayList<Integer> titles = new ArrayList<>();
                                ArrayList<Integer> logos = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        JSONObject jo = array.getJSONObject(i);
                                        // Unknown codes and entries that fail to parse add
                                        // nothing, so codes [1, 3, 2] give two rows: cash at
                                        // position 0, then wing at 1.
                                        if (jo.getInt("typeCode") == 1) {
                                            titles.add(R.string.new_cash_withdraw);
                                            logos.add(R.drawable.cash);
                                        } else if (jo.getInt("typeCode") == 2) {
                                            titles.add(R.string.new_wing_withdraw);
                                            logos.add(R.drawable.wing);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // String ids are resolved here because menuAdapter takes plain
                                // string and logo-id arrays.
                                String[] titles2 = new String[titles.size()];
                                for (int i = 0; i < titles.size(); i++) {
                                    titles2[i] = getResources().getString(titles.get(i));
                                }
                                int[] logos2 = new int[logos.size()];
                                // Bounded by titles.size(), which equals logos.size() since both
                                // lists grow in pairs.
                                for (int i = 0; i < titles.size(); i++) {
                                    logos2[i] = logos.get(i);
                                }
                                ChooseWithdrawWayActivity.this.setting_menu.setAdapter(new menuAdapter(ChooseWithdrawWayActivity.this, titles2, logos2));
                                // The handler reads the logos list captured here, so row positions
                                // match the adapter built from logos2 just above.
                                ChooseWithdrawWayActivity.this.setting_menu.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0,
                                                            View arg1,int position,long arg3)
                                    {
                                        // The row's logo decides the screen: cash opens
                                        // WithdrawApplyActivity and wing opens WingWithdrawActivity,
                                        // in whatever order the server lists them.
                                        switch (logos.get(position))
                                        {
                                            case R.drawable.cash:

                                                startActivity(new Intent(ChooseWithdrawWayActivity.this, WithdrawApplyActivity.class));

                                                break;
                                            case R.drawable.wing:

                                                startActivity(new Intent(ChooseWithdrawWayActivity.this, WingWithdrawActivity.class));

                                                break;
                                        }

                                    }
                                });
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
