/*
 * Shows the contact-assistant settings screen, whose rows open confirmation dialogs for backup,
 * sync and restore against the server, or open the merge and contact-source screens. Confirming a
 * dialog resets shared PisaController flags, starts the matching SyncContactManager operation with
 * this activity as listener, and shows one reused progress dialog. The operation reports back
 * through actionSuccess or actionFailure, which dismiss that dialog and toast a result. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, passes a duplicate-contacts
 * notice through the Handler to a toast, while a badge shows whether AASManager flags duplicates.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.ui.MergeContactActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;

/**
 * setting UI
 */

public class SettingContactActivity extends BaseActivity implements
		View.OnClickListener, ActionHandlerListener {
	/**
	 * Message code sent by DuplicatedContactReceiver and matched in messgeHandler; it only needs
	 * to differ from other codes this handler handles.
	 */
	final private static int HANDLE_MSG_CHECK_DUPLICATED = 1;
	
	private RelativeLayout backLayout, memoryLayout, selectDataLayout;

	private RelativeLayout syncLayout;

	private RelativeLayout recoverLayout,mergeLayout;
    
	private SettingSharedPrefrences prefrences;
	/**
	 * Created once by the first showProgressDialog call and reused for every operation, with only
	 * its message changing.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * One shared toast built on the application context; each result calls setText before show, so
	 * a new result updates the same toast.
	 */
	private Toast toast;
	private ImageView hasAutoContactView;
	private DuplicatedContactReceiver receiver;
     
	/**
	 * Turns the receiver's notice into a long toast; any message code other than
	 * HANDLE_MSG_CHECK_DUPLICATED is ignored.
	 */
	private Handler messgeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_MSG_CHECK_DUPLICATED://still has some duplicated lists
				Toast tst = Toast.makeText(
						SettingContactActivity.this,
						"You have some duplicated contacts!",
						Toast.LENGTH_LONG);
				tst.show();
				break;

			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_contact_layout);
		// Views must be bound before addListener attaches click handlers to them, or those calls
		// would hit null fields.
		initView();
		initData();
		addListener();
		receiver = new DuplicatedContactReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts carrying exactly this action string reach DuplicatedContactReceiver.
		filter.addAction("com.ralrovik.ums.more.setting.ui.settingcontact");
		registerReceiver(receiver, filter);
	}

	private void addListener() {
		backLayout.setOnClickListener(this);
		syncLayout.setOnClickListener(this);
		recoverLayout.setOnClickListener(this);
		memoryLayout.setOnClickListener(this);
		mergeLayout.setOnClickListener(this);
		selectDataLayout.setOnClickListener(this);
		// Creates the progress dialog without showing it; the confirm handlers in tipDialog call
		// progressDialog.isShowing() directly, so this early call keeps that field from being
		// null.
		showProgressDialog("");
	}

	private void initData() {
		prefrences = new SettingSharedPrefrences(this);
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.title_left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		back.setText(R.string.back);
		
		backLayout = (RelativeLayout) findViewById(R.id.setting_backup);
		syncLayout = (RelativeLayout) findViewById(R.id.setting_sync);
		recoverLayout = (RelativeLayout) findViewById(R.id.setting_recover);
		memoryLayout = (RelativeLayout) findViewById(R.id.setting_memory);
		hasAutoContactView = (ImageView) findViewById(R.id.auto_merge_num);
		// Sets the duplicate badge as soon as its view is found; onResume repeats this check every
		// time the screen returns.
		hasAutoContact();
        mergeLayout = (RelativeLayout) findViewById(R.id.setting_mergecontact);
        selectDataLayout = (RelativeLayout) findViewById(R.id.setting_select_source);
        ((TextView) findViewById(R.id.title_txt)).setText(R.string.contacts_assistant);
        ((Button) findViewById(R.id.title_right_btn)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title_txt)).setMaxWidth(500);
        // Starts with empty text because every use replaces the text before showing.
        toast = Toast.makeText(RalroVikDroid.getContext(), "", Toast.LENGTH_SHORT);
	}

	/**
	 * Shows the badge while AASManager's hasDuplicatedContacts flag is true and removes it from
	 * layout (GONE, not just hidden) otherwise.
	 */
	private void hasAutoContact() {
		if(AASManager.getInstence().hasDuplicatedContacts)
			hasAutoContactView.setVisibility(View.VISIBLE);
		else
			hasAutoContactView.setVisibility(View.GONE);
	
	}
	
	@Override
	public void onClick(View view) {
		// Backup, sync and restore only open a confirmation dialog; the work starts in tipDialog's
		// positive button.
		if (view.getId() == R.id.setting_backup) {
			tipDialog(getResources().getString(R.string.backup),
					getResources().getString(R.string.backup_prompt)).show();

		} else if (view.getId() == R.id.setting_sync) {
			tipDialog(getResources().getString(R.string.sync),
					getResources().getString(R.string.sync_prompt)).show();

		} else if (view.getId() == R.id.setting_recover) {
			tipDialog(getResources().getString(R.string.recover),
					getResources().getString(R.string.recover_prompt)).show();
		}
		else if (view.getId() == R.id.title_left_btn) {
			// The title bar's left button, wired in initView, closes this screen.
			finish();
		} else if (view.getId() == R.id.setting_mergecontact) {
			MergeContactActivity.launcherAutoMerge(this);
		} else if (view.getId() == R.id.setting_select_source) {
			ContactSourceActivity.launcher(this);
		}
	}

	/**
	 * alert dialog
	 * 
	 * @param flag
	 *            dialog title, also selects the action on confirm
	 * @param message
	 *            dialog message
	 * @return
	 */
	private Dialog tipDialog(String flag, String message) {
		// The confirm handler finds the action by comparing the dialog title with the localized
		// backup, sync and recover strings, so each title passed in from onClick must be one of
		// those resources or confirming does nothing.
		return new AlertDialog.Builder(this)
				.setTitle(flag)
				.setMessage(message)
				.setPositiveButton(R.string.comfirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (flag.equals(getResources().getString(
										R.string.backup))) {
									// All three branches set the same flags before starting: sync
									// needed, comparison not stopped, analysis off; the success
									// and failure callbacks turn analysis back on.
									SettingIpUtils.getInstance(
											RalroVikDroid.getContext()).setNeedSync(true);
									PisaController.getInstance().setBStopCompare(
											false);
									PisaController.getInstance().setBNeedAnalysis(
											false);
									// Passing this activity makes it the listener that later gets
									// actionSuccess or actionFailure for BACKUP_CONTACT.
									SyncContactManager.getInstence()
											.backupContact(
													SettingContactActivity.this,
													SyncContactManager.SYNC_SERVER_TYPE_CAB);
									// Guards against a second show when an operation's dialog is
									// still up; otherwise only the message is updated.
									if (!progressDialog.isShowing()) {
										showProgressDialog(
												getResources().getString(
														R.string.backup_contact))
												.show();
									}
								} else if (flag.equals(getResources().getString(
										R.string.sync))) {
									SettingIpUtils.getInstance(
											RalroVikDroid.getContext()).setNeedSync(true);
									PisaController.getInstance().setBStopCompare(
											false);
									PisaController.getInstance().setBNeedAnalysis(
											false);
									// Fast sync is reported through the CAB_SYNC action, which
									// actionSuccess handles together with backup.
									SyncContactManager.getInstence()
											.syncContact(
													SettingContactActivity.this,
													SyncContactManager.ALERT_CODE_FAST,
													SyncContactManager.SYNC_SERVER_TYPE_CAB);
									if (!progressDialog.isShowing()) {
										showProgressDialog(
												getResources().getString(
														R.string.sync_contact))
												.show();
									}

								} else if (flag.equals(getResources().getString(
										R.string.recover))) {
									SettingIpUtils.getInstance(
											RalroVikDroid.getContext()).setNeedSync(true);
									PisaController.getInstance().setBStopCompare(
											false);
									PisaController.getInstance().setBNeedAnalysis(
											false);
									SyncContactManager.getInstence()
											.restoreContact(
													SettingContactActivity.this,
													SyncContactManager.SYNC_SERVER_TYPE_CAB);
									if (!progressDialog.isShowing()) {
										showProgressDialog(
												getResources().getString(
														R.string.setting_recover))
												.show();
									}
								}
							}
						})
				.setNegativeButton(R.string.exit_cancel,
						new DialogInterface.OnClickListener() {

							// Cancel only closes the dialog, starting no operation.
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
	}

	/**
	 * show dialog
	 * 
	 * @param message
	 * @return
	 */
	public ProgressDialog showProgressDialog(String message) {
		// Lazily creates the single dialog; later calls reuse it and only reset message, style and
		// key listener, returning it unshown so the caller decides when to show it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(SettingContactActivity.this);
		}
		progressDialog.setMessage(message);
		// Cancelable so Back can close it; DialogOnKeyListener also flags the running session to
		// stop at that moment.
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setOnKeyListener(new DialogOnKeyListener());
		return progressDialog;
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
	
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener{

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// onKey runs for both key down and key up, so checking the cancel flag first makes the
			// log and flag set happen once per session.
			if (keyCode == KeyEvent.KEYCODE_BACK && !PisaController.getInstance().isBIsCancal()) {
				LogUtil.d("SettingContactActivity", " click back key, stop sync session");
				PisaController.getInstance().setBIsCancal(true);
			}
			// Returning false leaves the key unconsumed, so the dialog still handles Back itself
			// and closes.
			return false;
		}
		
	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		switch (action) {
		case CAB_SYNC:
        // CAB_SYNC falls through here, so a finished sync is announced with the backup-success
        // text and count.
        case BACKUP_CONTACT: {
            dismiss();
            // Counts contacts backed up minus those with empty names, clamped at zero: 10
            // successes and 3 empty names give 7, while 2 and 5 give -3, shown as 0.
            int backCount = PisaController.getInstance().getISuccCount()
                    - PisaController.getInstance().getEmptyNameCount();
            if (backCount < 0) {
                backCount = 0;
            }
            String backUpMsg = String.format(getString(R.string.backup_success),
                     backCount);
            toast.setText(backUpMsg);
            toast.show();
            // Clears the cached contact list and turns analysis back on, since the server data has
            // changed.
            PisaController.getInstance().setVContactList(null);
            PisaController.getInstance().setBNeedAnalysis(true);
            NotifyActionManager.getInstence().changeContactAction(5);
            LogUtil.d("SettingActivity", "Sync contact success");
            break;
        }
        case RESTORE_CONTACT: {
            // Restore reports the raw success count, with no empty-name subtraction.
            int restoreCount = PisaController.getInstance().getISuccCount();
            dismiss();
            String restoreMsg = String.format(getString(R.string.restore_success),
                     restoreCount);
            toast.setText(restoreMsg);
            toast.show();
            PisaController.getInstance().setBNeedAnalysis(true);
            PisaController.getInstance().setVContactList(null);
            NotifyActionManager.getInstence().changeContactAction(5);
            LogUtil.d("SettingActivity", "Sync contact success");
            break;
        }
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg) {
		switch (action) {
        case CAB_SYNC:
            dismiss();
            // Sync failure only tells a group failure apart; any other or null error type shows
            // the generic sync failure.
            if (errorType != null && errorType == ErrorTypes.ERROR_SYNC_GROUP_FAILURE) {
                toast.setText(getString(R.string.sync_group_failed));
                toast.show();
            } else {
                toast.setText(getString(R.string.sync_failed));
                toast.show();
            }
            PisaController.getInstance().setBNeedAnalysis(true);
            NotifyActionManager.getInstence().changeContactAction(5);
            LogUtil.d("SettingActivity", "CAB_SYNC failed");
            break;
        case BACKUP_CONTACT:
            dismiss();
            // Backup checks group failure, contact-size limit and lost HTTP connection in that
            // order; null or any other type falls to the generic backup failure text.
            if (errorType != null && errorType == ErrorTypes.ERROR_SYNC_GROUP_FAILURE) {
                toast.setText(getString(R.string.sync_group_failed));
                toast.show();
            } else if (errorType != null && errorType == ErrorTypes.ERROR_CONTACTSIZE_VOER) {
                toast.setText(getString(R.string.contactsize_over));
                toast.show();
            } else if (errorType != null && errorType == ErrorTypes.ERROR_HTTP_DISCONNECT) {
                toast.setText(getString(R.string.please_try_later_or_check_the_network));
                toast.show();
            } else {
                toast.setText(getString(R.string.backup_failed));
                toast.show();
            }
            // Every failure path, like success, re-enables analysis so the state set before
            // starting is undone.
            PisaController.getInstance().setBNeedAnalysis(true);
            NotifyActionManager.getInstence().changeContactAction(5);
            LogUtil.d("SettingActivity", "BACKUP_CONTACT failed");
            break;
        case RESTORE_CONTACT:
            dismiss();
            // Restore distinguishes group failure and lost HTTP connection only; everything else
            // shows the generic restore failure.
            if (errorType != null && errorType == ErrorTypes.ERROR_SYNC_GROUP_FAILURE) {
                toast.setText(getString(R.string.sync_group_failed));
                toast.show();
            } else if (errorType != null && errorType == ErrorTypes.ERROR_HTTP_DISCONNECT) {
                toast.setText(getString(R.string.please_try_later_or_check_the_network));
                toast.show();
            } else {
                toast.setText(getString(R.string.recover_fail));
                toast.show();
            }
            PisaController.getInstance().setBNeedAnalysis(true);
            NotifyActionManager.getInstence().changeContactAction(5);
            LogUtil.d("SettingActivity", "RESTORE_CONTACT failed");
            break;
		}
	}
	
	/**
	 * Safe to call when no operation is running: it does nothing if the dialog was never created
	 * or is already hidden.
	 */
	private void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopTiming("ContactAssistant");
		// Re-reads the duplicate flag so the badge matches it after returning from another screen,
		// such as the merge screen.
		hasAutoContact();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Pairs with registerReceiver in onCreate so the receiver is not left registered after
			// this activity is gone.
			unregisterReceiver(receiver);
		}
		// Dismisses a still-showing progress dialog, since Android reports a leaked window when an
		// activity is destroyed with a dialog still attached.
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	public class DuplicatedContactReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			LogUtil.i("StttingContactActivity", "StttingContactActivity has a message .................");
			// A null intent is ignored; any non-null one with the registered action posts the
			// duplicate notice to the Handler.
			if (intent != null) {
				Message msg = new Message();
				msg.what = HANDLE_MSG_CHECK_DUPLICATED;
				messgeHandler.sendMessage(msg);
			}

		}
	}
}
