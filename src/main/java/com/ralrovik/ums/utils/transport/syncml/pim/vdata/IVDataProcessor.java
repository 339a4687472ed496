package com.ralrovik.ums.utils.transport.syncml.pim.vdata;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * 解析Vdata的抽象类
 *
 */
public interface IVDataProcessor<T> {

  /**
   * 获取操作的全路径
   */
  Uri getDatastoreUri();

  /**
   * 获取操作的数据的Selection
   */
  abstract String getDataSelection(ContentResolver contentResolver);

  /**
   * 根据传入的ID，查询手机内的数据
   */
  abstract T load(long phoneId, ContentResolver contentResolver);

  /**
   * 将传入的T保存到手机指定的DB，并返回ID
   */
  abstract long add(T t, ContentResolver contentResolver);

  /**
   * 更新指定ID为Vdata的数据
   */
  abstract boolean update(long phoneId, T t, ContentResolver contentResolver);

  /**
   * 删除指定的ID
   */
  abstract boolean delete(long phoneId, ContentResolver contentResolver);

  /**
   * 解析传入的String 返回T
   */
  abstract T parse(String vdata);

  /**
   * 生成字段串
   */
  abstract String create(T t, int flags);

  /**
   * 生成字段串
   */
  abstract String create(T t);

  /**
   * 获取Hashcode
   */
  abstract long getHashcode(long phoneId, ContentResolver contentResolver);
}
