/*
 * Base screen for the app's activities: it fixes portrait orientation and the status-bar colour,
 * builds a custom title bar with a back button, logo and settings menu, and offers shared helpers
 * for dialogs, toasts, keyboard hiding, GPS location and network type. Subclasses call
 * initActivity with their layout before touching the title-bar fields, then adjust the bar with
 * setMiddleText, setGoBack or setGoBackGone. Static fields carry state across screens:
 * currentActivity follows the latest created or restarted screen and is the context for the logout
 * and timeout dialogs, and one static CustomDialog slot allows a single showDialog dialog at a
 * time. onDestroy undoes the receiver registration made in onResume and stops the scanner.
 */
package com.fenneto.instantx.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NewLandScan.NewLandBarcord;
import com.fenneto.instantx.R;
import com.fenneto.instantx.login.LoginActivity;
import com.fenneto.instantx.login.ModifyPasswordActivity;
import com.fenneto.instantx.main.MainMenuActivity;
import com.fenneto.instantx.net.Http;
import com.fenneto.instantx.site.CustomDialog;

import org.json.JSONObject;

public class BaseActivity extends Activity implements Action, SwipeRefreshLayout.OnRefreshListener {

    public static boolean isfirstEWm ;

    public RelativeLayout titleBar = null;
    /**
     * Opaque ARGB colour value; initActivity and setWindowStatusBarColor take their colour from
     * the _APPCOLOR resource instead of this field.
     */
    public static int titleColor = 0xff03a5f9;

    /**
     * Shared by every screen because it is static, so a dialog opened by one screen blocks
     * showDialog calls from all others until it is dismissed or hideDialog clears it.
     */
    private static CustomDialog dialog = null;

    public Button goback;
    public ImageView logo;
    public ImageView gobackImg;
    public ImageView settingImg;

    protected Button menu; //ip设置
    private PopupMenu popupMenu;//弹出菜单

    private Menu popMenu;

    public static Handler mainHandler = null;
    /**
     * Set in onCreate and again in onRestart, so it names the screen most recently created or
     * returned to; the exit and timeout dialogs are built on it.
     */
    public static BaseActivity currentActivity = null;
    /**
     * Optional callback run by both the title-bar back button and the hardware back key just
     * before the screen finishes; setGoBack installs it.
     */
    public View.OnClickListener onBack = null;

    /**
     * Must be assigned before startLocation is called; while it is null, startLocation requests no
     * updates and shows no GPS prompt.
     */
    public LocationListener mLocationListener = null;
    public LocationManager locationManager;
    public SwipeRefreshLayout mSwipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setWindowStatusBarColor();

    }

    /**
     * 设置状态栏的颜色
     */
    public void setWindowStatusBarColor() {
        try {
            // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's
            // status bar untouched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                //取消状态栏透明化
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//允许安卓绘制系统状态栏的背景
                window.setStatusBarColor(ContextCompat.getColor(this,R.color._APPCOLOR)); //设置状态栏的颜色
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("yyc", "yyc onRestart " + getClass().getSimpleName());
        // Returning to a screen from the back stack makes it the current one again, so dialogs
        // built on currentActivity attach to the visible screen.
        currentActivity = this;
    }

    public void initData() {

    }

    public void initView() {
    }

    public void initHandle() {
        // mSwipeLayout is only non-null if a subclass assigned it first; otherwise this hook does
        // nothing.
        if (mSwipeLayout != null) {
            mSwipeLayout.setEnabled(false); //下拉刷新设为不可用
        }
    }

    /**
     * layout是activity实际的内容页面，inflate是填充: 将layout的内容填充到actvity中
     *
     * @param activity
     * @param layout
     */
    public void initActivity(Activity activity, int layout) {

        // The order is required by Android: the window feature must be requested before
        // setContentView adds content, and the custom title layout can only be set after it, which
        // is why the title bar is looked up last.
        activity.setTheme(R.style.activityTitlebar);
        activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        activity.setContentView(layout);
        activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        // Each screen keeps its own titleBar; setMiddleText writes into it, and onDestroy clears it.
        titleBar = (RelativeLayout)activity.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(ContextCompat.getColor(this,R.color._APPCOLOR));
        goback = (Button)titleBar.findViewById(R.id.goback);   //左上角的返回按钮
        menu = (Button)titleBar.findViewById(R.id.all_setting);//找到右上角绑定在titleBar 上的menu按钮(自定义的小圆点按钮)
        logo = titleBar.findViewById(R.id.logo);
        gobackImg = titleBar.findViewById(R.id.goback_img);
        settingImg = titleBar.findViewById(R.id.setting_img);

        //设置右上角的，menu图标菜单
        if(this instanceof LoginActivity){
            menu.setBackgroundResource(R.drawable.net_setting);
        }

        // Only the main menu keeps the logo and the settings button; every other screen, the login
        // screen included, hides the logo, the menu button and the settings image.
        if (this instanceof MainMenuActivity) {
            logo.setVisibility(View.VISIBLE);
        } else {
            logo.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
            settingImg.setVisibility(View.GONE);
        }
        popupMenu = new PopupMenu(this, menu);//加载菜单资源文件
        popMenu = popupMenu.getMenu();
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.login_menu, popMenu);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                //判断输入法是否显示，如果打开则关闭
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard before the screen closes so it does not stay open over the
                // screen underneath.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (onBack != null){
                    // The callback gets the back button as its view and runs before finish, so it
                    // can still use this screen's state.
                    onBack.onClick(v);
                }
                finish();
                //销毁当前activity
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showPopupWindow(arg0);

            }
        });
    }

    public void setSettingGone(){
        if (menu.getVisibility() == View.VISIBLE){
            menu.setVisibility(View.GONE);
        }
        settingImg.setVisibility(View.GONE);
    }

    public void hideDialog(){
        // The showing check is made on the caller's thread, and the dismiss and the clearing of
        // the shared slot run later on the UI thread, so the next showDialog can create a fresh
        // dialog; a second hide queued before the first has run finds the slot empty.
        if (dialog != null && dialog.isShowing()) {
            runOnUiThread(new Runnable(){
                public void run() {
                    if (dialog != null) dialog.dismiss();
                    dialog = null;
                }
            });
        }
    }

    public void setGoBackGone(){
        try {
            if (goback != null && goback.getVisibility() == View.VISIBLE){
                goback.setVisibility(View.GONE);
                gobackImg.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Makes the back button and its image visible again if setGoBackGone hid them, and replaces
     * any earlier back callback, passing null clears it.
     */
    public void setGoBack(View.OnClickListener v){
        if (goback.getVisibility() == View.GONE){
            goback.setVisibility(View.VISIBLE);
            gobackImg.setVisibility(View.VISIBLE);
        }
        this.onBack = v;
    }

    public void setMiddleText(int resid){
        // titleBar is null before initActivity runs and after onDestroy, and in those cases the
        // call is silently ignored.
        if (titleBar != null){
            TextView title = (TextView)titleBar.findViewById(R.id.title);
            title.setText(resid);
        }
    }

    public void setMiddleText(String str){
        if (titleBar != null){
            TextView title = (TextView)titleBar.findViewById(R.id.title);
            title.setText(str);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver done in onResume.
        App.instance.unRegisterReceiver();
        NewLandBarcord.banScan();//退出程序时加上
        NewLandBarcord.startScan = false;
        // The shared handler is static; clearing it and the screen's own title bar here keeps a
        // destroyed screen from being reached through them.
        mainHandler = null;
        titleBar = null;
    }

    public void hideKeyboard(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void hideKeyboard() {
        // goback's window token stands for this screen's window; if initActivity was never called
        // there is no token and nothing is hidden.
        if (goback != null){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(goback.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
        if (onBack != null){
            // Like the title-bar button, the callback receives the back button as its view.
            onBack.onClick(goback);
        }
        finish();
    }

    //显示popupWindow
    private void showPopupWindow(View view){
        //获取popupwindow视图
        View contentView = LayoutInflater.from(this).inflate(R.layout.menu_layout,null);
        TextView edLogin = contentView.findViewById(R.id.ed_login);
        TextView edTrans = contentView.findViewById(R.id.ed_trans);
        TextView exit = contentView.findViewById(R.id.exit);
        //创建一个popupwindow视图
        final PopupWindow popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        //设置可触摸
        popupWindow.setTouchable(true);
        //设置背景，使点击外部和按返回键可关闭
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_background));

        edLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The static flag is set before ModifyPasswordActivity starts, so that screen
                // reads false here and true for the second item.
                ModifyPasswordActivity.isTradePassword = false;
                Intent intent = new Intent(BaseActivity.this, ModifyPasswordActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        edTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPasswordActivity.isTradePassword = true;

                Intent intent = new Intent(BaseActivity.this, ModifyPasswordActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirming sends a LOGOUT request with an empty JSON body and no callback,
                // resets appData and opens the login screen.
                final AlertDialog dialog = new AlertDialog.Builder(currentActivity)
                        .setTitle(R.string.com_tishi)
                        .setMessage(R.string.confirm_exit)
                        .setNegativeButton(R.string.com_cancel,null)
                        .setPositiveButton(R.string.string_comfirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JSONObject jo = new JSONObject();
                                Http.request(Http.LOGOUT, jo,null);
                                //退出登录，重置appData
                                appData.reset();
                                Intent intent  = new Intent(BaseActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }).show();
                // AlertDialog creates its buttons only in show(), so their colours can only be set
                // after the builder has shown the dialog.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(BaseActivity.this,R.color._APPCOLOR));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(BaseActivity.this,R.color._6f6f6f));
                popupWindow.dismiss();
            }
        });

        //设置popupWindow显示的位置，参照某个控件
        popupWindow.showAtLocation(menu,Gravity.TOP,97,100);
        popupWindow.showAsDropDown(view);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("lxd2", "stop" + getLocalClassName());
    }

    /**
     * 页面恢复
     */
    @Override
    protected void onResume() {
        super.onResume();

        //     重新注册登录超时的广播接收器
        App.instance.registerReceiver();
    }

    public void startLocation()
    {
        //判断定位权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        //获取系统的LocationManager对象  LOCATION_SERVICE要大写
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (mLocationListener != null) {
            //判断GPS模块是否开启，如果没有则提示开启GPS模块
            boolean providerGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean providerNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With GPS off the user is sent to the settings prompt instead, and updates are not
            // requested until startLocation is called again.
            if (!providerGPS) {//需要开启GPS弹对话框
                showPleaseOpenGPSDialog();
            } else {//已经开启GPS则请求
                //请求位置更新信息 (间隔3秒，距离20米)
                // GPS模块
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 20, mLocationListener);
            }
        }
    }

    public void stopLocation(){
        // A fresh LocationManager is fetched here, so stopLocation does not depend on
        // startLocation having stored one in the field.
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null){
            locationManager.removeUpdates(mLocationListener);
        }
    }

    //提示开启GPS
    private void showPleaseOpenGPSDialog() {
        // The cancel side does nothing of its own; closing the dialog is left to CustomDialog.
        View.OnClickListener left = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        View.OnClickListener right = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);//即cmd【adb shell am start -a android.settings.LOCATION_SOURCE_SETTINGS】
                // Opens the system location settings with request code 0; the result goes to
                // onActivityResult of the screen.
                BaseActivity.this.startActivityForResult(intent, 0);
            }
        };
        // No dismiss listener is passed, so the prompt cannot be cancelled and only its two
        // buttons close it.
        showDialog(getResources().getString(R.string.stationUpdate_plzOpenGPSTitle),
                getResources().getString(R.string.stationUpdate_plzOpenGPSContent),
                getResources().getString(R.string.stationUpdateDialog_cancel), left,
                getResources().getString(R.string.stationUpdateDialog_confirm), right, null);
    }

/*
*
*listener为null时对话框不可取消；否则点外部区域不关闭，并设置关闭监听
* */

    public void showDialog(String title, View c , DialogInterface.OnDismissListener lis){
        // Shows the given view with no button texts or listeners, leaving the buttons' setup to
        // CustomDialog.
        showDialog(title, c, null, null, null, null, lis);
    }

    public void showTip(final String title){
        // Posting to the UI thread lets network or background threads show a toast safely.
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BaseActivity.this, title, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showTimeoutAndReset(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The dialog is built on currentActivity rather than on this screen, so it appears
                // on whichever screen is in front; its button logs out exactly as the menu's exit
                // item does.
                final AlertDialog dialog = new AlertDialog.Builder(BaseActivity.currentActivity)
                        .setTitle(R.string.com_tishi)
                        .setMessage("Time out,Please login again.")
                        .setPositiveButton(R.string.string_comfirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JSONObject jo = new JSONObject();
                                Http.request(Http.LOGOUT, jo,null);
                                //退出登录，重置appData
                                appData.reset();
                                Intent intent  = new Intent(BaseActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }).show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(BaseActivity.this,R.color._APPCOLOR));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(BaseActivity.this,R.color._6f6f6f));

            }
        });
    }

    public void showDialog(final String title, final View c, final String lt,
                           final View.OnClickListener lc, final String rt, final View.OnClickListener rc ,final DialogInterface.OnDismissListener listener){
        // Can be called from any thread; the check and the creation both happen on the UI thread,
        // so two queued calls cannot both create a dialog.
        runOnUiThread(new Runnable(){
            public void run() {
                // If the shared dialog is still showing, the new request is dropped rather than
                // queued; for example, a GPS prompt asked for while another dialog is open never
                // appears.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new CustomDialog(BaseActivity.this);
                    dialog.setTitle(title);

                    dialog.setView(c);

                    // The left text and listener fill CustomDialog's positive slot and the right
                    // ones its negative slot, so in the GPS prompt cancel sits in the positive
                    // slot.
                    dialog.setPositiveButton(lt, lc);
                    dialog.setNegativeButton(rt, rc);
                    // With no listener the dialog ignores back and outside taps; with one, only
                    // outside taps are ignored, back can close it, and the listener hears every
                    // dismiss.
                    if (listener == null) {
                        dialog.setCancelable(false);
                    } else {
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnDismissListener(listener);
                    }
                    dialog.show();
                }
            }
        });
    }

    /**
     * Same as the view-based version, but the body is plain message text.
     */
    public void showDialog(final String title, final String message, final String lt,
                           final View.OnClickListener lc, final String rt, final View.OnClickListener rc ,final DialogInterface.OnDismissListener listener){
        runOnUiThread(new Runnable(){
            public void run() {
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new CustomDialog(BaseActivity.this);
                    dialog.setTitle(title);
                    dialog.setMessage(message);
                    dialog.setPositiveButton(lt, lc);
                    dialog.setNegativeButton(rt, rc);
                    if (listener == null) {
                        dialog.setCancelable(false);
                    } else {
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnDismissListener(listener);
                    }
                    dialog.show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The superclass still sees every key, but this method decides what is reported back.
        super.onKeyDown(keyCode, event);

        switch (keyCode) {

            // 拦截键码240和241
            case 240:
            // Returning true consumes these two key codes so the system acts on neither; every
            // other key reports false.
            case 241:
                return true;


        }

        return false;

    }


    /**
     * Empty refresh handler for SwipeRefreshLayout; initHandle disables pulling anyway, so screens
     * that want refresh must enable it and override this.
     */
    public void onRefresh() {

    }

    /**
     * @return 网络类型
     */
    public Integer GetNetMode() {
        // Stays null when there is no connectivity service, no active network, or the active
        // network is not available, so callers must check for null before unboxing.
        Integer netType = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                // The value is a ConnectivityManager type constant; for example a phone on mobile
                // data alone gets TYPE_MOBILE, which is 0.
                netType = networkInfo.getType();
            }
        }
        return netType;
    }


}
