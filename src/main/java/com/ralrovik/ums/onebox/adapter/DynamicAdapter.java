/*
 * Supplies picture cells from a fixed array of drawable ids, chosen once in the constructor by
 * page number and orientation. getView creates a square ImageView whose size comes from a dip
 * value converted to pixels, or reuses a recycled one. It sets both the image and the view's tag
 * to the drawable id, so a click handler can read the chosen id from the tag. getItem returns the
 * same id, boxed as an Integer.
 */
package com.ralrovik.ums.onebox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.ImageUtil;

public class DynamicAdapter extends BaseAdapter {
    /**
     * Set only by the constructor; its length is what getCount reports and the range of valid
     * positions.
     */
    private int[] dynamicImgs;
    private Context mContext;
    private  boolean isVertical ;
    /**
     * Both sizes are computed once when the class loads, so RalroVikDroid.getContext() must already
     * return a context by then.
     */
    private static final int DYNAMIC_SIZE =ImageUtil.dip2px(RalroVikDroid.getContext(), 80);
    /**
     * Vertical cells use 54 dip and horizontal cells use 80 dip, so a vertical page fits smaller
     * icons.
     */
    private static final int DYNAMIC_SIZE_VERCTICAL = ImageUtil.dip2px(RalroVikDroid.getContext(), 54);
    /**
     * Horizontal mode spreads 20 ids over pages of 8, 8 and 4, and vertical mode spreads the same
     * 20 over pages of 12 and 8. For example, page 1 vertical ends with preview21, while page 1
     * horizontal stops at pivo and page 2 starts with poceluj. Page 3 gives the same four ids in
     * both orientations.
     */
    public DynamicAdapter(Context context,int page,boolean isVertical) {
        mContext = context;
        this.isVertical = isVertical;
        if (page == 1) {
            if (isVertical) { 
                dynamicImgs = new int[] { R.drawable.angel, R.drawable.chertenok,
                        R.drawable.draznilka, R.drawable.hohot, R.drawable.koketka,
                        R.drawable.molchanie,  R.drawable.otstoj, R.drawable.pivo,
                        R.drawable.poceluj ,R.drawable.podmigivanie,  R.drawable.preview16,
                        R.drawable.preview21
                };
            } else {  
                dynamicImgs = new int[] { R.drawable.angel, R.drawable.chertenok,
                        R.drawable.draznilka, R.drawable.hohot, R.drawable.koketka,
                        R.drawable.molchanie,  R.drawable.otstoj, R.drawable.pivo,
                };
            }
        } else if (page == 2) {
            if (isVertical) {
                dynamicImgs = new int[] { R.drawable.preview24, R.drawable.radost,  R.drawable.razocharovanie,
                        R.drawable.skuchno , R.drawable.slezi,  R.drawable.stidno,
                        R.drawable.ulibka, R.drawable.uzhas,
                };
            } else { 
                dynamicImgs = new int[] { R.drawable.poceluj ,R.drawable.podmigivanie,  R.drawable.preview16,
                        R.drawable.preview21 ,R.drawable.preview24, R.drawable.radost,  R.drawable.razocharovanie,
                        R.drawable.skuchno
                };
            }
        } else if (page == 3) {
            dynamicImgs = new int[] {  R.drawable.slezi,  R.drawable.stidno,
                    R.drawable.ulibka, R.drawable.uzhas,
            };
        }
    }

    @Override
    public int getCount() {
        return dynamicImgs.length;
    }

    @Override
    public Object getItem(int position) {
        return dynamicImgs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
     
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Size and scale type are set only when a view is created; a recycled view keeps its
        // earlier size, which matches because isVertical is fixed for the adapter's lifetime.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            if(isVertical){
                imageView.setLayoutParams(new
                        AbsListView.LayoutParams(DYNAMIC_SIZE_VERCTICAL,DYNAMIC_SIZE_VERCTICAL));
            }else{
                imageView.setLayoutParams(new 
                        AbsListView.LayoutParams(DYNAMIC_SIZE,DYNAMIC_SIZE));
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(dynamicImgs[position]);
        // The tag carries the resource id itself, not the position, so a listener gets the picture
        // directly.
        imageView.setTag(dynamicImgs[position]);
        return imageView;
    }
}
