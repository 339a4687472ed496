/*
 * A RelativeLayout that reports height changes to a Handler set by setHandler. It sends a
 * HANLDER_SIZE message whose obj says whether the layout grew or shrank.
 */
package com.ralrovik.ums.onebox.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralrovik.ums.utils.LogUtil;

public class SizeChangeRelativeLayout extends RelativeLayout {

	private static final String TAG = "SizeChangeRelativeLayout";
	
	public final static int HANLDER_SIZE = 10;
	
	private Handler mHandler;

	public SizeChangeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		LogUtil.e(TAG, "w:"+w+":h:"+h+":oldw:"+oldw+":oldh:"+oldh);

		// Zero old sizes mean this is the first layout, which is not reported.
		if (oldw != 0 && oldh != 0) {
			if (mHandler != null) {
				Message mes = new Message();
				mes.what = HANLDER_SIZE;
				// Any other case sends -1, including an unchanged height when only the width
				// changed.
				if (h > oldh) {
					mes.obj = 1;
				} else {
					mes.obj = -1;
				}

				mHandler.sendMessage(mes);
			}
		}
	}

}
