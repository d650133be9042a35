package com.fenneto.instantx.net;

import android.util.Log;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.BaseActivity;
import com.fenneto.instantx.common.appData;

import org.json.JSONObject;

/**
 * This class is used to run network requests asynchronously on a separate thread.
 */
public class AsyncRunner  {

	
	/**
	 * Only one request runs at a time: each new request shuts down and drops the previous manager
	 * before starting its own.
	 */
	public static HttpManager tmanager = null;
	
	 /**
     * 网络超时重试标志
     */
    public static boolean repeat = false;

	public static void request(int cmd, JSONObject jo,RequestListener listener)
	{
        App.showProgressDialogIfNeccesary();
        requests(cmd, jo,listener);
	}
	
	private static void requests(final int cmd, final JSONObject jo, final RequestListener listener){
        
		if (tmanager != null) {
			tmanager.shutDown();
			tmanager = null;
        }
	Thread t = new Thread() {
    	@Override 
    	public void run() {
    		// The retry flag is static and reset per request, so a failed call is retried at most
    		// once.
    		repeat = false;
    		// The thread keeps its own manager: the next request may drop or replace tmanager.
    		HttpManager manager = tmanager = new HttpManager();
    		NetResult resp = manager.newPost(cmd, jo);
				Log.i("cls-net", "cmd: "+cmd);
    		// A null response is retried only when HttpManager set the repeat flag (a refused
    		// connection); a null that remains reaches the listener as a CANNOT_CONNECT result.
    		if(resp != null && ( resp.errorCode==NetResult.CANNOT_CONNECT||resp.errorCode==NetResult.TIMEOUTEXCEPTION
    				||resp.errorCode==NetResult.UNKNOWEXCEPTION||resp.errorCode==NetResult.PARAM_ERROR)){
    			repeat = true;
    		}
    		if(repeat){
    			repeat = false;
    			resp = manager.newPost(cmd, jo);
    		}
    		
    	    // Code 10003 resets app data and skips the listener.
    	    if (resp != null && resp.errorCode == 10003) {
                BaseActivity.currentActivity.showTimeoutAndReset();
                appData.reset();
                App.hideProgressDialog();
            } else{
                if (listener != null) {
                	if(resp != null ){
                		listener.onComplete(resp);
                	}else {
                		NetResult r = new NetResult(NetResult.CANNOT_CONNECT,App.getResString(R.string.alert_title_net_can_not_connect),cmd);
                		listener.onComplete(r);
                	}
                }
                App.hideProgressDialog();
            }
            
    	}
    };
    t.start();

	}

}
