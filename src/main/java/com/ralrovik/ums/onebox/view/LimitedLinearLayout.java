/*
 * After normal measurement, the layout sets its own height to the sum of its children's measured
 * heights and writes that height into its RelativeLayout parameters. A ScrollView child counts as
 * the height of its first child, but only when that child is a MutiEditTextView with exactly one
 * child. If such a view has any other child count, measuring returns early and the parameters keep
 * their old height.
 */
package com.ralrovik.ums.onebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralrovik.ums.utils.LogUtil;

public class LimitedLinearLayout extends LinearLayout {

    private static final String TAG = "LimitedLinearLayout";

    public LimitedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitedLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // A ScrollView whose first child is not a MutiEditTextView adds nothing to the total.
            if (v instanceof ScrollView) {
                View childView = ((ScrollView) v).getChildAt(0);
                if (childView instanceof MutiEditTextView) {
                    //childView获取的是线性布局(包含edittext，添加联系人按钮)，如果存在多个edittext，则立刻退出
                    if (((MutiEditTextView) childView).getChildCount() != 1) {
                        return;
                    }
                    height += childView.getMeasuredHeight();
                }
            } else {
                // Example: a 40-pixel header plus a ScrollView holding a 60-pixel single-field
                // MutiEditTextView gives a height of 100.
                height += getChildAt(i).getMeasuredHeight();
            }
        }
        LogUtil.i(TAG, "设置的滚动条的高度为：" + height);
        // The cast requires the parent to be a RelativeLayout. The parameters are set again on
        // every measure.
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        lParams.height = height;
        this.setLayoutParams(lParams);
    }

}
