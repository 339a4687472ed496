/*
 * Keeps a list of plain OverlayItems for a Google Maps MapView and reports taps to an optional
 * Handler. ItemizedOverlay reads the items back through size() and createItem(), and it only sees
 * the current list after populate() runs. For that reason the constructor, addOverlay and clear
 * each call populate() after changing the list.
 */
package com.ralrovik.ums.onebox.logic.location;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.ralrovik.ums.utils.LogUtil;

import java.util.ArrayList;

public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();
	
	private Handler mhandler;
	
	private int beforeSelect;
	
	public CustomItemizedOverlay(Drawable defaultMarker) 
	{		
		super(boundCenterBottom(defaultMarker));
		// Runs with an empty list, so the overlay starts out reporting zero items before anything
		// is added.
		populate();
	}


	/**
	 * beforeSelect is stored as given; a value of -1 turns off the index shift in onTap.
	 */
	public CustomItemizedOverlay(Drawable defaultMarker, Handler mhandler, int beforeSelect) {
		this(defaultMarker);
		this.mhandler = mhandler;
		this.beforeSelect = beforeSelect;
	}


	@Override
	protected OverlayItem createItem(int i) 
	{
		return (mapOverlays.get(i));
	}
	
	/**
	 * map标注物数量
	 * @return
	 */
	public int size() 
	{
		return (mapOverlays.size());
	}
	
	/**
	 * 标注物底部居中
	 * @param marker
	 * @return
	 */
	public Drawable centerBottomMarker(Drawable marker){
		marker = boundCenterBottom(marker);
		return marker;
	}
	
	//选中标注物操作
	@Override
	protected boolean onTap(int index) 
	{
		LogUtil.i("tag", "index === " + index  + " selected .......");
		if(mhandler != null){
			// The Handler receives an empty message whose what is the index. Example: with
			// beforeSelect 2, taps on indices 0 and 1 send 0 and 1, while a tap on index 2 sends
			// 3.
			if(index >= beforeSelect && beforeSelect != -1){
				mhandler.sendEmptyMessage(index+1);
			}else{
				mhandler.sendEmptyMessage(index);
			}	
		}
		return(super.onTap(index));		
	}
	
	@Override
	public void draw(Canvas canvas,MapView mapView,boolean shadow){

		super.draw(canvas,mapView,shadow);

	}

	@Override
	public boolean onTap(GeoPoint p,MapView mapView){
		return super.onTap(p,mapView);
	}
	
	/**
	 * 向标注数组里添加标注标注物
	 * @param overlay
	 */
	public void addOverlay(OverlayItem overlay) 
	{
		mapOverlays.add(overlay);
		//调整和填充标注物
		populate();
	}
	
	/**
	 * 清除标注物
	 */
	public void clear(){

		mapOverlays.clear();
		populate();
	}
}
