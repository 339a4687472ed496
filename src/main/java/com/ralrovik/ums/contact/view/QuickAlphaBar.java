package com.ralrovik.ums.contact.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.Arrays;
import java.util.Locale;

/**
 * The alphabet strip beside the contact list: it draws the letters the list is sorted under
 * (Cyrillic first outside English and Chinese, then A-Z, then "#", as OrderContactActivity.sort
 * orders them), evenly over its height; touching or sliding over a letter scrolls the list to the
 * first row of that letter's section (the adapter's SectionIndexer), if the list has one.
 */
public class QuickAlphaBar extends ImageView {

    private static final String LATIN = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private static final String CYRILLIC = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

    /** The letters drawn, top to bottom. */
    private static String letters() {
        String language = Locale.getDefault().getLanguage();
        return language.equals("zh") || language.equals("en") ? LATIN : CYRILLIC + LATIN;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String letters = letters();
        float h = hight > 0 ? hight : getHeight();
        float slot = h / letters.length();
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(slot * 0.8f, getWidth() * 0.6f));
        for (int i = 0; i < letters.length(); i++) {
            canvas.drawText(letters.substring(i, i + 1), getWidth() / 2f,
                    slot * (i + 1) - (slot - paint.getTextSize()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            String letters = letters();
            float h = hight > 0 ? hight : getHeight();
            if (h > 0) {
                int idx = (int) (event.getY() / h * letters.length());
                idx = Math.max(0, Math.min(letters.length() - 1, idx));
                scrollToSection(Arrays.asList(sections).indexOf(letters.substring(idx, idx + 1)));
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToSection(int idx) {
        if (idx < 0 || listView == null || adapter == null) {
            return;
        }
        int pos = adapter.getPositionForSection(idx);
        if (pos >= 0) {
            listView.setSelection(pos + listView.getHeaderViewsCount());
        }
    }
}
