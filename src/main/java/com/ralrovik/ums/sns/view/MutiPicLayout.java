/*
 * Arranges one to ten SNS pictures in a fixed mosaic inside an AbsoluteLayout. The constructor
 * fills a jagged table of fractional cells, one row per picture count. setMutiPicSize checks the
 * count and rebuilds the ImageView children from that table only when the count changes. It then
 * hands each child, with its matching SnsImageInfo, to the shared ImageLoader. With several
 * pictures the cells are scaled to an area SnsAdapter.itemwidth wide and two thirds of that high,
 * and each cell is shrunk to leave a small gap; a single picture keeps its own size.
 */
package com.ralrovik.ums.sns.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.sns.adapter.SnsAdapter;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.image.SnsImageInfo;

import java.util.List;

public class MutiPicLayout extends AbsoluteLayout {
    private static final String TAG = "MutiPicLayout";

    public static final int TWO = 2;

    public static final int THREE = 3;

    public static final int FOUR = 4;

    public static final int FIVE = 5;

    public static final int SIX = 6;

    public static final int SEVEN = 7;

    public static final int EIGHT = 8;

    public static final int NINE = 9;

    public static final int TEN = 10;

    /**
     * These are fractions of the picture area used in the position table: halves, fifths, quarters
     * (FLOAT_HEIGHT and FLOAT_HEIGHT_SEVEN) and 0.3, which is the width of each middle column in
     * the ten-picture layout.
     */
    public static final float POINT_FIVE = 1.0f / 2.0f;

    public static final float FLOAT_TWO = 2.0f;

    public static final float FLOAT_POINT_TWO = 1.0f / 5.0f;

    public static final float FLOAT_HEIGHT = 1.0f / 4.0f;

    public static final float FLOAT_POINT_THREE = 0.3f;

    public static final float FLOAT_POINT_FOUR = 2.0f / 5.0f;

    public static final float FLOAT_POINT_SIX = 3.0f / 5.0f;

    public static final float FLOAT_HEIGHT_SEVEN = 3.0f / 4.0f;

    public static final float FLOAT_POINT_EIGHT = 4.0f / 5.0f;

    /**
     * Replaced on each accepted setMutiPicSize call; when it is not null, its scrolling state is
     * passed to the loader with every image.
     */
    private ListViewAddOn listViewAddOn;

    /**
     * Entry i is shown in child i, so the list must hold at least childSize entries or get(i) in
     * showMutiPic throws.
     */
    private List<SnsImageInfo> photoInfo;

    /**
     * The picture count the children were built for; -1 matches no valid size, so the first
     * accepted call always builds them.
     */
    private int childSize = -1;

    /**
     * One dip in pixels. createViews takes it twice off each cell's width and height without
     * shifting x or y, which leaves a gap of two dip to the right of and below every cell.
     */
    private int length = ImageUtil.dip2px(RalroVikDroid.getContext(), 1);

    /**
     * Row n - 1 holds the n cells for n pictures, each giving a fractional x, y, width and height
     * of the area.
     */
    MutiPicLayout.Position[][] position;

    public MutiPicLayout(Context context) {
        this(context, null);
    }

    public MutiPicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // create the position of Muti pics of SNS
        position = new MutiPicLayout.Position[10][];
        // Row i gets i + 1 empty slots, and every slot is filled below; in each row the cells
        // cover the unit square without overlapping.
        for (int i = 0; i < 10; i++) {
            position[i] = new MutiPicLayout.Position[i + 1];
        }
        // size == one
        position[0][0] =
                new MutiPicLayout.Position(0.0f, 0.0f, 1.0f, 1.0f);
        // size == two
        position[1][0] =
                new MutiPicLayout.Position(0.0f, 0.0f, POINT_FIVE, 1.0f);
        position[1][1] =
                new MutiPicLayout.Position(POINT_FIVE, 0.0f, POINT_FIVE, 1.0f);
        // size == three
        position[2][0] =
                new MutiPicLayout.Position(0.0f, 0.0f, POINT_FIVE, POINT_FIVE);
        position[2][1] =
                new MutiPicLayout.Position(0.0f, POINT_FIVE, POINT_FIVE, POINT_FIVE);
        position[2][2] =
                new MutiPicLayout.Position(POINT_FIVE, 0.0f, POINT_FIVE, 1.0f);
        // size == four
        position[3][0] =
                new MutiPicLayout.Position(0.0f, 0.0f, POINT_FIVE, 1.0f / 3.0f);
        // Four pictures: a left column split one third over two thirds, and a right column split
        // two thirds over one third.
        position[3][1] =
                new MutiPicLayout.Position(0.0f, 1.0f / 3.0f, POINT_FIVE, 2.0f / 3.0f);
        position[3][2] =
                new MutiPicLayout.Position(POINT_FIVE, 0.0f, POINT_FIVE, 2.0f / 3.0f);
        position[3][3] =
                new MutiPicLayout.Position(POINT_FIVE, 2.0f / 3.0f, POINT_FIVE, 1.0f / 3.0f);
        // size == five
        position[4][0] =
                new MutiPicLayout.Position(0.0f, 0.0f, POINT_FIVE, POINT_FIVE);
        // Five pictures: two halves across the top and three thirds across the bottom.
        position[4][1] =
                new MutiPicLayout.Position(POINT_FIVE, 0.0f, POINT_FIVE, POINT_FIVE);
        position[4][2] =
                new MutiPicLayout.Position(0.0f, POINT_FIVE, 1.0f / 3.0f, POINT_FIVE);
        position[4][3] =
                new MutiPicLayout.Position(1.0f / 3.0f, POINT_FIVE, 1.0f / 3.0f,
                        POINT_FIVE);
        position[4][4] =
                new MutiPicLayout.Position(2.0f / 3.0f, POINT_FIVE, 1.0f / 3.0f,
                        POINT_FIVE);
        // size == six
        position[5][0] =
                new MutiPicLayout.Position(0.0f, 0.0f, 1.0f / 3.0f, POINT_FIVE);
        // Six pictures: a grid of three columns by two rows, filled row by row.
        position[5][1] =
                new MutiPicLayout.Position(1.0f / 3.0f, 0.0f, 1.0f / 3.0f,
                        POINT_FIVE);
        position[5][2] =
                new MutiPicLayout.Position(2.0f / 3.0f, 0.0f, 1.0f / 3.0f, POINT_FIVE);
        position[5][3] =
                new MutiPicLayout.Position(0.0f, POINT_FIVE, 1.0f / 3.0f, POINT_FIVE);
        position[5][4] =
                new MutiPicLayout.Position(1.0f / 3.0f, POINT_FIVE, 1.0f / 3.0f,
                        POINT_FIVE);
        position[5][5] =
                new MutiPicLayout.Position(2.0f / 3.0f, POINT_FIVE, 1.0f / 3.0f,
                        POINT_FIVE);
        // size == seven
        position[6][0] =
                new MutiPicLayout.Position(0.0f, 0.0f, 1.0f / 3.0f, POINT_FIVE);
        // Seven pictures: two outer columns of two halves each, around a middle column of three
        // thirds.
        position[6][1] =
                new MutiPicLayout.Position(0.0f, POINT_FIVE, 1.0f / 3.0f, POINT_FIVE);
        position[6][2] =
                new MutiPicLayout.Position(1.0f / 3.0f, 0.0f, 1.0f / 3.0f, 1.0f / 3.0f);
        position[6][3] =
                new MutiPicLayout.Position(1.0f / 3.0f, 1.0f / 3.0f, 1.0f / 3.0f,
                        1.0f / 3.0f);
        position[6][4] =
                new MutiPicLayout.Position(1.0f / 3.0f, 0.6666666666666666f, 1.0f / 3.0f,
                        1.0f / 3.0f);

        position[6][5] =
                new MutiPicLayout.Position(0.6666666666666666f, 0.0f, 1.0f / 3.0f,
                        POINT_FIVE);
        position[6][6] =
                new MutiPicLayout.Position(0.6666666666666666f, POINT_FIVE, 1.0f / 3.0f,
                        POINT_FIVE);
        // size == eight
        position[7][0] =
                new MutiPicLayout.Position(0.0f, 0.0f, FLOAT_POINT_TWO, POINT_FIVE);
        // Eight pictures: a fifth-wide left column of two cells and a two-fifths middle column of
        // three cells. The right part has one wide cell on top and two fifth-wide cells below.
        position[7][1] =
                new MutiPicLayout.Position(0.0f, POINT_FIVE, FLOAT_POINT_TWO, POINT_FIVE);
        position[7][2] =
                new MutiPicLayout.Position(FLOAT_POINT_TWO, 0.0f, FLOAT_POINT_FOUR, 1.0f / 3.0f);
        position[7][3] =
                new MutiPicLayout.Position(FLOAT_POINT_TWO, 1.0f / 3.0f, FLOAT_POINT_FOUR,
                        1.0f / 3.0f);
        position[7][4] =
                new MutiPicLayout.Position(FLOAT_POINT_TWO, 0.6666666666666666f, FLOAT_POINT_FOUR,
                        1.0f / 3.0f);

        position[7][5] =
                new MutiPicLayout.Position(FLOAT_POINT_SIX, 0.0f, FLOAT_POINT_FOUR,
                        POINT_FIVE);
        position[7][6] =
                new MutiPicLayout.Position(FLOAT_POINT_SIX, POINT_FIVE, FLOAT_POINT_TWO, POINT_FIVE);
        position[7][7] =
                new MutiPicLayout.Position(FLOAT_POINT_EIGHT, POINT_FIVE, FLOAT_POINT_TWO,
                        POINT_FIVE);
        // size == nine
        position[8][0] =
                new MutiPicLayout.Position(0.0f, 0.0f, 1.0f / 3.0f, 1.0f / 3.0f);
        // Nine pictures: a three-by-three grid, filled column by column from top to bottom.
        position[8][1] =
                new MutiPicLayout.Position(0.0f, 1.0f / 3.0f, 1.0f / 3.0f,
                        1.0f / 3.0f);
        position[8][2] =
                new MutiPicLayout.Position(0.0f, 0.6666666666666666f, 1.0f / 3.0f,
                        1.0f / 3.0f);

        position[8][3] =
                new MutiPicLayout.Position(1.0f / 3.0f, 0.0f, 1.0f / 3.0f, 1.0f / 3.0f);
        position[8][4] =
                new MutiPicLayout.Position(1.0f / 3.0f, 1.0f / 3.0f, 1.0f / 3.0f,
                        1.0f / 3.0f);
        position[8][5] =
                new MutiPicLayout.Position(1.0f / 3.0f, 0.6666666666666666f, 1.0f / 3.0f,
                        1.0f / 3.0f);

        position[8][6] =
                new MutiPicLayout.Position(0.6666666666666666f, 0.0f, 1.0f / 3.0f,
                        1.0f / 3.0f);
        position[8][7] =
                new MutiPicLayout.Position(0.6666666666666666f, 1.0f / 3.0f, 1.0f / 3.0f,
                        1.0f / 3.0f);
        position[8][8] =
                new MutiPicLayout.Position(0.6666666666666666f, 0.6666666666666666f, 1.0f / 3.0f,
                        1.0f / 3.0f);
        // size == ten
        position[9][0] =
                new MutiPicLayout.Position(0.0f, 0.0f, FLOAT_POINT_TWO, POINT_FIVE);
        // Ten pictures: fifth-wide outer columns of two halves each, and two middle columns 0.3
        // wide, each split into a quarter, a half and a quarter of the height.
        position[9][1] =
                new MutiPicLayout.Position(0.0f, POINT_FIVE, FLOAT_POINT_TWO, POINT_FIVE);

        position[9][2] =
                new MutiPicLayout.Position(FLOAT_POINT_TWO, 0.0f, FLOAT_POINT_THREE, FLOAT_HEIGHT);
        position[9][3] =
                new MutiPicLayout.Position(FLOAT_POINT_TWO, FLOAT_HEIGHT, FLOAT_POINT_THREE,
                        POINT_FIVE);
        position[9][4] =
                new MutiPicLayout.Position(FLOAT_POINT_TWO, FLOAT_HEIGHT_SEVEN, FLOAT_POINT_THREE,
                        FLOAT_HEIGHT);

        position[9][5] =
                new MutiPicLayout.Position(POINT_FIVE, 0.0f, FLOAT_POINT_THREE, FLOAT_HEIGHT);
        position[9][6] =
                new MutiPicLayout.Position(POINT_FIVE, FLOAT_HEIGHT, FLOAT_POINT_THREE, POINT_FIVE);
        position[9][7] =
                new MutiPicLayout.Position(POINT_FIVE, FLOAT_HEIGHT_SEVEN, FLOAT_POINT_THREE,
                        FLOAT_HEIGHT);

        position[9][8] =
                new MutiPicLayout.Position(FLOAT_POINT_EIGHT, 0.0f, FLOAT_POINT_TWO, POINT_FIVE);
        position[9][9] =
                new MutiPicLayout.Position(FLOAT_POINT_EIGHT, POINT_FIVE, FLOAT_POINT_TWO,
                        POINT_FIVE);
    }

    /**
     * @param size number of pictures to show, from 1 to 10; other values are ignored
     * @param photoInfoList SnsImageInfo List
     * @param listviewAddon when scroll the list ,must stop loading image at sometime,if null ,if will
     *            always load  image
     */
    public void setMutiPicSize(int size, List<SnsImageInfo> photoInfoList,
            ListViewAddOn listviewAddon) {
        // photoInfoList is dereferenced here, before any check, so it must not be null.
        LogUtil.i(TAG, "size :" + size + " photoInfo : " + photoInfoList.size());
        // An out-of-range size returns before anything is stored, so the pictures already shown
        // stay as they were.
        if (size < 1 || size > TEN) {
            return;
        }
        this.photoInfo = photoInfoList;
        this.listViewAddOn = listviewAddon;
        // Children are rebuilt only when the count changes, so a reused layout keeps its
        // ImageViews and showMutiPic only replaces their images.
        if (childSize != size) {
            childSize = size;
            // The old children are removed before new ones are added, because showMutiPic reads
            // children by index 0 to childSize - 1.
            this.removeAllViews();
            createViews();
        }
        showMutiPic();
    }

    /**
     * Same as the three-argument form, but listViewAddOn becomes null, so images are loaded
     * without a scrolling flag.
     */
    public void setMutiPicSize(int size, List<SnsImageInfo> photoInfoList) {
        setMutiPicSize(size, photoInfoList, null);
    }

    private void createViews() {
        // a single picture keeps its own size
        if (this.childSize == 1) {
            ImageView v = new ImageView(this.getContext());
            // WRAP_CONTENT at 0,0 lets the loaded image set the size; unlike the mosaic cells,
            // this view gets no scale type and no default background.
            LayoutParams layoutParams = new LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                    AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
            v.setLayoutParams(layoutParams);
            this.addView(v);
        } else {
            // several pictures share an area of item width by two thirds of it
            int parentWidth = SnsAdapter.itemwidth;
            int parentHeight = (int) (parentWidth * (2.0f / 3.0f));

            for (int i = 0; i < childSize; i++) {

                // For example, with itemwidth 600, parentHeight 400 and length 2, the right cell
                // of two pictures gets width 300 - 4 = 296 and height 400 - 4 = 396, placed at x
                // 300, y 0.
                int width = (int) (parentWidth * position[childSize - 1][i].width) - length * 2;
                int height = (int) (parentHeight * position[childSize - 1][i].height) - length
                        * 2;
                int x = (int) (parentWidth * position[childSize - 1][i].x);
                int y = (int) (parentHeight * position[childSize - 1][i].y);

                ImageView v = new ImageView(this.getContext());
                // CENTER_CROP fills the fixed cell whatever the photo's shape, cropping what
                // spills over.
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Default background
                v.setBackgroundResource(R.drawable.sns_img_default_muti);

                // AbsoluteLayout places the child with its top-left corner at pixel x, y of this
                // layout.
                LayoutParams layoutParams = new LayoutParams(width, height, x, y);

                v.setLayoutParams(layoutParams);
                this.addView(v);
            }
        }
    }

    private void showMutiPic() {
        // With no list set, nothing is loaded and the children keep their previous images or
        // default backgrounds.
        if (photoInfo != null) {
            for (int i = 0; i < childSize; i++) {
                ImageView v = (ImageView) this.getChildAt(i);
                // Clears any click listener left on the child from an earlier binding.
                v.setOnClickListener(null);
                if (listViewAddOn != null) {
                    // isSlipping is read once for each child as it is bound, so the loader gets
                    // the list's scrolling state at that moment.
                    ImageLoader.getInstance().displayImage(v, photoInfo.get(i),
                            listViewAddOn.isSlipping());
                } else {
                    ImageLoader.getInstance().displayImage(v, photoInfo.get(i));
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * One fractional cell of the picture area: x and y give the top-left corner, and width and
     * height the extent, each as a part of the area's width or height.
     */
    class Position {
        float x = 0.0f;

        float y = 0.0f;

        float width = 0.0f;

        float height = 0.0f;

        public Position(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
