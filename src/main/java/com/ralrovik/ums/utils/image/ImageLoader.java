/*
 * Singleton that fills views with bitmaps, either from one of two in-memory caches or by loading
 * them in the background. displayImage shows a cached bitmap at once. Otherwise it shows the
 * default image, records the view's pending IImageInfo in imageViews and queues a PhotosLoader on
 * a one-thread executor. The loader decodes the bitmap, caches it through putImageCahce and posts
 * a BitmapDisplayer to the main thread. The displayer draws only if the view still maps to the
 * same info. Downloads that finish later arrive through handleMessage, which matches infos
 * registered per URL by registerUrl against the views still waiting in imageViews.
 */
package com.ralrovik.ums.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;

public class ImageLoader implements Handler.Callback {
    private static final String TAG = "ImageLoader";

    private static ImageLoader instance = new ImageLoader();

    /**
     * Bound to the main looper, so displayers posted here and download messages handled here run
     * on the UI thread.
     */
    private Handler handler;
    /**
     * Pending request per view, with weak keys so a discarded view does not stay alive here; a
     * loader or displayer acts only while its info is still the value for its view.
     */
    private Map<View, IImageInfo> imageViews;
    /**
     * Core size 0 and maximum 1: at most one worker runs tasks in submission order, and it exits
     * after 60 idle seconds; a 65th waiting task is rejected.
     */
    private ThreadPoolExecutor executorService;
    /**
     * URL to every info waiting on that download; duplicates are kept, and the whole list is
     * removed when the download finishes.
     */
    private Map<String, List<IImageInfo>> urlMap;

    private static final String ERROR_CONTACT = "-1";

    private MemoryCache memoryCache;
    private MemoryCache snsImageCache;
    /**
     * 1048576 bytes; head images always get this much, and other images get twice as much when the
     * heap limit exceeds PAD_CAPACITY.
     */
    private final long MEMORY_CAPACITY = 1024 * 1024;
    private final long PAD_CAPACITY = 50 * 1024 * 1024;

    private ImageLoader()
    {
        imageViews = new WeakHashMap<View, IImageInfo>();
        executorService = new ThreadPoolExecutor(0, 1, 60,
                TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(64));
        handler = new Handler(Looper.getMainLooper(), this);
        urlMap = new HashMap<String, List<IImageInfo>>();
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        if(maxMemory > PAD_CAPACITY) {
            memoryCache = new MemoryCache(MEMORY_CAPACITY);
            snsImageCache = new MemoryCache(2 * MEMORY_CAPACITY);
            LogUtil.i(TAG, "memory info : max num : " + maxMemory + " add!! ");
        }else{
            memoryCache = new MemoryCache(MEMORY_CAPACITY);
            snsImageCache = new MemoryCache(MEMORY_CAPACITY);
            LogUtil.i(TAG, "memory info : max num : " + maxMemory + " not change. ");
        }
    }

    public void displayImage(ImageView imageView, IImageInfo info) {
        displayImage(imageView, info, false);
    }

    /**
     * When isSlipping is true, only the cached or default image is shown and nothing is queued, so
     * a fast-moving list starts no loads. Removing the view first makes any earlier pending load
     * for it see a mismatch and drop its result.
     */
    public void displayImage(View view, IImageInfo info, boolean isSlipping) {
        removeImageViews(view);
        if (info == null) {
            return;
        }
        final String key = info.getKey();
        // An empty key, the error key, or a key rejected by isVKFriend never reaches the cache or
        // the loader.
        if (ERROR_CONTACT.equals(key) || TextUtils.isEmpty(key) || isVKFriend(key)) {
            info.getCallback().showDefaultImage(view, info);
            return;
        }

        Bitmap bitmap = null;
        if (info.needCache()) {
            MemoryCache cache = getMemoryCache(info);
            bitmap = cache.get(key);
        }

        if (bitmap != null) {
            info.getCallback().showImage(view, bitmap);
        } else {
            info.getCallback().showDefaultImage(view, info);
            if (!isSlipping) {
                synchronized (imageViews) {
                    imageViews.put(view, info);
                }
                // If the queue already holds 64 tasks, submit throws; the view is unregistered so
                // no stale pending entry is left, and the default image stays.
                try {
                    executorService.submit(new PhotosLoader(view, info));
                } catch (RejectedExecutionException e) {
                    LogUtil.i(TAG, "ImageLoader submit error!!!!!! RejectedExecutionException");
                    removeImageViews(view);
                    e.printStackTrace();
                } catch (Exception rejectedexception) {
                    LogUtil.i(TAG, "ImageLoader submit error!!!!!! RejectedExecutionException");
                    removeImageViews(view);
                    rejectedexception.printStackTrace();
                }
            }
        }

    }

    public static ImageLoader getInstance() {
        return instance;
    }


    /**
     * 将ImageView从队列中移除
     *
     * @param view
     */
    private void removeImageViews(View view) {
        synchronized (imageViews) {
            imageViews.remove(view);

            LogUtil.i(TAG, " ImageViews size = -------------- {" + imageViews.size() + "} view id = " + view);
        }

    }

    /**
     * 删除当前上下文中相关的等待列表
     * 当要关闭某屏幕时，根据屏幕的上下文，将屏幕上现有的要加载的图片都置为废弃。
     *
     * @param context
     */
    public void removeAllViews(Context context) {
        // Views are matched to the context by identity. Their loaders and displayers then see
        // imageViewReused as true and discard their results.
        synchronized (imageViews) {
            Set<Map.Entry<View, IImageInfo>> entrySet = imageViews.entrySet();
            Iterator<Map.Entry<View, IImageInfo>> iter = entrySet.iterator();
            while (iter.hasNext()) {
                Map.Entry<View, IImageInfo> entry = iter.next();
                View v = entry.getKey();
                if (v != null && context == v.getContext()) {
                    iter.remove();
                }
            }
        }
    }


    //将图片缓存
    public void putImage(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    //删除图片
    public void removeImage(String key) {
        LogUtil.i(TAG, "removeImage: key = " + key);
        memoryCache.remove(key);
    }

    /**
     * Compares by reference, so this is also true when the view has no pending entry at all, for
     * example after removeImageViews or cleanCache.
     */
    boolean imageViewReused(View view, IImageInfo info) {
        boolean isReused = false;
        synchronized (imageViews) {
            // 判断当前的图片是否是要加载的图片
            IImageInfo tempInfo = imageViews.get(view);
            if (tempInfo != info) {
                isReused = true;
            }
        }
        return isReused;
    }

    /**
     * Returns the scaled and decorated bitmap only when info.needCache() is true. A HeadImageInfo
     * without needCache may still be cached, if it is a contact or UMS image, but null is
     * returned, so the caller keeps the raw bitmap and BitmapDisplayer decorates it. Example: with
     * maxSize 100, a 200x150 bitmap is thumbnailed before caching, while an 80x80 one is cached as
     * it is.
     */
    private Bitmap putImageCahce(Bitmap bmp, IImageInfo info) {
        Bitmap bm = null;
        if (bmp == null) {
            bm = null;
        } else if (info.needCache()) {
            if(bmp.getWidth() > info.getMaxSize() || bmp.getHeight() > info.getMaxSize()) {
                bmp = ImageUtil.getThumbnailToBitmap(bmp, info.getMaxSize());
            }
            ImageDecorator decorator = info.getDecorator();
            if(decorator != null && bmp != null) {
                bmp = ImageUtil.decorateBitmap(bmp, decorator);
            }
            getMemoryCache(info).put(info.getKey(), bmp);
            bm = bmp;
        } else if (info instanceof HeadImageInfo) {
            HeadImageInfo headInfo = (HeadImageInfo) info;
            if (ContactImageInfoCache.getInstance().isContactOrUMSImage(headInfo.getContactId())) {
                MemoryCache cache = getMemoryCache(headInfo);
                if(bmp.getWidth() > headInfo.getMaxSize() || bmp.getHeight() > headInfo.getMaxSize()) {
                    bmp = ImageUtil.getThumbnailToBitmap(bmp, headInfo.getMaxSize());
                }
                ImageDecorator decorator = info.getDecorator();

                if(decorator != null && bmp != null) {
                    bmp = ImageUtil.decorateBitmap(bmp, decorator);
                }
                cache.put(headInfo.getKey(), bmp);
            }

        }
        return bm;
    }

    class PhotosLoader implements Runnable {
        private View view;
        private IImageInfo info;

        public PhotosLoader(View view, IImageInfo info) {
            this.view = view;
            this.info = info;
        }

        /**
         * Runs on the executor thread. The reuse check comes first, so a view that has moved on
         * costs no decode.
         */
        public void run() {
            if (imageViewReused(view, info)) {
                return;
            }

            ContactImageInfoCache.getInstance().updateContactImageInfo(info);
            Bitmap bmp = info.loadBitmap();
            Bitmap bm1 = putImageCahce(bmp, info);
            if (bm1 != null) {
                bmp = bm1;
            }
            // A null bitmap from an info that is still downloading is not posted. The view stays
            // in imageViews so onDownloadFinished can find it when the download arrives.
            if ((bmp != null || !info.isDownloading())) {
                LogUtil.i(TAG, "PhotosLoader loadBitmap : key = " + info.getKey()
                        + " view id = " + view);
                loadBitmap(bmp, view, info);
            }
        }
    }

    public Handler getHandler() {
        return handler;
    }

    // 显示图片
    class BitmapDisplayer implements Runnable {

        private Bitmap bitmap;
        private View view;
        private IImageInfo info;

        public BitmapDisplayer(Bitmap bitmap, View view, IImageInfo info) {
            this.bitmap = bitmap;
            this.view = view;
            this.info = info;
        }

        /**
         * Runs on the main thread through handler.
         */
        public void run() {
            if (!imageViewReused(view, info)) {
                Bitmap bm = bitmap;

                // Cached bitmaps were already decorated in putImageCahce, so decoration is applied
                // here only on the uncached path.
                if (!info.needCache()) {
                    ImageDecorator decorator = info.getDecorator();
                    if (bitmap != null && decorator != null) {
                        bm = ImageUtil.decorateBitmap(bitmap, decorator);
                    }
                }

                // While still downloading, the view keeps its pending entry so the finished
                // download can still be matched to it.
                if (!info.isDownloading()) {
                    removeImageViews(view);
                }
                IImageCallBack callback = info.getCallback();

                // bm may be null; ImageViewCallBack then leaves the view unchanged.
                callback.showImage(view, bm);
                LogUtil.d(TAG, "Display image: " + info.getKey()
                        + " view id = " + view);
            }
        }
    }

    public void registerUrl(String url, IImageInfo info) {
        synchronized (urlMap) {
            // get list image url info
            List<IImageInfo> list = urlMap.get(url);
            if (list == null) {
                list = new ArrayList<IImageInfo>();
                urlMap.put(url, list);
            }

            // register url info
            list.add(info);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ResourceDownloader.DOWNLOAD_FINISHED: {
                Pair<String, Object> obj = (Pair<String, Object>) msg.obj;

                if (obj.second instanceof Bitmap) {
                    onDownloadFinished(obj.first, (Bitmap) obj.second);
                } else if (obj.second instanceof com.ralrovik.ums.onebox.model.Message) {
                    onDownloadFinished(obj.first, null);


                    Handler pHandler = OneboxController.getInstance().getHandlerMap().get(OneboxController.MESSAGES_PAGE_HANDLER_KEY);
                    if (pHandler != null) {
                        Message message = new Message();
                        message.what = ResourceDownloader.DOWNLOAD_FINISHED;
                        message.obj = msg.obj;
                        pHandler.sendMessage(message);
                    }

                }
            }
            break;
        }

        return true;
    }

    /**
     * The URL's list is removed before processing, so each download is delivered once. Matching
     * against imageViews happens under its lock, but caching and posting run outside it on the
     * local map. If no view is pending, the downloading flags are cleared and nothing is
     * displayed.
     */
    private void onDownloadFinished(String url, Bitmap bitmap) {
        List<IImageInfo> list;

        synchronized (urlMap) {
            list = urlMap.remove(url);
        }

        if (list != null) {
            Map<View, IImageInfo> map = new HashMap<View, IImageInfo>();
            synchronized (imageViews) {
                if (imageViews.size() == 0) {
                    for (IImageInfo info : list) {
                        info.setDownloading(false);
                    }
                    LogUtil.i(TAG, "onDownloadFinished: has been release! request size : ----------- " + list.size());
                    return;
                } else {
                    Set<Map.Entry<View, IImageInfo>> entrySet = imageViews.entrySet();
                    Iterator<Map.Entry<View, IImageInfo>> it = entrySet.iterator();

                    Iterator<?> j = list.iterator();
                    while (it.hasNext()) {
                        Map.Entry<View, IImageInfo> entry = it.next();

                        // The downloading flag is cleared on each info scanned until the one
                        // identical to this view's pending info is found.
                        j = list.iterator();
                        while (j.hasNext()) {
                            IImageInfo info = (IImageInfo) j.next();
                            info.setDownloading(false);
                            if (info == entry.getValue()) {
                                map.put(entry.getKey(), info);
                                break;
                            }
                        }
                    }

                    LogUtil.i(TAG, "onDownloadFinished: find size = --------------- " + map.size());
                }
            }

            Set<Map.Entry<View, IImageInfo>> set = map.entrySet();
            Iterator<Map.Entry<View, IImageInfo>> i = set.iterator();
            while (i.hasNext()) {
                Map.Entry<View, IImageInfo> entry = i.next();
                IImageInfo info = entry.getValue();

                Bitmap bm = putImageCahce(bitmap, info);

                if (bm == null) {
                    bm = bitmap;
                }

                LogUtil.i(TAG, "onDownloadFinished loadBitmap : key = " + info.getKey() + " view id = "
                        + entry.getKey());

                loadBitmap(bm, entry.getKey(), info);
            }
        }
    }

    /**
     * Posting keeps all view updates on the UI thread, whichever thread produced the bitmap.
     */
    private void loadBitmap(Bitmap bitmap, View view, IImageInfo info) {
        BitmapDisplayer get = new BitmapDisplayer(bitmap, view, info);
        handler.post(get);
    }

    /**
     * HeadImageInfo selects the head-image cache (always 1 MB); every other info type selects
     * snsImageCache.
     */
    private MemoryCache getMemoryCache(IImageInfo info) {
        MemoryCache cache;
        if (info instanceof HeadImageInfo) {
            cache = memoryCache;
        } else {
            cache = snsImageCache;
        }
        return cache;
    }

    /**
     * MemoryCache.clear recycles the bitmaps it holds. Clearing imageViews makes every in-flight
     * loader and displayer drop its result.
     */
    public void cleanCache() {
        memoryCache.clear();
        snsImageCache.clear();
        synchronized (imageViews) {
            imageViews.clear();
        }
    }

    /**
     * Empties the whole cache for the info's type, not just the entry for its key.
     */
    public void clearCache(IImageInfo info) {
        if (info instanceof HeadImageInfo) {
            memoryCache.clear();
        } else {
            snsImageCache.clear();
        }
    }

    /**
     * strId must be a decimal long, or parseLong throws. The cached bitmap is removed under the
     * key as it stands before the setters run, and the updates are made while holding the info's
     * monitor.
     */
    public void updateImageByContactId(String strId, String snsType, String umsId, String url, String sign) {
        HeadImageInfo headImgInfo = ContactImageInfoCache.getInstance().get(Long.parseLong(strId));
        if (headImgInfo != null) {
            synchronized (headImgInfo) {
                getInstance().removeImage(headImgInfo.getKey());
                headImgInfo.setSnsType(snsType);
                headImgInfo.setUserId(umsId);
                headImgInfo.setUrl(url);
                headImgInfo.setHasImage(true);
                headImgInfo.setSignature(sign);
                ContactImageInfoCache.getInstance().update(headImgInfo);
            }
            LogUtil.i("umsupdate", "updateImageByContactId : the new : " + headImgInfo.getKey());
        }
    }

    public void updateUMSImageByContactId(String strId, String url, String sign, String umsId, boolean bDefaultIco, boolean isDelImageCache){
        updateUMSImageByContactId(strId, url, sign, umsId, bDefaultIco, isDelImageCache, null);
    }

    /**
     * The file name is umsId, then "a", then the current user's id; for example umsId "42" with
     * user id "7" gives "42a7". It stays empty when umsId is null. Only when bDefaultIco is true
     * is the cached bitmap dropped and the image source switched to "ums"; otherwise just the UMS
     * id and signature change. A null db uses the cache's default lookup.
     */
    private void updateUMSImageByContactId(String strId, String url, String sign, String umsId, boolean bDefaultIco, boolean isDelImageCache, SQLiteDatabase db){
        String  umsFileName = "";
        if(umsId != null)
            umsFileName = umsId + "a"+ AASManager.getInstence().getUserInfo().getUserid();

        if(isDelImageCache)
            SnsHeadPhotoManager.getInstance().delFile("ums", umsFileName);

        HeadImageInfo headImgInfo;
        if(db == null){
            headImgInfo = ContactImageInfoCache.getInstance().get(Long.valueOf(strId));
        }else{
            headImgInfo = ContactImageInfoCache.getInstance().get(db, Long.valueOf(strId));
        }
        if (headImgInfo != null) {
            synchronized (headImgInfo) {
                if(bDefaultIco) {
                    getInstance().removeImage(headImgInfo.getKey());
                    headImgInfo.setUrl(url);
                    headImgInfo.setSnsType("ums");
                    headImgInfo.setUserId(umsFileName);
                    headImgInfo.setUmsId(umsId);
                    headImgInfo.setSignature(sign);
                    headImgInfo.setHasImage(true);
                    ContactImageInfoCache.getInstance().update(headImgInfo);
                } else {
                    headImgInfo.setUmsId(umsId);
                    headImgInfo.setSignature(sign);
                    ContactImageInfoCache.getInstance().update(headImgInfo);
                }
            }
            LogUtil.i("umsupdate", "updateUMSImageByContactId : " + umsFileName + " the new : " + headImgInfo.getKey() + " " + bDefaultIco);
        }
    }

    /**
     * This overload never deletes the stored head photo file.
     */
    public void updateUMSImageByContactId(String strId, String url, String sign, String umsId, boolean bDefaultIco, SQLiteDatabase db){
        updateUMSImageByContactId(strId, url, sign, umsId, bDefaultIco, false, db);
    }


    /**
     * Affects only the head-image cache; MemoryCache ignores types outside SNSManager.ALL_SNS_SET.
     */
    public void removeImageByType(String type){
        LogUtil.i(TAG, "removeImage: type = " + type);
        memoryCache.removeByType(type);
    }

    /**
     * Applies only to keys containing the literal service type. The own account id is read from
     * the cached account first and then from the database. The result is true only when that id is
     * known and the key does not contain it; an unknown account lets the image load.
     */
    private boolean isVKFriend(String key) {
        if (key.contains("vkontakte.im")) {
            String account = ThirdServiceUserAccountDbHelper.getInstance(null).getCacheAccount("vkontakte.im");
            if (TextUtils.isEmpty(account)) {
                account = ThirdServiceUserAccountDbHelper.getInstance(null).getThirdAccountIdByType("vkontakte.im");
            }
            if (!TextUtils.isEmpty(account)) {
                //如果当前联系人的uid不是自己，跳过
                if (!key.contains(account)) {
                    return true;
                }
            }
        }
        return false;
    }
}
