/*
 * Builds a small contact card from the vcard_thumb_pop_view layout and fills its name text and
 * head image through setNameView and setHeadView. Only the AttributeSet constructor runs initView;
 * after the one-argument constructor both setters do nothing until initView is called.
 */
package com.ralrovik.ums.onebox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.StringUtil;

public class VcardPopView extends View implements View.OnClickListener {
    private static final String TAG = "VcardPopView";
    //card views
    private LinearLayout vcardPopLay;
    /**
     * Looked up inside the inflated card layout, not inside this view.
     */
    private TextView popNameTv;
    private ImageView popHeadView;


    public VcardPopView(Context context) {
        super(context);
    }

    public VcardPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * init view
     */
    public void initView()
    {
        // With a null root, inflate returns the layout's own root view without attaching it to any
        // parent.
        vcardPopLay = (LinearLayout)LinearLayout.inflate(this.getContext(),
        			R.layout.vcard_thumb_pop_view, null);
        popNameTv = (TextView)vcardPopLay.findViewById(R.id.vcard_thumb_pop_name_text);
        popHeadView	= (ImageView)vcardPopLay.findViewById(R.id.vcard_thumb_pop_head_imgview);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * set the head view for vcard body
     * @param bmp
     */
    public void setHeadView(Bitmap bmp)
    {
    	if(popHeadView != null) {
    		popHeadView.setImageBitmap(bmp);
    	}
    }

    /**
     * set the body view for vcard, this info means contact's name info
     * @param name
     */
    public void setNameView(String name)
    {
    	// A null or empty name leaves the previous text in place.
    	if(popNameTv != null && !StringUtil.isNullOrEmpty(name)) {
    		popNameTv.setText(name);
    	}
    }
}
