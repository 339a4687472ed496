/*
 * Supplies an AbsListView with fixed-size square image cells, one page of drawable resources at a
 * time. The constructor picks one hard-coded id array from the type string, the orientation flag
 * and the 1-based page number. getCount, getItem and getView then all read that same array by
 * position. Each array ends with the delete drawable, and the last page of each orientation is
 * padded with face_nothing entries so every page in that orientation has the same length. getView
 * recycles ImageViews and tags each one with the resource id it shows.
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

public class ExpressionAdapter extends BaseAdapter {
    /**
     * Used only to build new ImageView cells in getView; the adapter keeps this reference for as
     * long as it lives.
     */
    private Context mContext;
    private int[] expressionImgs;
    private int page;
    private int type;
    /**
     * Computed once when the class loads, so RalroVikDroid.getContext() must already return a
     * context by then. Later display changes do not alter it. Every cell uses this value as both
     * width and height.
     */
    private static final int EXPRESSION_SIZE = ImageUtil.dip2px(
            RalroVikDroid.getContext(), 36);

    /**
     * Only type "ums" fills the array. With isVertical true the pages that fill it are 1 to 6,
     * otherwise 1 to 5. Any other type or page leaves expressionImgs null, and getCount, getItem
     * and getView all dereference it, so callers must stay within these values. The arguments are
     * only read here.
     */
    public ExpressionAdapter(Context context,String type,int page, boolean isVertical) {
        mContext = context;
        // equals is called on the literal, so a null type takes the no-array path instead of
        // throwing.
        if("ums".equals(type)){
            // Both orientations split the same ordered run of 113 images, only into different page
            // sizes: 20 images per vertical page and 27 per horizontal page, each page followed by
            // the delete drawable.
            if(isVertical){
                if(page == 1){
                    // Vertical pages hold 21 entries: indexes 0 to 19 are images and index 20 is
                    // the delete drawable. Image k of the overall run (0-based) lands on page k /
                    // 20 + 1 at index k % 20; for example image 27 is page 2, index 7.
                    expressionImgs = new int[]{
                            R.drawable.ums_1f604,
                            R.drawable.ums_1f603,
                            R.drawable.ums_1f60a,
                            R.drawable.ums_1f609,
                            R.drawable.ums_1f60d,
                            R.drawable.ums_1f618,
                            R.drawable.ums_1f61a,
                            R.drawable.ums_1f61c,
                            R.drawable.ums_1f61d,
                            R.drawable.ums_1f633,
                            R.drawable.ums_1f601,
                            R.drawable.ums_1f614,
                            R.drawable.ums_1f60c,
                            R.drawable.ums_1f612,
                            R.drawable.ums_1f61e,
                            R.drawable.ums_1f623,
                            R.drawable.ums_1f622,
                            R.drawable.ums_1f602,
                            R.drawable.ums_1f62d,
                            R.drawable.ums_1f62a,
                            R.drawable.mix_keypad_delete};
                }else if(page == 2){
                    // Continues the run at image 20, so its first seven entries are the ones
                    // horizontal page 1 shows at indexes 20 to 26.
                    expressionImgs = new int[]{
                            R.drawable.ums_1f625,
                            R.drawable.ums_1f630,
                            R.drawable.ums_1f613,
                            R.drawable.ums_1f628,
                            R.drawable.ums_1f631,
                            R.drawable.ums_1f620,
                            R.drawable.ums_1f621,
                            R.drawable.ums_1f616,
                            R.drawable.ums_1f637,
                            R.drawable.ums_1f632,
                            R.drawable.ums_1f47f,
                            R.drawable.ums_1f60f,
                            R.drawable.ums_1f472,
                            R.drawable.ums_1f473,
                            R.drawable.ums_1f46e,
                            R.drawable.ums_1f477,
                            R.drawable.ums_1f482,
                            R.drawable.ums_1f476,
                            R.drawable.ums_1f466,
                            R.drawable.ums_1f467,
                            R.drawable.mix_keypad_delete};
                }else if(page == 3){
                    expressionImgs = new int[]{
                            R.drawable.ums_1f468,
                            R.drawable.ums_1f469,
                            R.drawable.ums_1f474,
                            R.drawable.ums_1f475,
                            R.drawable.ums_1f471,
                            R.drawable.ums_1f47c,
                            R.drawable.ums_1f478,
                            R.drawable.ums_1f480,
                            R.drawable.ums_1f47d,
                            R.drawable.ums_1f4a9,
                            R.drawable.ums_1f525,
                            R.drawable.ums_2728,
                            R.drawable.ums_1f31f,
                            R.drawable.ums_1f4a6,
                            R.drawable.ums_1f4a4,
                            R.drawable.ums_1f4a8,
                            R.drawable.ums_1f444,
                            R.drawable.ums_1f44d,
                            R.drawable.ums_1f44e,
                            R.drawable.ums_1f44c,
                            R.drawable.mix_keypad_delete};
                }else if(page == 4){
                    expressionImgs = new int[]{
                            R.drawable.ums_1f44a,
                            R.drawable.ums_270a,
                            R.drawable.ums_1f44b,
                            R.drawable.ums_270b,
                            R.drawable.ums_1f450,
                            R.drawable.ums_1f446,
                            R.drawable.ums_1f447,
                            R.drawable.ums_1f449,
                            R.drawable.ums_1f448,
                            R.drawable.ums_1f64f,
                            R.drawable.ums_1f44f,
                            R.drawable.ums_1f4aa,
                            R.drawable.ums_1f6b6,
                            R.drawable.ums_1f3c3,
                            R.drawable.ums_1f483,
                            R.drawable.ums_1f46b,
                            R.drawable.ums_1f48f,
                            R.drawable.ums_1f491,
                            R.drawable.ums_1f46f,
                            R.drawable.ums_1f49b,
                            R.drawable.mix_keypad_delete};
                }else if(page == 5){
                    expressionImgs = new int[]{
                            R.drawable.ums_1f499,
                            R.drawable.ums_1f49c,
                            R.drawable.ums_1f49a,
                            R.drawable.ums_1f494,
                            R.drawable.ums_1f497,
                            R.drawable.ums_1f493,
                            R.drawable.ums_1f498,
                            R.drawable.ums_1f48b,
                            R.drawable.ums_1f463,
                            R.drawable.ums_1f3b5,
                            R.drawable.ums_1f3b6,
                            R.drawable.ums_1f3c1,
                            R.drawable.ums_26f5,
                            R.drawable.ums_1f6a4,
                            R.drawable.ums_1f680,
                            R.drawable.ums_1f689,
                            R.drawable.ums_1f684,
                            R.drawable.ums_1f686,
                            R.drawable.ums_1f683,
                            R.drawable.ums_1f68c,
                            R.drawable.mix_keypad_delete};
                }else if(page == 6){
                    // Last vertical page: images 100 to 112 fill indexes 0 to 12, and seven
                    // face_nothing entries pad indexes 13 to 19 so the delete drawable still sits
                    // at index 20, the same slot as on pages 1 to 5.
                    expressionImgs = new int[]{
                            R.drawable.ums_1f699,
                            R.drawable.ums_1f697,
                            R.drawable.ums_1f695,
                            R.drawable.ums_1f69a,
                            R.drawable.ums_1f693,
                            R.drawable.ums_1f692,
                            R.drawable.ums_1f691,
                            R.drawable.ums_1f6b2,
                            R.drawable.ums_1f6a5,
                            R.drawable.ums_1f6a7,
                            R.drawable.ums_26fd,
                            R.drawable.ums_2755,
                            R.drawable.ums_2754,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,

                            R.drawable.mix_keypad_delete};
                }
            }else{
                // Non-vertical pages hold 28 entries: 27 images at indexes 0 to 26 and the delete
                // drawable at index 27. Image k of the run is on page k / 27 + 1 at index k % 27;
                // image 27, which vertical page 2 shows at index 7, opens horizontal page 2 at
                // index 0.
                if(page == 1){
                    expressionImgs = new int[]{
                            R.drawable.ums_1f604,
                            R.drawable.ums_1f603,
                            R.drawable.ums_1f60a,
                            R.drawable.ums_1f609,
                            R.drawable.ums_1f60d,
                            R.drawable.ums_1f618,
                            R.drawable.ums_1f61a,
                            R.drawable.ums_1f61c,
                            R.drawable.ums_1f61d,
                            R.drawable.ums_1f633,
                            R.drawable.ums_1f601,
                            R.drawable.ums_1f614,
                            R.drawable.ums_1f60c,
                            R.drawable.ums_1f612,
                            R.drawable.ums_1f61e,
                            R.drawable.ums_1f623,
                            R.drawable.ums_1f622,
                            R.drawable.ums_1f602,
                            R.drawable.ums_1f62d,
                            R.drawable.ums_1f62a,
                            R.drawable.ums_1f625,
                            R.drawable.ums_1f630,
                            R.drawable.ums_1f613,
                            R.drawable.ums_1f628,
                            R.drawable.ums_1f631,
                            R.drawable.ums_1f620,
                            R.drawable.ums_1f621,
                            R.drawable.mix_keypad_delete};
                }else if(page == 2){
                    // Starts at image 27 of the run and ends at image 53, the same images vertical
                    // pages 2 and 3 share between them.
                    expressionImgs = new int[]{
                            R.drawable.ums_1f616,
                            R.drawable.ums_1f637,
                            R.drawable.ums_1f632,
                            R.drawable.ums_1f47f,
                            R.drawable.ums_1f60f,
                            R.drawable.ums_1f472,
                            R.drawable.ums_1f473,
                            R.drawable.ums_1f46e,
                            R.drawable.ums_1f477,
                            R.drawable.ums_1f482,
                            R.drawable.ums_1f476,
                            R.drawable.ums_1f466,
                            R.drawable.ums_1f467,
                            R.drawable.ums_1f468,
                            R.drawable.ums_1f469,
                            R.drawable.ums_1f474,
                            R.drawable.ums_1f475,
                            R.drawable.ums_1f471,
                            R.drawable.ums_1f47c,
                            R.drawable.ums_1f478,
                            R.drawable.ums_1f480,
                            R.drawable.ums_1f47d,
                            R.drawable.ums_1f4a9,
                            R.drawable.ums_1f525,
                            R.drawable.ums_2728,
                            R.drawable.ums_1f31f,
                            R.drawable.ums_1f4a6,
                            R.drawable.mix_keypad_delete};
                }else if(page == 3){
                    expressionImgs = new int[]{
                            R.drawable.ums_1f4a4,
                            R.drawable.ums_1f4a8,
                            R.drawable.ums_1f444,
                            R.drawable.ums_1f44d,
                            R.drawable.ums_1f44e,
                            R.drawable.ums_1f44c,
                            R.drawable.ums_1f44a,
                            R.drawable.ums_270a,
                            R.drawable.ums_1f44b,
                            R.drawable.ums_270b,
                            R.drawable.ums_1f450,
                            R.drawable.ums_1f446,
                            R.drawable.ums_1f447,
                            R.drawable.ums_1f449,
                            R.drawable.ums_1f448,
                            R.drawable.ums_1f64f,
                            R.drawable.ums_1f44f,
                            R.drawable.ums_1f4aa,
                            R.drawable.ums_1f6b6,
                            R.drawable.ums_1f3c3,
                            R.drawable.ums_1f483,
                            R.drawable.ums_1f46b,
                            R.drawable.ums_1f48f,
                            R.drawable.ums_1f491,
                            R.drawable.ums_1f46f,
                            R.drawable.ums_1f49b,
                            R.drawable.ums_1f499,
                            R.drawable.mix_keypad_delete};
                }else if(page == 4){
                    expressionImgs = new int[]{
                            R.drawable.ums_1f49c,
                            R.drawable.ums_1f49a,
                            R.drawable.ums_1f494,
                            R.drawable.ums_1f497,
                            R.drawable.ums_1f493,
                            R.drawable.ums_1f498,
                            R.drawable.ums_1f48b,
                            R.drawable.ums_1f463,
                            R.drawable.ums_1f3b5,
                            R.drawable.ums_1f3b6,
                            R.drawable.ums_1f3c1,
                            R.drawable.ums_26f5,
                            R.drawable.ums_1f6a4,
                            R.drawable.ums_1f680,
                            R.drawable.ums_1f689,
                            R.drawable.ums_1f684,
                            R.drawable.ums_1f686,
                            R.drawable.ums_1f683,
                            R.drawable.ums_1f68c,
                            R.drawable.ums_1f699,
                            R.drawable.ums_1f697,
                            R.drawable.ums_1f695,
                            R.drawable.ums_1f69a,
                            R.drawable.ums_1f693,
                            R.drawable.ums_1f692,
                            R.drawable.ums_1f691,
                            R.drawable.ums_1f6b2,

                            R.drawable.mix_keypad_delete};
                }else if(page == 5){
                    // Final horizontal page: only images 108 to 112 remain, at indexes 0 to 4, so
                    // 22 face_nothing entries fill indexes 5 to 26 and keep the delete drawable at
                    // index 27.
                    expressionImgs = new int[]{

                            R.drawable.ums_1f6a5,
                            R.drawable.ums_1f6a7,
                            R.drawable.ums_26fd,
                            R.drawable.ums_2755,
                            R.drawable.ums_2754,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,

                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,

                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.face_nothing,
                            R.drawable.mix_keypad_delete};
                }
            }
        }

    }
    @Override
    public int getCount() {
        // Equals the length of the array chosen by the constructor, 21 for vertical pages or 28
        // otherwise, pad and delete cells included, so for any page that fills the array the
        // delete cell is at getCount() - 1.
        return expressionImgs.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id at that position, boxed as an Integer, not a view or a
        // drawable.
        return expressionImgs[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids because a page's array is fixed once the constructor has run.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        // A new cell is built only when the parent offers no recycled view; its size and scale
        // type are set once here and stay with the view when it is reused.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            // AbsListView.LayoutParams match the list-type parent that lays out and recycles these
            // cells.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    EXPRESSION_SIZE, EXPRESSION_SIZE);
            imageView.setLayoutParams(layoutParams);
            // FIT_CENTER scales each drawable to fit inside the square cell, keeping its aspect
            // ratio, and centres it.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // A recycled view is taken to be an ImageView built by this method; any other view
            // type here would fail the cast.
            imageView = (ImageView) convertView;
        }
        // The image and tag are set on every call, new or recycled, so a reused cell never keeps
        // the drawable of the position it showed before.
        imageView.setImageResource(expressionImgs[position]);
        // The tag carries the same resource id that getItem returns, so code holding only the view
        // can tell which drawable it shows, including the delete cell or a face_nothing pad.
        imageView.setTag(expressionImgs[position]);
        return imageView;
    }
}
