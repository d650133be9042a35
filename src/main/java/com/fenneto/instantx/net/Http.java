/*
 * Defines the integer command codes that callers pass with a JSON body to AsyncRunner, and the
 * static request entry point that forwards them. The instance side is a one-shot RequestListener
 * relay: it hands a response to the stored listener and clears it. A 10003 response is turned into
 * a session reset instead. Static fields also hold key and salt strings, cache sign names and the
 * last location given to setLocation.
 */
package com.fenneto.instantx.net;

import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.appData;

import org.json.JSONObject;

/**
 * Request command codes and the entry point for sending requests.
 */
public class Http implements RequestListener {
	
	public static String SKey;
	public static String Salt;
	/** 登录 */
	public static final int LOGIN = 20001;
	/** 登录注销 */
	public static final int LOGOUT = 20002;
	/** 修改登录密码 */
	public static final int MODIFY_LOGIN_PASSWORD = 20003;
 	/** 修改交易密码 */
	public static final int MODIFY_TRADE_PASSWORD = 20004;
	/** 网络连接测试 */
	public static final int NETWORK_TEST = 20005;
	/**注册**/
	public static final int AUTH= 1;
	
	/**彩票列表 */
	public static final int LOTTERY_LIST = 21001;
	/**实体店列表 */
	public static final int SITE_LIST = 21002;

	/**订货单管理**/
	public static final int FORM_LIST=22001;
	/**订货单详情**/
	public static final int FORM_DETAIL=22002;
	/**要货单列表**/
	public static final int MAKE_FORM_LIST=22003;
  	/**订货 订单查询**/
  	public static final int QUERY_ORDER_LIST=22004;
	/**
	 * This code shares the value 22004 with QUERY_ORDER_LIST, so a receiver sees the same command
	 * for both.
	 */
	public static final int STATION_ORDER_LIST=22004;
  	/**退货列表**/
  	public static final int RETURN_GOODS=22006;
	/**刮刮卡 库存查询**/
	public static final int QUERY_STOCK=22005;
	public static final int MKT_MGR_SOTRE_DAILY=22007;
	/**运营经理班日数据**/
	public static final int MKT_MGR_TRANS_DAILY=22008;
	/**运营经理班销售记录**/
	public static final int MKT_MGR_SALES_RECORD=22009;
	/**运营经理班派彩记录**/
	public static final int MKT_MGR_PAYOUT_RECORD=22010;
	/**运营经理班退货记录**/
	public static final int MKT_MGR_RETURN_RECORD=22011;
	/**运营经理班物流配送**/
	public static final int MKT_MGR_LOGISTICS=22012;
	/**运营经理班实时盘点记录**/
	public static final int MKT_MGR_STORE_CHECK=22013;
	/**资金查询**/
	public static final int QUERY_FUND=22014;
	/**运营经理班资金管理 日现金**/
	public static final int MKT_MGR_CASH_DAILY=22015;


	/**彩票业务 业务查询**/
	public static final int QUERY_BUSINESS=23002;
	/** 彩票业务 实体店信息 */
	public static final int SITE_INFO = 23001;
	/**日终业务**/
	public static final int DAY_BUSINESS=23003;
	/**充值**/
	public static final int RECHARGE=23004;
	/**提现记录**/
	public static final int STATION_WITHDRAW_LIST=23005;
	/**提现申请*/
	public static final int WITHDRAW_APPLY=23006;
	/**提现确认*/
	public static final int WITHDRAW_CONFIRM=23007;
	/**销售*/
	public static final int SALES=23008;
	/**新建订货*/
	public static final int STATION_ORDER_NEW=23009;
	/**退款*/
	public static final int STATION_REFUND=23010;
	/**派彩*/
	public static final int STATION_PAYOUT=23011;
	/**综合管理，保存POS*/
	public static final int SAVE_STATION_POS=23012;
	/**实体店交易密码修改*/
	public static final int MODIFY_STATION_TRADE_PASSWORD=23013;


	/**用户管理，绑定用户**/
	public static final int BIND_ACCOUNT=25002;
	/**运营支持,充值方式列表 */
	public static final int RECHARGE_WAY = 25001;
	/**翼支付充值商户号*/
	public static final int WING_RECHARGE=25003;
	/**翼支付提现*/
	public static final int WING_WITHDRAW=25004;

	public static String mainCacheSign = "main";
	public static String urlCacheSign = "address";
	public static String lastVerCacheSign = "lastVer";
	public static String ipModeCacheSign = "ipMode";

    private static double lat = 0;
	private static double lon = 0;
	 
	/**
	 * The listener is held for a single response and cleared as soon as one arrives.
	 */
	private RequestListener requestListener = null;
	@Override
	public void onComplete(NetResult response) {
        // The listener is read into a local and the field is cleared before dispatch, so a second
        // response finds no listener.
        RequestListener listener = this.requestListener;
        this.requestListener = null;
        // A 10003 error with a JSON body resets app data through the current activity and is not
        // passed on. If no activity is current, the response goes to the listener instead.
        if (response.jsonObject != null && response.errorCode == 10003 && BaseActivity.currentActivity!=null) {
	    	BaseActivity.currentActivity.showTimeoutAndReset();
            appData.reset();
	    } else if(listener != null){
    		listener.onComplete(response);
    	}
	}
    /**
     * 异步发送请求，listener 为空时不发送
     */
    public static void request(int what, JSONObject jo,
            RequestListener listener) {
    	// With a null listener nothing is sent and AsyncRunner shows no progress dialog.
    	if (listener != null) {
    		{
    			AsyncRunner.request(what, jo,listener);
    		}
		}
        
    }
	/**
	 * Both coordinates are overwritten together, and the last call wins.
	 */
	public static void setLocation(double latutude, double longitude) {
		lat = latutude;
		lon = longitude;
	}
	
}
