/*
 * Runs download workers on one shared bounded thread pool and keeps a map of URLs in progress so
 * the same URL is not submitted twice. A URL stays in the map until removeUrl is called for it or
 * its submission fails; checkUrl claims URLs through the same map.
 */
package com.ralrovik.ums.utils.image;

import com.ralrovik.ums.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ResourceDownloader {
    public final static int DOWNLOAD_FINISHED = 999;
    private static final String TAG = "ResourceDownloader";
    public static ResourceDownloader singleton = new ResourceDownloader();
    
    private Map<String, String> urlMap = new ConcurrentHashMap<String, String>(); 
    /**
     * With no core threads and a 64-slot queue, tasks run on a single thread until the queue is
     * full. Only then are more threads started, up to 5, and a submission with 5 busy and 64
     * queued is rejected.
     */
    private ThreadPoolExecutor executorService = new ThreadPoolExecutor(0, 5, 60,
            TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(64));

    private ResourceDownloader() {
    }

    public void download(DownloadWorker worker) {
        String workerUrl = worker.getUrl();
        if(urlMap.containsKey(workerUrl)){
            LogUtil.i(TAG, "URL already exist: " + workerUrl);
        }else {
            // Recorded before submitting and removed again if submission throws, so a rejected URL
            // can be retried later.
            urlMap.put(workerUrl, workerUrl);
            try {
                executorService.submit(worker);
                LogUtil.i(TAG, "download executorService queue size = "+executorService.getQueue().size());
            } catch (RejectedExecutionException e) {
                LogUtil.i(TAG, "ResourceDownloader submit error!!!!!! RejectedExecutionException");
                urlMap.remove(workerUrl);
                e.printStackTrace();
            } catch (Exception e) {
                LogUtil.i(TAG, "ResourceDownloader submit error!!!!!! RejectedExecutionException");
                urlMap.remove(workerUrl);
                e.printStackTrace();
            }
        }
    }
    
    public void removeUrl(String key){
        urlMap.remove(key);
        LogUtil.i(TAG, "removeUrl size :"+urlMap.size());
    }
    
    /**
     * Returns true and records the key when it was absent, false when it was already present.
     */
    public boolean checkUrl(String key){
        boolean isNotExist = true;
        if(urlMap.containsKey(key)){
            isNotExist = false;
            LogUtil.i(TAG, "checkUrl ------- URL already exist: " + key);
        }else{
            urlMap.put(key, key);
            LogUtil.i(TAG, "checkUrl ------- add URL :" + key);
        }
        return isNotExist;
    }

}
