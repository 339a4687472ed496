/*
 * Shows receivers as single-line buttons, one per ReceiverInfo, that flow left to right and wrap
 * onto new rows. setData or setData1 rebuilds the children together with the inherited deleteList
 * and emailInfoList. addEmailItemView creates each button. onMeasure relies on getParentHeight
 * both to place the buttons and to report the total height.
 */
package com.ralrovik.ums.onebox.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.model.ReceiverInfo;

import java.util.List;
import java.util.Observable;

public class MutiButtonView extends MutiEditTextView {
	
	private static final String TAG = "MutiButtonView";
	/**
	 * Each button gets this listener when it is created, so it must be set before setData; buttons
	 * that already exist keep the listener they had.
	 */
	private OnClickListener mListener;
	@Override
	public void update(Observable observable, Object data) {
	}

	public MutiButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setData(List<ReceiverInfo> emailInfos) {
		// The views and both lists are cleared together so that index i in emailInfoList and
		// deleteList still matches the i-th button; a null or empty list leaves the view empty.
		this.removeAllViews();
		deleteList.clear();
		emailInfoList.clear();
		if (emailInfos == null || emailInfos.isEmpty()) {
			return;
		}

		int size = emailInfos.size();
		for (int i = 0; i < size; i++) {
			addEmailItemView(i, emailInfos.get(i));
		}
	}
	
	public void setData1(ReceiverInfo  emailInfos) {
		this.removeAllViews();
		deleteList.clear();
		emailInfoList.clear();
		if (emailInfos == null) {
			return;
		}

		addEmailItemView(0, emailInfos);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		mListener = l;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightSize;
		// Keeps the width from super.onMeasure and replaces only the height with the wrapped-rows
		// height, which needs that width to be measured first.
		heightSize = getParentHeight();
		setMeasuredDimension(getMeasuredWidth(), heightSize);
	}

	@Override
	protected void addEmailItemView(int position, final ReceiverInfo emailInfo) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		Context context= getContext();
		Button mContentView = new Button(context);
		mContentView.setLayoutParams(lp);
		mContentView.setOnClickListener(mListener);
		mContentView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
		mContentView.setSingleLine(true);	
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
				getResources().getDisplayMetrics());
		mContentView.setPadding(0, 0, (int)size, 0);
		// The tag carries the receiver, so the one shared click listener can tell which button was
		// pressed.
		mContentView.setTag(emailInfo); 
		mContentView.setTextSize(mTextSize);
		mContentView.setTextColor(mTextColor);
		mContentView.setFocusable(true);
		String displayName = emailInfo.getDisplayName();
		if (displayName==null || "".equals(displayName))
		{
			mContentView.setText(emailInfo.getEmailName());
			mContentView.setBackgroundResource(R.drawable.mix_new_bg_bule);
		}
		else
		{
			mContentView.setText(emailInfo.getDisplayName());
			mContentView.setBackgroundResource(R.drawable.email_tobg);
		}
		
		addView(mContentView);
		// Inserting at position needs position to be at most the current list size; setData passes
		// 0, 1, 2 and so on, so these calls act as appends.
		deleteList.add(position, false);
		emailInfoList.add(position, emailInfo);
	}
	@Override
	protected int getParentHeight() {
		int parentHeight = 0;
		int myPaddingLeft = this.getPaddingLeft();
		int myPaddingTop = this.getPaddingTop();
		int myPaddingRight = this.getPaddingRight();
		int myPaddingBottom = this.getPaddingBottom();

		int myChildX = myPaddingLeft;
		int myChildY = myPaddingTop;
		int myChildRight = myPaddingLeft;
		int myChildBottom = 0;
		int columnPadding = 5;
		int width = getMeasuredWidth();

		// Places children with a 5px gap and starts a new row when a child would cross the right
		// padding; a child wider than the inner width is re-measured at exactly that width.
		// Example: width 300, padding 10, children 120 wide and 40 high. The first two sit at x=10
		// and x=135. The third would end at 380, and 380+10>300, so it moves to x=10, y=50+4=54.
		// The result is 94+10=104.
		for (int i = 0; i < getChildCount(); i++) {
			View myChild = getChildAt(i);
			myChild.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int childMeasureWidth = myChild.getMeasuredWidth();

			if (childMeasureWidth >= width - myPaddingLeft - myPaddingRight) {
				myChild.measure(
						MeasureSpec.EXACTLY
								| (width - myPaddingLeft - myPaddingRight),
						MeasureSpec.UNSPECIFIED);
				childMeasureWidth = myChild.getMeasuredWidth();
			}
			int childMeasureHeight = myChild.getMeasuredHeight();
			myChildRight = myChildX + childMeasureWidth;
			myChildBottom = myChildY + childMeasureHeight;
			if (myChildRight + myPaddingRight > this.getMeasuredWidth()) {
				myChildX = myPaddingLeft;
				myChildY = myChildBottom + childMeasureHeight/10;
				myChildRight = myChildX + childMeasureWidth;
				myChildBottom = myChildY + childMeasureHeight;

				myChild.layout(myChildX, myChildY, myChildRight, myChildBottom);
			} else {
				myChild.layout(myChildX, myChildY, myChildRight, myChildBottom);
			}
          
			myChildX += (columnPadding + childMeasureWidth);
		}
		parentHeight = myChildBottom + myPaddingBottom;
		return parentHeight;
	}
	
	public List<ReceiverInfo>  getEmailInfo(){
		return emailInfoList;
	}

}
