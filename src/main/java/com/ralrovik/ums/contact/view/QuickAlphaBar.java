package com.ralrovik.ums.contact.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The alphabet strip beside the contact list: touching or sliding over it scrolls the list to
 * the first row of the touched letter (the adapter's SectionIndexer).
 */
public class QuickAlphaBar extends ImageView {

    private String[] sections = new String[0];
    private ListView listView;
    private SectionIndexer adapter;
    private float hight;

    public QuickAlphaBar(Context context) {
        super(context);
    }

    public QuickAlphaBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickAlphaBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Activity activity) {
        setClickable(true);
    }

    public void setSections(String[] sections) {
        this.sections = sections != null ? sections : new String[0];
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setAdapter(SectionIndexer adapter) {
        this.adapter = adapter;
    }

    /** The height the letters are spread over (the view's own height when not set). */
    public void setHight(float hight) {
        this.hight = hight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float h = hight > 0 ? hight : getHeight();
            if (h > 0 && sections.length > 0) {
                int idx = (int) (event.getY() / h * sections.length);
                idx = Math.max(0, Math.min(sections.length - 1, idx));
                scrollToSection(idx);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToSection(int idx) {
        if (listView == null || adapter == null) {
            return;
        }
        int pos = adapter.getPositionForSection(idx);
        if (pos >= 0) {
            listView.setSelection(pos + listView.getHeaderViewsCount());
        }
    }
}
