/*
 * Paints a background from two bitmap resources: a default bitmap decoded once in the constructor
 * and a tile bitmap decoded on the first draw that needs it. When the bounds are shorter than the
 * default bitmap, only the default is drawn across the whole bounds. Otherwise the default fills a
 * top strip of its own height and the tile bitmap repeats over the rest. Alpha and color filters
 * are ignored, and the minimum size is that of the default bitmap.
 */
package com.ralrovik.ums.onebox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class EmailDrawable extends Drawable {

    private Context mContext;

    private Bitmap mDefBip;

    private Bitmap mTilBip;

    private int mTilId;

    public EmailDrawable(Context context, int defaultId, int tilId) {
        super();
        mContext = context;
        mDefBip = BitmapFactory.decodeResource(mContext.getResources(), defaultId);
        mTilId = tilId;
    }

    @Override
    public void draw(Canvas canvas) {
        int h = mDefBip.getHeight();
        // 得到矩形区域
        Rect r = getBounds();
        // 高宽
        int h1 = r.bottom - r.top;
        int w1 = r.right - r.left;
        BitmapDrawable bd = new BitmapDrawable(mDefBip);
        // The null Y mode means the default bitmap repeats across the width but is not tiled down
        // the height.
        bd.setTileModeXY(Shader.TileMode.REPEAT, null);
        // 如果高度小于H则按默认背景绘图
        if (h1 < h) {
            bd.setBounds(r);
            bd.draw(canvas);
        } else {
            // Example: with bounds 300×200 and a 40-pixel default bitmap, the default is drawn
            // over 0..40 and the tile covers 40..200. The coordinates start at 0, not at the
            // bounds' left and top.
            bd.setBounds(0, 0, w1, h);
            bd.draw(canvas);
            // The tile bitmap is decoded once and then reused; a drawable that is only ever drawn
            // short never loads it.
            if (null == mTilBip) {
                mTilBip = BitmapFactory.decodeResource(mContext.getResources(), mTilId);
            }
            BitmapDrawable drawable = new BitmapDrawable(mTilBip);
            drawable.setBounds(0, h, w1, h1);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawable.setDither(true);
            drawable.draw(canvas);
        }
    }

    // 不处理透明度
    @Override
    public void setAlpha(int alpha) {
    }

    // 不处理色彩过滤器
    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    // 返回图片的透明类型
    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    // 得到固定的背景宽度
    @Override
    public int getMinimumWidth() {
        return mDefBip.getWidth();
    }

    // 得到固定背景高度
    @Override
    public int getMinimumHeight() {
        return mDefBip.getHeight();
    }

}
