/*
 * Loads attachment thumbnails off the UI thread and shows each one in the image view carried by
 * its request. requestDisplay records a request in requestImageMap under its message id and hands
 * it to addMMSImage. addMMSImage starts a DisplayIconTask that waits on a one-slot queue, then
 * submits a decoding job to a single-thread executor. The job fills in the bitmap and puts the
 * request on the queue, and the task's onPostExecute applies it on the UI thread and drops the map
 * entry. pauseLoad blocks new requests, and resumeLoad resubmits every request still in the map.
 */
package com.ralrovik.ums.onebox.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.model.MMSDowdload;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class OneboxBaseAdapter {
  private static final String TAG = "OneboxBaseAdapter";
  
  /**
   * Tag key read from the target image view; a bitmap is applied only when the view's tag under
   * this key equals the request's message id.
   */
  public static final int HEAD_IMAGE_ID = -10;

  private boolean loading = false;

  /**
   * Pending requests by message id; an entry lives from requestDisplay until the matching
   * onPostExecute removes it, so a second request for the same id is ignored meanwhile.
   */
  private ConcurrentHashMap<String, MMSDowdload> requestImageMap = new ConcurrentHashMap<String, MMSDowdload>();

  private boolean pause = false;

  /**
   * One worker thread, so thumbnails decode one at a time in submission order.
   */
  private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

  {
    // With core threads allowed to time out, the worker thread ends after one idle second and the
    // next execute starts a new one.
    executor.setKeepAliveTime(1, TimeUnit.SECONDS);
    executor.allowCoreThreadTimeOut(true);
  }

  /**
   * Copies the message id and attachment path into a new request; a null message yields a request
   * with neither set.
   */
  public MMSDowdload switchToMMSDowdload(Message message) {
    MMSDowdload mmsDownLoad = new MMSDowdload();
    if(message != null) {
      mmsDownLoad.setMmsId(message.getMessageId());
      mmsDownLoad.setMmsUri(message.getAttaPath());
    }
    return mmsDownLoad;
  }

  public void requestDisplay(String msgId, MMSDowdload mmsDowdload) {
    // Skipped both when a request for this id is still pending and while paused; a request refused
    // while paused is not recorded, so resumeLoad does not replay it.
    if (requestImageMap.containsKey(msgId) || pause)
      return;
    requestImageMap.put(msgId, mmsDowdload);
    LogUtil.e(TAG, "active put msgId : " + msgId);
    
    addMMSImage(mmsDowdload);
  }

  public synchronized void addMMSImage(final MMSDowdload mmsBean) {
    // Capacity one: each call gets its own queue and task, and the job hands over exactly one
    // result.
    final BlockingQueue<MMSDowdload> queue = new ArrayBlockingQueue<MMSDowdload>(1);
    final DisplayIconTask task = new DisplayIconTask(queue);
    try {
      task.execute();
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.e("sns_ad", "ERROR active thread count is " + executor.getActiveCount() + ",feedBean.id="
          + mmsBean.getMmsId());
    }
    LogUtil.e("sns_ad", "active thread count is " + executor.getActiveCount() + ",feedBean.id=" + mmsBean.getMmsId());
    Runnable runnable = new Runnable() {

      @Override
      public void run() {
        if (mmsBean != null) {
          Bitmap bitmap = null;
          // An empty URI still publishes the request with a null bitmap, which onPostExecute turns
          // into the default image.
          if(!StringUtil.isNullOrEmpty(mmsBean.getMmsUri())) {
            bitmap = ImageUtil.getThumbnailToBitmap(mmsBean.getMmsUri(), 100);
          }
          mmsBean.setMmsBitmap(bitmap);
          try {
            // Handing the request over ends the task's polling loop; on interruption or a null
            // request the task is stopped instead, so its loop returns null.
            queue.put(mmsBean);
            return;
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        task.stop();
      }
    };
    executor.execute(runnable);
  }

  private class DisplayIconTask extends AsyncTask<Void, Void, MMSDowdload> {
    private boolean isStop = false;
    private BlockingQueue<MMSDowdload> queue = null;

    public DisplayIconTask(BlockingQueue<MMSDowdload> queue) {
      super();
      this.queue = queue;
    }

    @Override
    protected MMSDowdload doInBackground(Void... params) {
      try {
        while (true) {
          if (isStop)
            return null;
          // Polls in 15 ms steps so the stop flag is rechecked between waits.
          MMSDowdload temp = queue.poll(15, TimeUnit.MILLISECONDS);

          if (temp != null)
            return temp;
        }

      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(MMSDowdload mmsBean) {
      if (mmsBean != null && mmsBean.getMmsImageView() != null) {

        // The tag check discards results for views that were rebound to another message while
        // decoding ran.
        if (mmsBean.getMmsBitmap() != null && mmsBean.getMmsImageView().getTag(HEAD_IMAGE_ID).equals(mmsBean.getMmsId())) {

          mmsBean.getMmsImageView().setImageBitmap(mmsBean.getMmsBitmap());

          LogUtil.e("sns_head", "onPostExecute---success ok: feedBean.id=" + mmsBean.getMmsId());
        } else {

          mmsBean.getMmsImageView().setImageResource(R.drawable.sns_img_default);
          LogUtil.e("sns_head", "onPostExecute---none image: feedBean.id=" + mmsBean.getMmsId());

        }
        // Clears the bitmap and view references so the finished request no longer holds the view.
        mmsBean.setMmsBitmap(null);
        mmsBean.setMmsImageView(null);
        // the map is keyed by message id, so drop the entry holding this request
        requestImageMap.values().remove(mmsBean);
      } else {
        LogUtil.e("sns_ad", "onPostExecute---no class");
      }
    }

    protected void stop() {
      isStop = true;
    }
  }

  public void pauseLoad() {
    pause = true;
  }

  /**
   * Iterates the live key set; entries are only removed later, on the UI thread, in onPostExecute.
   */
  public void resumeLoad() {
    pause = false;
    if (!requestImageMap.isEmpty()) {
      Set<String> keys = requestImageMap.keySet();
      for (String key : keys) {
        addMMSImage(requestImageMap.get(key));
      }
    }
  }

  public boolean isPause() {
    return pause;
  }

  public void setPause(boolean pause) {
    this.pause = pause;
  }

}
