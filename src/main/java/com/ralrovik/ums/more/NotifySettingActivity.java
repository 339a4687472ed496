/*
 * Edits two notification settings, showing notifications and showing message previews, each held
 * in SettingConfig. initData copies the stored values into the two checkboxes after initView has
 * found them. The whole row and its checkbox both route to onClick, and every toggle is written to
 * SettingConfig immediately, so there is no separate save step and leaving via the back button
 * only finishes.
 */
package com.ralrovik.ums.more;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;

public class NotifySettingActivity extends BaseActivity implements OnClickListener
{
	private Button mBackButton;
	private RelativeLayout mNotifyLayout;
	private RelativeLayout mPreviewLayout;
	private CheckBox mNotifyCheckBox;
	private CheckBox mPreviewCheckBox;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notify_setting_layout);
		
		initView();
		initData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Calls the inherited stopTiming for the MessageNotification label each time the screen
		// comes to the front.
		stopTiming("MessageNotification");
	}

	/**
	 * The right title button is hidden, not removed, so the title bar layout keeps its spacing.
	 */
	public void initView() 
	{
		((TextView)findViewById(R.id.title_txt)).setText(R.string.Notification);
		((Button)findViewById(R.id.title_right_btn)).setVisibility(View.INVISIBLE);
		((Button)findViewById(R.id.title_left_btn)).setVisibility(View.VISIBLE);
		mNotifyLayout = (RelativeLayout)findViewById(R.id.NotifyLayout);
		mPreviewLayout = (RelativeLayout)findViewById(R.id.PreviewLayout);
		mNotifyLayout.setOnClickListener(this);
		mPreviewLayout.setOnClickListener(this);
		mNotifyCheckBox = (CheckBox)findViewById(R.id.NotifyCheck);
		mPreviewCheckBox = (CheckBox)findViewById(R.id.PreviewCheck);
		mNotifyCheckBox.setOnClickListener(this);
		mPreviewCheckBox.setOnClickListener(this);
		
		mBackButton = (Button)findViewById(R.id.title_left_btn);
		mBackButton.setOnClickListener(this);
	}
	
	public void initData() 
	{
		// Must run after initView, since the checkbox fields are null until then.
		mNotifyCheckBox.setChecked(SettingConfig.getInstance().getShowNotify());
		mPreviewCheckBox.setChecked(SettingConfig.getInstance().getShowPreview());
	}

	@Override
	protected void startGA()
	{
		GAHelper.getInstance().activityStart(this);
	}

	@Override
	protected void stopGA()
	{
		GAHelper.getInstance().activityStop(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.title_left_btn:
			NotifySettingActivity.this.finish();
			break;
		// A tap on the row does not change the checkbox, so the box is flipped here and then its
		// new state saved; e.g. checked becomes unchecked and false is stored.
		case R.id.NotifyLayout:
			mNotifyCheckBox.setChecked(!mNotifyCheckBox.isChecked());
			SettingConfig.getInstance().setShowNotify(mNotifyCheckBox.isChecked());
			break;
		// A CheckBox has already flipped itself before its click listener runs, so only its
		// current state is saved; flipping it here would undo the tap.
		case R.id.NotifyCheck:
			SettingConfig.getInstance().setShowNotify(mNotifyCheckBox.isChecked());
			break;
		case R.id.PreviewLayout:
			mPreviewCheckBox.setChecked(!mPreviewCheckBox.isChecked());
			SettingConfig.getInstance().setShowPreview(mPreviewCheckBox.isChecked());
			break;
		case R.id.PreviewCheck:
			SettingConfig.getInstance().setShowPreview(mPreviewCheckBox.isChecked());
			break;
		default:
			break;
		}
	}

}
