/*
 * Generic list adapter that holds a replaceable list of items while subclasses build and fill row
 * views. getView creates a row through newConvertView only when no recycled view is given, reads
 * the holder from the view's tag, then calls bindDataToView and addListener, which do nothing by
 * default. The list reference is stored as given, so clearing it also empties the caller's list
 * object.
 */
package com.ralrovik.ums.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonBaseAdapter<T> extends BaseAdapter
{
	private List<T> listData;
	protected Context context;
	protected ViewGroup parent;

	public CommonBaseAdapter(List<T> listData, Context context)
	{
		this.context = context;
		this.listData = listData;
	}
	
	public void putDataCollection(List<T> lstData)
	{
		listData = lstData;
	}
	
	public List<T> getDataCollection()
	{
		return this.listData;
	}
	
	public void removeAllDataCollection()
	{
		if(listData != null)
		{
			listData.clear();
		}
	}

	@Override
	public int getCount()
	{
		return (null != listData) ? listData.size() : 0;
	}

	@Override
	public T getItem(int position)
	{
		T item = null;
		// A null list or an out-of-range position gives null instead of throwing, so
		// bindDataToView has to accept a null item.
		if(listData != null && position >= 0 && position < getCount()) {
			item = listData.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		this.parent = parent;
		if(convertView == null)
		{
			convertView = newConvertView(parent, null);
		}
        
		// newConvertView has to store a BaseViewHolder as the view's tag; the tag is read back
		// here for both new and recycled rows.
		BaseViewHolder holder = (BaseViewHolder)convertView.getTag();
		bindDataToView(getItem(position), holder, position);
		addListener(holder, position);
		return convertView;
	}
	
	protected abstract View newConvertView(ViewGroup parent, BaseViewHolder holder);
	
	protected void bindDataToView(T data, BaseViewHolder holder, int position)
	{
	}
	
	protected void addListener(BaseViewHolder holder, int position)
	{
	}
	
	/**
	 * Empties the shared list and drops the stored parent reference.
	 */
	public void clearResource()
	{
		removeAllDataCollection();
		parent = null;
	}
	
	public interface BaseViewHolder
	{
	}
}
