/*
 * Passes each size change of the list to one optional listener, after the list's own handling,
 * with the new and old width and height. Only the last listener set is kept.
 */
package com.ralrovik.ums.onebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that reports its size changes (e.g. when the soft keyboard opens).
 */
public class ResizeListView extends ListView {

    public interface IonSizeChangeListener {
        void onSizeChange(int w, int h, int oldw, int oldh);
    }

    private IonSizeChangeListener sizeChangeListener;

    public ResizeListView(Context context) {
        super(context);
    }

    public ResizeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangeListener(IonSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first, so the list has handled its new size before the listener
        // reacts.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChange(w, h, oldw, oldh);
        }
    }
}
