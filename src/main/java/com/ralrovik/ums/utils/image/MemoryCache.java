/*
 * Least-recently-used bitmap cache, bounded by the byte size of its bitmaps rather than their
 * count. Size is tracked as row bytes times height and adjusted on every put, remove and eviction.
 * Every public method works under lock.
 */
package com.ralrovik.ums.utils.image;

import android.graphics.Bitmap;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
private static final String TAG = "MemoryCache";

/**
 * Access order true: get and put move an entry to the end, so iteration starts at the least
 * recently accessed one.
 */
private Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(10, 1.5f, true);
private long size = 0;//current allocated size
private Object lock = new Object(); 
private long limit;//max memory in bytes

public MemoryCache(long limitSize) {
	limit = limitSize ;
}

public Bitmap get(String id) {
	synchronized (lock) {
		Bitmap bitmap;
		if (!cache.containsKey(id)) {
			bitmap = null;
		} else {
			bitmap = cache.get(id);
		}
		return bitmap;
	}
}

/**
 * Replacing a key first subtracts the old bitmap's bytes. A thrown error is swallowed, and the
 * entry may then stay in with its bytes uncounted.
 */
public void put(String id, Bitmap bitmap) {
	synchronized (lock) {
		try {
			if (cache.containsKey(id)) {
				Bitmap oldBitmap = cache.get(id);
				size -= getSizeInBytes(oldBitmap);
			}
			cache.put(id, bitmap);
			LogUtil.i(TAG,"image_put------- key : "+id + " bitmap id : " +bitmap);
			size += getSizeInBytes(bitmap);
			checkSize();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
}

public void remove(String id) {
	synchronized (lock) {
		Bitmap bitmap = cache.remove(id);
		size -= getSizeInBytes(bitmap);
		LogUtil.i(TAG,"image_remove------- key : "+id + " bitmap id : " +bitmap);
	}
}

/**
 * Called only from put, under lock. Eviction can remove the bitmap just inserted: with a
 * 1048576-byte limit, a bitmap of 4000 row bytes and 500 rows (2000000 bytes) pushes size over the
 * limit until everything, itself included, is removed.
 */
private void checkSize() {
	LogUtil.i(TAG, "cache size=" + size + ", length=" + cache.size());
	if (size > limit) {
		Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();//least recently accessed item will be the first one iterated
		while (iter.hasNext()) {
			Map.Entry<String, Bitmap> entry = iter.next();
			Bitmap bitmap = entry.getValue();
			size -= getSizeInBytes(bitmap);
			iter.remove();
			if (size <= limit) {
				break;
			}
		}
		LogUtil.i(TAG, "Clean cache. New size=" + size + ", length=" + cache.size());
	}
}

/**
 * Bitmaps are recycled, not just dropped, so anyone still holding one from get can no longer draw
 * it.
 */
public void clear() {
	synchronized (lock) {
		Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
		 while (iter.hasNext()) {
	            Map.Entry<String, Bitmap> entry = iter.next();
			Bitmap bitmap = entry.getValue();
			if ((bitmap != null) && (!bitmap.isRecycled())) {
				bitmap.recycle();
			}
		 }
		cache.clear();
		size = 0L;
	}
}

private long getSizeInBytes(Bitmap bitmap) {
	if (bitmap == null) {
		return 0;
	}
	return bitmap.getRowBytes()*bitmap.getHeight();
}

/**
 * Removes every key containing snsType as a substring, at any position; a type not in
 * SNSManager.ALL_SNS_SET leaves the cache untouched.
 */
public void  removeByType(String snsType){
	if(!SNSManager.ALL_SNS_SET.contains(snsType)){
		return ;
	}
	
	synchronized (lock) {
		Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();//least recently accessed item will be the first one iterated
		int  num = 0 ;
		while (iter.hasNext()) {
			Map.Entry<String, Bitmap> entry = iter.next();
			String key = entry.getKey();
			if(key.contains(snsType)){
				num++ ;
				size -= getSizeInBytes(entry.getValue());
				iter.remove();
			}
		}
		LogUtil.i(TAG, "Clean cache. by type = "+snsType+", length = " + num);
	}
}
}
