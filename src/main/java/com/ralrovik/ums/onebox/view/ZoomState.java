package com.ralrovik.ums.onebox.view;

import java.util.Observable;

/**
 * Pan and zoom of an ImageZoomView. Pan is the centre of the view in image units (0..1).
 */
public class ZoomState extends Observable {

    private float mZoom;
    private float mPanX;
    private float mPanY;

    public float getPanX() {
        return mPanX;
    }

    public float getPanY() {
        return mPanY;
    }

    public float getZoom() {
        return mZoom;
    }

    public void setPanX(float panX) {
        if (panX != mPanX) {
            mPanX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != mPanY) {
            mPanY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }

    /** Zoom on x for a view/image aspect quotient. */
    public float getZoomX(float aspectQuotient) {
        return Math.min(mZoom, mZoom * aspectQuotient);
    }

    /** Zoom on y for a view/image aspect quotient. */
    public float getZoomY(float aspectQuotient) {
        return Math.min(mZoom, mZoom / aspectQuotient);
    }
}
