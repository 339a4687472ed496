/*
 * ListView that adds a search bar as its first header: a text field, a clear button and a cancel
 * button. It exposes those views through getters so the owning screen can wire up the search
 * itself. Only the clear button gets a listener here, and it empties the text field.
 */
package com.ralrovik.ums.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;

public class ExtendedPullToRefeshListview extends ListView {
	private static final String TAG = "ExtendedPullToRefeshListview";

	private Button cancelBtn;
	private ImageButton clearContentImgbtn;
	protected EditText searchContentEdt;
	protected RelativeLayout searchLayout;

	public ExtendedPullToRefeshListview(Context context) {
		super(context);
	}

	/**
	 * Only this constructor, the one used when inflating from XML, adds the search header and its
	 * listener. The other two constructors leave every search field null, so their getters return
	 * null.
	 */
	public ExtendedPullToRefeshListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		addSearchView();
		addListener();
	}

	public ExtendedPullToRefeshListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditText getSearchEdit() {
		return searchContentEdt;
	}

	public Button getCancelBtn() {
		return cancelBtn;
	}

	public ImageButton getClearContentImgbtn() {
		return clearContentImgbtn;
	}

	public RelativeLayout getSearchLayout() {
		return searchLayout;
	}

	protected void addSearchView() {
		// Inflated with RalroVikDroid.getContext() rather than this view's context.
		searchLayout = (RelativeLayout) LinearLayout.inflate(RalroVikDroid.getContext(), R.layout.contact_search_dialog, null);
		searchContentEdt = (EditText) searchLayout.findViewById(R.id.choose_contact_search_content_txt);
		clearContentImgbtn = (ImageButton) searchLayout.findViewById(R.id.choose_contact_clear_content_imgbtn);
		clearContentImgbtn.setVisibility(View.GONE);
		cancelBtn = (Button) searchLayout.findViewById(R.id.cancelBtn);
		this.addHeaderView(searchLayout);
	}

	/**
	 * Must run after addSearchView, because clearContentImgbtn is null until then.
	 */
	protected void addListener() {
		clearContentImgbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchContentEdt.setText("");
			}
		});
	}

	/**
	 * Replaces only the stored reference; the header already added by addSearchView stays in the
	 * list.
	 */
	public void setSearchLayout(RelativeLayout searchLayout) {
		this.searchLayout = searchLayout;
	}

}
