/*
 * Turns one-finger drags into pan changes and two-finger pinches into zoom changes on a shared
 * ZoomState, notifying its observers after each change. A one-finger release that moved less than
 * 5 pixels on both axes since the press calls the click callback. mX and mY carry the last pointer
 * position between events, and mGap carries the last finger distance. setZoomState must be called
 * before any move event arrives, because moves read and write mState directly.
 */
package com.ralrovik.ums.onebox.utils;

import android.view.MotionEvent;
import android.view.View;

import com.ralrovik.ums.onebox.view.ZoomState;
import com.ralrovik.ums.sns.ui.SnsZoomControl;
import com.ralrovik.ums.utils.LogUtil;

/**
 * Touch listener to control the ZoomState (pan & zoom).
 */
public class SimpleZoomListener implements View.OnTouchListener {

    private ZoomState mState;
    /**
     * Last pointer position; each pan move is measured from here.
     */
    private float mX;
    private float mY;
    private float downX;
    private float downY;
    private float upX;
    private float upY;

    /**
     * Finger distance at the previous two-pointer event, used as the base for relative zoom.
     */
    private float mGap;

    private SnsZoomControl.ImgOnClickListener mOnClick;

    public void setmOnClick(SnsZoomControl.ImgOnClickListener mOnClick) {
        this.mOnClick = mOnClick;
    }

    public enum ControlType {
        PAN,
        ZOOM
    }

    public void setZoomState(ZoomState state) {
        mState = state;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int pointCount = event.getPointerCount();
        if (pointCount == 1) {
            float x = event.getX();
            float y = event.getY();

            LogUtil.i("tag", "x==" + x + ", y = " + y);
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                mX = x;
                mY = y;
                LogUtil.i("tag", "image   action_down.....");
                break;
            case MotionEvent.ACTION_UP:
                upX = x;
                upY = y;
                // a tap that barely moved counts as a click
                if (mOnClick != null && (Math.abs(upX - downX) < 5)
                        && (Math.abs(upY - downY) < 5)) {
                    mOnClick.onClick();
                }
                LogUtil.i("tag", "image   action_up.....");
                break;
            case MotionEvent.ACTION_MOVE:
                // Extract the pan information
                float dx = (x - mX) / v.getWidth();
                float dy = (y - mY) / v.getHeight();
                float panX;
                float panY;
                panX = mState.getPanX() - dx;
                panY = mState.getPanY() - dy;
                // panX is clamped to [0, 1] and panY to [0, 1.1].
                if (panX > 1) {
                    panX = 1;
                } else if (panX < 0) {
                    panX = 0;
                }
                if (panY > 1.1f) {
                    panY = 1.1f;
                } else if (panY < 0) {
                    panY = 0;
                }
                mState.setPanX(panX);
                mState.setPanY(panY);
                mState.notifyObservers();

                // Storing the current point makes the next move incremental rather than measured
                // from the press.
                mX = x;
                mY = y;
                LogUtil.i("tag", "image   action_move.....");
                break;
            }
        }

        if (pointCount == 2) {
            // The move-or-scale callback fires on every two-pointer event, before it is handled.
            if (mOnClick != null) {
                mOnClick.onMoveOrScale();
            }
            float x1 = event.getX(0);
            float y1 = event.getY(0);
            float x2 = event.getX(1);
            float y2 = event.getY(1);

            float newGap = getGap(x1, x2, y1, y2);
            switch (action) {
            case MotionEvent.ACTION_POINTER_2_DOWN: {
                // Setting the base gap when the second finger lands keeps the first pinch move
                // from jumping.
                mGap = newGap;
                break;
            }
            case MotionEvent.ACTION_POINTER_1_UP: {
                // When one finger lifts, the remaining finger's position becomes the pan base, so
                // a following one-finger drag continues without a jump.
                mX = x2;
                mY = y2;
                break;
            }
            case MotionEvent.ACTION_POINTER_2_UP: {
                mX = x1;
                mY = y1;
                break;
            }
            case MotionEvent.ACTION_POINTER_1_DOWN:
                mGap = newGap;
                break;

            case MotionEvent.ACTION_MOVE: {
                // Extract the zoom information//get picture gap(old and new).
                float zoom;
                // Zoom scales by 5 raised to the relative gap change: a gap going from 100 to 120
                // gives 0.2 and a factor of about 1.38. The result is clamped to [0.5, 3.0].
                float gaps = (newGap - mGap) / mGap;
                zoom = mState.getZoom() * (float) (Math.pow(5, gaps));
                if (zoom > 0.5f) {
                } else {
                    zoom = 0.5f;
                }
                if (zoom > 3.0f) {
                    zoom = 3.0f;
                }
                mState.setZoom(zoom);
                mState.notifyObservers();
                // Updating the base makes each pinch move relative to the previous one.
                mGap = newGap;
                break;
            }
            }
        }

        // Every event is consumed, which keeps the following touch events arriving at this
        // listener.
        return true;
    }

    /**
     * get gap between two points.
     * 
     * @param x1
     *            - x of the first point.
     * @param x2
     *            - x of the second point.
     * @param y1
     *            - y of the first point.
     * @param y2
     *            - y of the second point.
     * @return - the distance of the two points.
     */
    private float getGap(float x1, float x2, float y1, float y2) {
        // Euclidean distance as the square root of the summed squared differences; points (0,0)
        // and (3,4) give 5.
        double powX, powY;
        float distance;
        powX = Math.pow((x1 - x2), 2);
        powY = Math.pow((y1 - y2), 2);
        distance = (float) Math.pow((powX + powY), 0.5);
        return distance;
    }

}
