/*
 * Lets the user test the scanner. The start button animates an image and starts scanning with this
 * activity as the result callback, and each non-empty result is appended to the list and counted.
 * issaomiaogoing records whether scanning is active, so onRestart can resume it and onStop can
 * stop it. onStop also calls NewLandBarcord.recoverScan after the banScan done on each button
 * press. Results are posted to the UI thread before they touch the list.
 */
package com.fenneto.instantx.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.NewLandScan.NewLandBarcord;
import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;

import java.util.ArrayList;

public class ScanTestActivity extends BaseActivity implements View.OnClickListener,App.IScanResult {

    private Button saomiaobtn;
    private Button saomiaobtn_cancel;
    private ImageView saomiaoimage;
    private ListView contentlist;
    private TextView contentlabel;
    private ArrayList<String> fadmlistdata;
    private ScanTestAdapter adapter;
    /**
     * Number of results received; it grows together with fadmlistdata and so matches its size.
     */
    private Integer count = 0;
    /**
     * True between a start press and a cancel press; read by onRestart and onStop.
     */
    private boolean issaomiaogoing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(this, R.layout.activity_msg_test);
        initData();
        initView();
        initHandle();
    }

    @Override
    public void initHandle() {
        super.initHandle();

    }

    @Override
    public void initView() {
        super.initView();

        setMiddleText(R.string.saomiaorutestbtn);

        saomiaobtn = (Button) findViewById(R.id.saomiaobtn);
        saomiaobtn.setOnClickListener(this);
        saomiaobtn_cancel = (Button) findViewById(R.id.saomiaobtn_cancel);
        saomiaobtn_cancel.setOnClickListener(this);
        saomiaoimage = (ImageView) findViewById(R.id.saomiaoimage);
        contentlist = (ListView) findViewById(R.id.contentlist);
        contentlabel = (TextView) findViewById(R.id.contentlabel);
        contentlabel.setText(getString(R.string.saomiaorucount) + count.toString());
        adapter = new ScanTestAdapter();
        // Must exist before setAdapter below, since the list queries getCount, which reads it.
        fadmlistdata = new ArrayList<String>();

        contentlist.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        // Moves the image 100 pixels down from its start; with RESTART it jumps back at each
        // cycle.
        Animation am = new TranslateAnimation(0, 0, 0, 100);
        switch (v.getId()) {
            case R.id.saomiaobtn:
                // Integer.MAX_VALUE repeats keep the sweep running until clearAnimation on cancel.
                am.setRepeatCount(Integer.MAX_VALUE);
                am.setRepeatMode(Animation.RESTART);
                am.setDuration(1000);

                saomiaoimage.startAnimation(am);
                issaomiaogoing = true;
                // Stops any running scan before goScan starts one with this activity as the
                // receiver.
                NewLandBarcord.banScan();
                NewLandBarcord.startScan = false;
                App.stopScan();
                App.goScan(this, App.SLEEP_TIME, true);
                break;
            case R.id.saomiaobtn_cancel:
                saomiaoimage.clearAnimation();
                NewLandBarcord.banScan();
                NewLandBarcord.startScan = false;
                App.stopScan();
                issaomiaogoing = false;
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Scanning resumes only if the user had started it and not cancelled.
        if (issaomiaogoing == true) {
            App.goScan(this, App.SLEEP_TIME, true);
        } else {
            App.stopScan();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Scanning is stopped when leaving the screen, while issaomiaogoing stays true so
        // onRestart can resume it.
        if (issaomiaogoing == true) {
            App.stopScan();
        }
        NewLandBarcord.recoverScan();
    }

    @Override
    public void onScanResult(final String ewm) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null or empty results are ignored; a repeated code is added again each time.
                if (ewm == null || ewm.isEmpty()) {
                    return;
                }
                Log.e("yyc", "yyc onScanResult call " + ewm);

                fadmlistdata.add(ewm);
                count++;
                contentlabel.setText(getString(R.string.saomiaorucount) + count.toString());
                adapter.notifyDataSetChanged();
            }
        });

    }

    class ScanTestAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fadmlistdata.size();
        }

        /**
         * Returns the position rather than the stored text; getView reads fadmlistdata directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is given; recycled rows carry their
            // ViewHolder in the tag.
            if (convertView == null) {
                View ll = null;

                holder = new ViewHolder();
                ll = LayoutInflater.from(ScanTestActivity.this).inflate(R.layout.scan_test_item, null);
                TextView tv = (TextView) ll.findViewById(R.id.scan_result);
                tv.setTextColor(Color.BLACK);
                holder.ewmText = tv;
                convertView = ll;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.ewmText.setText(fadmlistdata.get(position));
            return convertView;
        }

        class ViewHolder {
            public TextView ewmText;
        }
    }
}
