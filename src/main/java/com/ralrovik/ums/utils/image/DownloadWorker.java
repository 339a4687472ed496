/*
 * Base task for background downloads. run calls download, removes the url from
 * ResourceDownloader's pending record, and then, if a Handler was given, posts a DOWNLOAD_FINISHED
 * message whose obj pairs the url with the result, which may be null.
 */
package com.ralrovik.ums.utils.image;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.ralrovik.ums.utils.LogUtil;

/**
 * 异步加载工具类
 *
 */
public abstract  class DownloadWorker<T> implements Runnable{
	private static String TAG = "DownloadWorker";
    
	
	protected  String url ;
	/**下载回调handler*/
    private Handler handler;
    public DownloadWorker(String url,Handler handler){
    	this.url=url;
    	this.handler=handler;
    }
    public String getUrl(){
    	return this.url;
    }
	@Override
	public void run() {
		LogUtil.i(TAG, "Download from URL: "+url);
		T result = download();
		//下载完成,去除待下载的缓存
		ResourceDownloader.singleton.removeUrl(url);
		if (handler != null){
			notifyCaller(result);
		}
	}
	
	 
	/**
	 * 下载后通知调用方
	 */
	protected void notifyCaller(T result) {
		Message msg = new Message();
		msg.what = ResourceDownloader.DOWNLOAD_FINISHED;
		// The receiver unpacks obj as Pair<String, T> to match a result back to its url.
		msg.obj=new Pair<String, T>(url,result); 
		handler.sendMessage(msg);
	}

	/**
	 * 下载资源
	 */
	abstract protected T download();
}
