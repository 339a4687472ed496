/*
 * Draws a bitmap at the pan and zoom held by a ZoomState and redraws whenever that state notifies
 * its observers. Each onDraw works out which part of the bitmap is visible from the pan centre and
 * the zoom. It then clips that source rectangle to the bitmap and shrinks the destination
 * rectangle by the same amount, so the image keeps its scale at the edges.
 */
package com.ralrovik.ums.onebox.view;

import java.util.Observable;
import java.util.Observer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a bitmap panned and zoomed after a ZoomState.
 */
public class ImageZoomView extends View implements Observer {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mRectSrc = new Rect();
    private final Rect mRectDst = new Rect();
    private Bitmap mBitmap;
    private ZoomState mState;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    /**
     * The view detaches from the previous state first, so that state's later changes no longer
     * redraw it; state must not be null, since addObserver is called on it.
     */
    public void setZoomState(ZoomState state) {
        if (mState != null) {
            mState.deleteObserver(this);
        }
        mState = state;
        mState.addObserver(this);
        invalidate();
    }

    /**
     * The bitmap's aspect ratio divided by the view's; for example, a 200x100 bitmap in a 100x100
     * view gives 2 / 1 = 2. It returns 1 when there is no bitmap or a height is zero.
     */
    private float aspectQuotient() {
        if (mBitmap == null || getHeight() == 0 || mBitmap.getHeight() == 0) {
            return 1f;
        }
        return ((float) mBitmap.getWidth() / mBitmap.getHeight())
                / ((float) getWidth() / getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mState == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float aq = aspectQuotient();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();
        float panX = mState.getPanX();
        float panY = mState.getPanY();
        // Converts the state's zoom into screen pixels per bitmap pixel. At zoom 1 with aq 1, a
        // 200-pixel-wide bitmap in a 100-pixel view gives zoomX 100 / 200 = 0.5, so the whole
        // width fits.
        float zoomX = mState.getZoomX(aq) * viewWidth / bitmapWidth;
        float zoomY = mState.getZoomY(aq) * viewHeight / bitmapHeight;

        // The source rectangle is centred on the pan point (pan times bitmap size) and spans the
        // view size divided by the zoom. With panX 0.5 and zoomX 0.5 on that 200-wide bitmap, left
        // is 100 - 100 = 0 and right is 0 + 200 = 200.
        mRectSrc.left = (int) (panX * bitmapWidth - viewWidth / (zoomX * 2));
        mRectSrc.top = (int) (panY * bitmapHeight - viewHeight / (zoomY * 2));
        mRectSrc.right = (int) (mRectSrc.left + viewWidth / zoomX);
        mRectSrc.bottom = (int) (mRectSrc.top + viewHeight / zoomY);
        mRectDst.left = 0;
        mRectDst.top = 0;
        mRectDst.right = viewWidth;
        mRectDst.bottom = viewHeight;

        // When the source runs past an edge of the bitmap, the overflow is cut from the source and
        // the same overflow, times the zoom, is taken off the destination. This leaves empty space
        // in the view instead of stretching the image.
        if (mRectSrc.left < 0) {
            mRectDst.left += -mRectSrc.left * zoomX;
            mRectSrc.left = 0;
        }
        if (mRectSrc.right > bitmapWidth) {
            mRectDst.right -= (mRectSrc.right - bitmapWidth) * zoomX;
            mRectSrc.right = bitmapWidth;
        }
        if (mRectSrc.top < 0) {
            mRectDst.top += -mRectSrc.top * zoomY;
            mRectSrc.top = 0;
        }
        if (mRectSrc.bottom > bitmapHeight) {
            mRectDst.bottom -= (mRectSrc.bottom - bitmapHeight) * zoomY;
            mRectSrc.bottom = bitmapHeight;
        }
        canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }
}
