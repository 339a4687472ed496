/*
 * A View that holds a contact card from the vcard_thumb_view layout; setNameView and setHeadView
 * fill its name and head image. The AttributeSet constructor inflates the card. With the
 * one-argument constructor the setters do nothing until initView is called.
 */
package com.ralrovik.ums.onebox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.StringUtil;

public class VcardView extends View implements View.OnClickListener{
	private static final String TAG = "VcardView";

	// card views
	private LinearLayout vcardLay;
	private TextView nameTextView;
	private ImageView headImageView;

	public VcardView(Context context) {
		super(context);
	}

	public VcardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	// --------initView -----------
	public void initView(Context context) {
        // Inflates with the context from RalroVikDroid, not the context argument, which is unused.
        LayoutInflater li=LayoutInflater.from(RalroVikDroid.getContext());
		// With a null root, the inflated LinearLayout is returned without a parent.
		vcardLay = (LinearLayout) li.inflate(
				R.layout.vcard_thumb_view, null);
		nameTextView = (TextView) vcardLay
				.findViewById(R.id.vcard_thumb_name_text);
		headImageView = (ImageView) vcardLay
				.findViewById(R.id.vcard_thumb_head_imgview);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setHeadView(Bitmap bmp) {
		// Calls made before initView are ignored because the image view is still null.
		if (headImageView != null) {
			headImageView.setImageBitmap(bmp);
		} 
	}

	public void setNameView(String name) {
		// A null or empty name is ignored and the current text stays.
		if (nameTextView != null && !StringUtil.isNullOrEmpty(name)) {
			nameTextView.setText(name);
		} 
	}
}
