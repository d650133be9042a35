/*
 * Runs one HTTP exchange per call on a new background thread and reports it to a DownloadListener.
 * request() posts a byte array, and uploadFile() posts a file's contents; when there is nothing to
 * send, the request is a GET. runRequest writes the response body into mOutputStream, or into a
 * new in-memory buffer when none is set, and reports send progress, download progress, completion
 * or an error code with a message. Configure the setters and headers before starting a request,
 * because runRequest reads those fields on the worker thread. The mConn and mCancelFlag fields are
 * shared between that thread and cancel(). showProgress and setProgress drive an optional
 * horizontal progress dialog.
 */
package com.fenneto.instantx.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;
import com.fenneto.instantx.common.Crypto;
import com.fenneto.instantx.login.LoginActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Downloader
{
	// 区分日志
    public static final String TAG = "Downloader";
    // 读写缓冲区的大小
    public static final int BUFFER_LENGTH = 20480;
    
    /**
     * 上传下载监听
     * 
     */
    public interface DownloadListener
    {        
        /**
         * 数据发送进度提示
         * @param downloader  下载器
         * @param sent 发送的字节数
         * @param total 总共的字节数
         */
        void onSendProgress(Downloader downloader,long sent, long total );
        /**
         * 数据接收进度提示
         * @param downloader  下载器
         * @param received 接收的字节数
         * @param total 总共的字节数
         */
        void onDownloadProgress(Downloader downloader,long received, long total );
        /**
         * 接收数据结束的时候回调
         * @param downloader  下载器
         */
        void onConnectionFinished(Downloader downloader);
        /**
         * 出错回调
         * @param downloader
         */
        void onError(Downloader downloader,int errorCode, String errorMsg);
    }
    
    // 上传下载监听器
    private DownloadListener mListener = null;
    // 下载的URL地址
    private String mURL = null;
    // 客户端自定义的头部信息
    private Map<String, String> mHeadMap = new HashMap<String, String>();
    //HTTP链接对象
    private HttpURLConnection mConn = null;
    // 连接超时时间
    private int mConnTimeout = 30*1000;
    // 读取数据超时时间
    private int mReadTimeout = 30*1000;
    // 取消下载标志
    private boolean mCancelFlag = false;
    // 开始偏移量
    private long mStartOffset = 0;
    
    // 存储返回数据的Stream
    private OutputStream mOutputStream;
    /**
     * Returns null until a stream is set, or until a first response body is read, when runRequest
     * creates a ByteArrayOutputStream here.
     */
    public OutputStream getOutPutStream()
    {
    	return mOutputStream;
    }
    
    /**
     * A caller-supplied stream receives every later response body. runRequest flushes it but never
     * closes it, so the caller closes it. A supplied ByteArrayOutputStream is reset before each
     * body is written.
     */
    public void setOutPutStream(OutputStream os)
    {
    	mOutputStream = os;
    }
    
    /*
     * 
     * @param startOffset 当一个文件太大，分多次下载数据时，用于保存开始位置
     */
    public void setStartOffset(int startOffset)
    {
    	// The int is widened to long and only shifts the numbers passed to onDownloadProgress. No
    	// request header is built from it. For example, an offset of 500 and a 100-byte body are
    	// reported as 600 of 600.
    	mStartOffset = startOffset;
    }
    
    public void setListener(DownloadListener listener)
    {
    	mListener= listener;
    }
    
    public void setURL(String url)
    {
    	mURL = url;
    }
    
    public void setConnTimeout(int connTimeout)
    {
    	// The value is in milliseconds. runRequest applies it to each new connection, and the
    	// default is 30,000.
    	mConnTimeout = connTimeout;
    }
    
    public void setReadTimeout(int readTimeout)
    {
    	mReadTimeout = readTimeout;
    }
    
    // 添加客户端自定义头
    public void addHead(String name, String value)
    {
    	// A later call with the same name replaces the earlier value. A Content-Type given here is
    	// replaced by the fixed one that runRequest sets after copying the headers.
    	mHeadMap.put(name, value);
    }
    
    // 添加用户名，密码
    public void addAuth(String user, String pass)
    {
    	StringBuilder authStr = new StringBuilder();
    	authStr.append(user).append(":").append(pass);
    	// The credentials are joined as "user:pass" in the platform default charset and encoded
    	// with Crypto.base64Encode for a Basic Authorization header.
    	String sAuth = "Basic " + Crypto.base64Encode(authStr.toString().getBytes());
    	mHeadMap.put("Authorization", sAuth);
    }
    
    private ProgressDialog m_pDialog;
    
    public void showProgress(LoginActivity ctx)
    {
    	// A null context is the way to dismiss: it cancels any dialog this instance shows and
    	// forgets it.
    	if(ctx == null)
    	{
    		if(m_pDialog != null)
            {
            	m_pDialog.cancel();
            	m_pDialog = null;
            }
            return ;
    	}
    	 // Each call with a context builds and shows a new, non-cancelable dialog. setProgress
    	 // later moves its bar from the 100 it starts at.
    	 m_pDialog = new ProgressDialog(ctx);  
    	 m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
    	 m_pDialog.setTitle(R.string.com_tishi);
    	 m_pDialog.setMessage(App.getResString(R.string.downloading_soft));  
	     m_pDialog.setProgress(100);  
	     m_pDialog.setIndeterminate(false);  
	     m_pDialog.setCancelable(false);  
	     m_pDialog.show();  
    }
    
    /**
     * 检查是否联网
     * @return
     */
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever any active network info exists, without asking whether it is
        // connected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            return true;
        }
        return false;
    }
    
    public void request(final byte[] data)
    {
    	// Clearing the flag here keeps an earlier cancel() from suppressing this request's
    	// onConnectionFinished.
    	mCancelFlag = false;
    	new Thread(new Runnable() {
			@Override
			public void run() {
				// Null data and an empty array both reach runRequest with length 0, which makes
				// the request a GET with no body.
				if(data != null)
				{
					InputStream is = new ByteArrayInputStream(data);
					runRequest(is, data != null ? data.length : 0);
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				else
				{
					runRequest(null, 0);
				}
			}
    	}).start();
    }
    
    public void uploadFile(final File file)
    {
    	mCancelFlag = false;
    	new Thread(new Runnable() {
			@Override
			public void run() {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					// The file length is the total passed to onSendProgress. An empty file gives a
					// length of 0, so it is sent as a GET.
					runRequest(fis, file.length());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A missing or unopenable file never reaches runRequest and is reported with
					// code -5.
					onError(-5, "IO\u64cd\u4f5c\u9519\u8bef!");
				}
				
				if(fis != null)
				{
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
    	}).start();
    }
    
    public void runRequest(InputStream inputStream, long sendLength)
    {
    	// Both checks fail before any connection is opened, and the listener gets -10000 or -1.
    	if(!isOnline())
    	{
    		onError(-10000, "\u7cfb\u7edf\u672a\u8054\u7f51!");
    		return ;
    	}
    	
    	if(mURL == null)
    	{
    		onError(-1, "\u672a\u8bbe\u7f6eURL!");
    		return ;
    	}
    	
        try
        {
        	URL url = new URL(mURL);
        	// Only one connection per instance is kept, so an earlier one is disconnected first.
        	// cancel() reads this same field.
        	if(mConn != null)
        	{
        		mConn.disconnect();
        	}
        	
        	mConn = (HttpURLConnection) url.openConnection();
        	
        	// 从服务器读数据
        	mConn.setDoInput(true);
        	
        	// 写数据到服务器
        	if(sendLength > 0)
        	{
        		// 是否写数据到输出流
        		mConn.setDoOutput(true);
        		// 必须设为POST
        		mConn.setRequestMethod("POST");
        	}
        	else
        	{
        		// 发送数据为空时，认为是下载数据
        		mConn.setRequestMethod("GET");
        	}
        	
        	// 不使用缓存
    		mConn.setUseCaches(false); 
        	mConn.setInstanceFollowRedirects(true);
            // 设置客户端头部
        	Iterator<Map.Entry<String, String>> iter = mHeadMap.entrySet().iterator();
            while (iter.hasNext()) {
            	Map.Entry<String, String> entry = iter.next();
            	mConn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            
            // 请求的数据类型
        	mConn.setRequestProperty("Content-Type", "application/octet-stream");
        	mConn.setConnectTimeout(mConnTimeout);
        	mConn.setReadTimeout(mReadTimeout);
        	//连接
        	mConn.connect();
        	
        	// 写输入流到服务端
        	if(inputStream != null && sendLength > 0)
        	{
        		byte[] buffer = new byte[BUFFER_LENGTH];
        		DataOutputStream dostream = new DataOutputStream(mConn.getOutputStream());
        		int readLen = 0;
        		long readCount = 0;
        		// Each chunk is flushed and reported with the running total. For example, a
        		// 50,000-byte file reports 20,480, 40,960 and then 50,000 of 50,000.
        		while((readLen = inputStream.read(buffer)) > 0)
        		{
        			dostream.write(buffer, 0, readLen);
        			dostream.flush();
        			readCount += readLen;
        			if(mListener != null)
        			{
        				mListener.onSendProgress(this, readCount, sendLength);
        			}
        		}
        		dostream.close();
        	}
        	
        	// 获取http代码，http代码为2**表示成功
        	int httpCode = mConn.getResponseCode();
        	// A non-2xx status is reported as -1 together with the code. The body is not read, and
        	// onConnectionFinished is not called.
        	if(httpCode < 200 || httpCode >= 300)
        	{
        		onError(-1, "http\u4ee3\u7801:"+httpCode);
        		return;
        	}
        	// getContentLength returns -1 when the server sends no length, which makes the
        	// throttle below pass on every chunk.
        	long contentLength = mConn.getContentLength();
        	byte[] buffer = new byte[BUFFER_LENGTH];
        	DataInputStream istream = new DataInputStream(mConn.getInputStream());
        	int readLen = 0;
        	long readCount = 0;
        	long readCount2Notif = 0;
        	
        	// Without a caller-supplied stream the body is buffered in memory and can be read back
        	// with getRetData; an in-memory buffer holds this response only.
        	if(mOutputStream == null)
        	{
        		mOutputStream = new ByteArrayOutputStream();
        	}
        	else if(mOutputStream instanceof ByteArrayOutputStream)
        	{
        		((ByteArrayOutputStream)mOutputStream).reset();
        	}
        	
        	boolean lastNotif = false;
        	while((readLen = istream.read(buffer)) > 0)
        	{
        		lastNotif = false;
        		mOutputStream.write(buffer, 0, readLen);
        		mOutputStream.flush();
        		readCount += readLen;
        		// 回调给调用者
        		if(mListener != null && (readCount-readCount2Notif)*200 > contentLength)
        		{
        			// The throttle fires once more than 1/200 of contentLength has arrived since
        			// the last report. For a 1,000,000-byte body that means more than 5,000 bytes,
        			// so each full 20,480-byte read reports.
        			mListener.onDownloadProgress(this, mStartOffset+readCount,mStartOffset+ contentLength);
        			readCount2Notif = readCount;
        			lastNotif = true;
        		}
        	}
        	
        	// This guarantees that the final total is reported once, even when the last chunk fell
        	// under the threshold or the body was empty.
        	if(!lastNotif)
    		{
    			if(mListener != null)
    			{
    				mListener.onDownloadProgress(this, mStartOffset+readCount,mStartOffset+contentLength );
    			}
    		}
        	
        	// 连接结束通知接收数据
            if(!mCancelFlag)onReceiveData();
        	// onConnectionFinished runs before the stream closes, while mOutputStream already
        	// holds the whole body.
        	istream.close();
        }
        catch (MalformedURLException e )
        {
        	// URL错误
        	e.printStackTrace();
        	onError(-2, "URL\u5730\u5740\u9519\u8bef!");
        }
        catch (UnknownHostException e)
        {
        	// 找不到IP地址
        	e.printStackTrace();
        	onError(-3, "\u627e\u4e0d\u5230\u4e3b\u673a\u5730\u5740!");
        }
        catch (SocketTimeoutException e)
        {
        	// 超时
        	e.printStackTrace();
        	// These two exception types are subclasses of IOException, so their catches must come
        	// before the IOException catch to keep codes -3 and -4 distinct from -5.
        	onError(-4, "\u53d1\u9001\u63a5\u6536\u8d85\u65f6!");
        }
        catch (IOException e)
        {
        	// 读写数据错误
        	e.printStackTrace();
        	onError(-5, "IO\u64cd\u4f5c\u9519\u8bef!");
        }
        catch (Exception e)
        {
        	// 其他错误
        	e.printStackTrace();
        	onError(-5, "\u7f51\u7edc\u9519\u8bef!");
        }
        finally
        {
        	// The output stream is flushed, not closed: a caller's stream stays the caller's, and a
        	// later request on this instance can still write to it.
        	if(mOutputStream != null)
        	{
        		try {
					mOutputStream.flush();
				} catch (IOException e) {
				}
        	}
        }
        
    }
    
    /*
     * 默认操作，如果下载至ByteArrayOutputStream中，才返回数据
     * @return 返回下载的byte[]
     */
    public byte[] getRetData()
    {
    	// Returns the buffered body only when the target is a ByteArrayOutputStream. It returns
    	// null for a caller's file stream, or before anything was read.
    	return ByteArrayOutputStream.class.isInstance(mOutputStream) ? ((ByteArrayOutputStream)mOutputStream).toByteArray() : null;
    }
    
    /**
	 * 停止下载
	 */
	public void cancel()
	{
		// The flag stops runRequest from calling onConnectionFinished. Nulling mConn makes the
		// next runRequest open a fresh connection.
		mCancelFlag = true;
		if(mConn != null)
		{
			mConn.disconnect();
			mConn = null;
		}
		
	}
    
    private void onReceiveData()
    {
    	if(mListener != null)
    	{
    		mListener.onConnectionFinished(this);
    	}
    }
    
    private void onError(int errorCode, String errmsg)
    {
    	if(mListener != null)
    	{
    		mListener.onError(this, errorCode, errmsg);
    	}
    }
    
    /**
     * 设置进度
     */
    public void setProgress(long currentSize, long totalSize) {
            // The long arithmetic avoids int overflow on large sizes, and showProgress must have
            // created the dialog first. For example, 512 of 2,048 gives 25. totalSize must not be
            // zero.
            int progress = (int) (currentSize * 100 / totalSize);
            m_pDialog.setProgress(progress);
    }
    

}
