/*
 * A map marker item that also carries an accuracy radius and an optional Paint.
 * MapAccuracyRadiusItemizedOverlay reads both when it draws a circle around the point, and it
 * treats the radius as meters. The two static factories build the fallback fill and stroke pens
 * that the overlay uses when no pen is set.
 */
package com.ralrovik.ums.onebox.logic.location;

import android.graphics.Paint;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class AccuracyRadiusOverlayItem extends OverlayItem {
    /**
     * A value of 0 or less makes the overlay skip the circle for this item.
     */
    private int mAccuracyRadius = 0;
    /**
     * When left null, the overlay picks one of the two default pens at draw time.
     */
    private Paint mRadiusPen = null;

    /**
     * Used as the alpha channel in setARGB on the 0–255 scale, so the default fill is mostly
     * transparent.
     */
    private final static int ACCURACY_RADIUS_TRANSPARENT = 36;

    public AccuracyRadiusOverlayItem(GeoPoint point, String title, String snippet) {
        super(point, title, snippet);
    }

    /**
     * @param point //位置
     * @param title //标题
     * @param snippet //内容
     * @param accuracyRadius //半径
     */
    public AccuracyRadiusOverlayItem(GeoPoint point, String title, String snippet, int accuracyRadius) {
        super(point, title, snippet);
        mAccuracyRadius = accuracyRadius;
    }

    /**
     * 设置精度
     * @param accuracyRadius
     */
    public void setAccuracyRadius(int accuracyRadius) {
        mAccuracyRadius = accuracyRadius;
    }

    /**
     * 取精度
     * @return
     */
    public int getAccuracyRadius() {
        return mAccuracyRadius;
    }

    /**
     * set Paint
     * @param paint
     */
    public void setRadiusPen(Paint paint) {
        mRadiusPen = paint;
    }

    /**
     * get Paint
     * @return
     */
    public Paint getRadiusPen() {
        return mRadiusPen;
    }

    /**
     * 默认为蓝色填充
     * @return
     */
    public static Paint getDefaultRadiusPen() {
        // A new Paint is built on every call, so changing the returned pen does not affect pens
        // returned by other calls.
        Paint pen = new Paint();
        pen.setStyle(Paint.Style.FILL);
        pen.setARGB(ACCURACY_RADIUS_TRANSPARENT, 38, 118, 255);
        pen.setAntiAlias(true);
        return pen;
    }

    /**
     * 默认为蓝色边框
     * @return
     */
    public static Paint getCircleRadiusPen() {
        Paint pen = new Paint();
        pen.setStyle(Paint.Style.STROKE);
        pen.setARGB(255, 43, 217, 255);
        pen.setAntiAlias(true);
        return pen;
    }
}
