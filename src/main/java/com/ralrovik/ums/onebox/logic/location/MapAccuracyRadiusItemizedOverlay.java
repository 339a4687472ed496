/*
 * Draws a filled or outlined circle around each AccuracyRadiusOverlayItem whose radius is
 * positive, then lets ItemizedOverlay draw the markers over the circles. Items live in mOverlays
 * and reach the base class through size() and createItem() once populate() has run, which the
 * constructor and addOverlay both do. The isfill flag only matters for items that have no pen of
 * their own.
 */
package com.ralrovik.ums.onebox.logic.location;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.ralrovik.ums.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MapAccuracyRadiusItemizedOverlay extends ItemizedOverlay<AccuracyRadiusOverlayItem> {
    private List<AccuracyRadiusOverlayItem> mOverlays = new ArrayList<AccuracyRadiusOverlayItem>();

    /**
     * 画点时画圆圈还是园面
     */
    private boolean isfill = false;
    /**
     * overlay构造函数
     * @param defaultMarker 默认显示的图标
     */
    public MapAccuracyRadiusItemizedOverlay(Drawable defaultMarker, boolean isfill) {
        // boundCenter puts the marker's center, not its bottom, on the geographic point.
        super(boundCenter(defaultMarker));
        this.isfill = isfill;
        populate();
    }

    @Override
    protected AccuracyRadiusOverlayItem createItem(int i) {
        return (mOverlays.get(i));
    }

    public int size() {
        return (mOverlays.size());
    }

    /**
     * 向标注数组里添加标注标注物
     * @param overlay
     */
    public void addOverlay(AccuracyRadiusOverlayItem overlay) {
        mOverlays.add(overlay);
        //调整和填充标注物
        populate();
    }


    @Override
    public void draw(Canvas canvas, MapView mapView,boolean shadow) {
        Projection projection = mapView.getProjection();

        Point pt = null;
        // convert meters to equator pixels
        double radius = 0;
        double latitude = 0.0;
        Paint pen = null;
        GeoPoint gpt = null;
        for(AccuracyRadiusOverlayItem item : mOverlays) {
            if(item.getAccuracyRadius() > 0) {
                gpt = item.getPoint();
                // convert geo coords to pixels
                pt = new Point();
                projection.toPixels(gpt, pt);

                // latitude holds the cosine of the item's latitude; GeoPoint stores degrees times
                // 1E6, hence the division.
                latitude = Math.cos(Math.toRadians(gpt.getLatitudeE6() / 1E6));
                // metersToEquatorPixels scales for the equator, so dividing by the cosine matches
                // the map's scale at this latitude. Example: 100 m at 60° (cosine 0.5) is
                // converted as 200 equator meters. Near the poles the cosine nears zero and the
                // circle grows very large.
                radius = projection.metersToEquatorPixels(Math.round(item.getAccuracyRadius() / latitude));
                pen = item.getRadiusPen();
                if(pen == null) {
                    if(isfill) {
                        pen = AccuracyRadiusOverlayItem.getDefaultRadiusPen();
                    } else {
                        pen = AccuracyRadiusOverlayItem.getCircleRadiusPen();

                    }

                }

                canvas.drawCircle(pt.x, pt.y, (float)radius, pen);
            }
        }
        // Called after the circles so that the markers are painted on top of them.
        super.draw(canvas, mapView, shadow);
    }


    @Override
    protected boolean onTap(int index) {
        LogUtil.i("tag", "onTag.........");
        return super.onTap(index);
    }

}
