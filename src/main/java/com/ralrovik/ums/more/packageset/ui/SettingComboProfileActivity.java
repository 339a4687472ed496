/*
 * Shows the details of one server package and lets the user subscribe to it or unsubscribe from
 * it. The package is chosen by the "viewId" index from the Intent. onCreate binds the views and
 * loads both the user's subscriptions and all server packages from the local databases. It then
 * fills the labels and sets selectPkg by matching service IDs. The button opens a confirmation
 * dialog. Confirming shows a progress dialog and calls PackageViewManager.changeUserPack with this
 * activity as listener. actionSuccess or actionFailure then dismisses the progress dialog, may
 * show a toast, and closes the screen.
 */
package com.ralrovik.ums.more.packageset.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.packageset.logic.PackageViewManager;
import com.ralrovik.ums.more.packageset.model.PackageServiceData;
import com.ralrovik.ums.more.packageset.model.ServOrderation;
import com.ralrovik.ums.onebox.model.SrvPkgInfo;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.ServerPackageDbHelper;
import com.ralrovik.ums.utils.db.UserPackageDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.List;

/**
 * 此界面为用户套餐详情界面
 * 
 */
public class SettingComboProfileActivity extends BaseActivity implements ActionHandlerListener {
	/**
	 * 当前Toast实例
	 */
	private Toast toast;
	/**
	 * 标题文本框
	 */
	private TextView titleTxt;
	/**
	 * 业务名称文本框
	 */
	private TextView serviceNameTxt;
	/***
	 * 业务描述文本框
	 */
	private TextView serviceDescTxt;
	/**
	 * 业务类型文本框
	 */
	private TextView serviceTypeTxt;
	/**
	 * 重复订购文本框
	 */
	private TextView repeatOrderTxt;
	/**
	 * 业务状态文本框
	 */
	private TextView serviceStatusTxt;
	/***
	 * 创建时间文本框
	 */
	private TextView createTimeTxt;
	/**
	 * 业务资费文本框
	 */
	private TextView serviceCostTxt;

	/**
	 * 返回按钮
	 */
	private Button backBtn;
	/**
	 * 选择按钮
	 */
	private Button selectBtn;

	
	/**
	 * 标题背景框
	 */
	private LinearLayout titleBackground;

	/**
	 * 背景框
	 */
	private LinearLayout settingComboProfileBackground;

	/**
	 * 服务套餐的对象
	 */
	private PackageServiceData packageData;
	/**
	 * 服务套餐
	 */
	private SrvPkgInfo srvPkgInfo;

	/**
	 * 默认为未订购
	 */
	private boolean selectPkg = true;
	/**
	 * 服务ID
	 */
	private String currentServiceId;
	/**
	 * 服务view的ID
	 */
	private int viewId;
	/**
	 * 加载对话框
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_combo_profile);
		// The order matters: init fills packageData and viewId, which initData reads, so init must
		// run first.
		init();
		addListener();
		initData();
	}

	/**
	 * 组件初始化
	 */
	private void init() {
		titleTxt = (TextView) findViewById(R.id.title_txt);
		backBtn = (Button) findViewById(R.id.title_left_btn);
		backBtn.setText(this.getResources().getString(R.string.back));
		backBtn.setVisibility(View.VISIBLE);
		titleBackground = (LinearLayout) this.findViewById(R.id.title_linearlayout_bg);
		settingComboProfileBackground = (LinearLayout) this.findViewById(R.id.setting_combo_profile_bg);
		serviceNameTxt = (TextView) this.findViewById(R.id.package_service_name);
		serviceDescTxt = (TextView) this.findViewById(R.id.package_service_desc);
		serviceTypeTxt = (TextView) this.findViewById(R.id.package_service_dype);
		repeatOrderTxt = (TextView) this.findViewById(R.id.package_service_repeat_order);
		serviceStatusTxt = (TextView) this.findViewById(R.id.package_service_status);
		createTimeTxt = (TextView) this.findViewById(R.id.package_service_create_time);
		serviceCostTxt = (TextView) this.findViewById(R.id.package_service_cost);
		selectBtn = (Button) this.findViewById(R.id.package_service_button);
		// viewId is used as a position in the list returned by queryAllServerPackage, so it must
		// be within that list's range.
		viewId = this.getIntent().getExtras().getInt("viewId");
		packageData = new PackageServiceData();
		// Both lists are read once here, and the screen works on this snapshot for its whole life.
		packageData.setServOrderations(UserPackageDbHelper.getInstance().queryAllUserPackage());
		packageData.setSrvPkgInfos(ServerPackageDbHelper.getInstance().queryAllServerPackage());
		srvPkgInfo = packageData.getSrvPkgInfos().get(viewId);
		// One Toast is created with empty text and reused through setText, so a new message
		// replaces the old one instead of stacking.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	/**
	 * 监听事件
	 */
	private void addListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comboDialog();
			}
		});
	}

	private void initData() {
		// This is the same list position as the srvPkgInfo field, so both refer to the same
		// package.
		SrvPkgInfo srvPkgInfo = packageData.getSrvPkgInfos().get(viewId);
		LogUtil.d("log", "info : " + srvPkgInfo.getServiceType() + " : " + srvPkgInfo.getServiceFee() + " ; "
				+ srvPkgInfo.getServiceName());
		titleTxt.setText(srvPkgInfo.getServiceName());
		serviceNameTxt.setText(this.getResources().getString(R.string.affair_name) + srvPkgInfo.getServiceName());
		serviceDescTxt.setText(this.getResources().getString(R.string.affair_desc) + srvPkgInfo.getServiceDesc());
		String affairType = srvPkgInfo.getServiceType();
		// Maps the type code to a label, so "4" is shown as the basic_affair string. Codes other
		// than 1, 4, 5 and 6 are shown as the raw code.
		if (affairType.equals("1")) {
			affairType = this.getResources().getString(R.string.combination_affair);
		} else if (affairType.equals("4")) {
			affairType = this.getResources().getString(R.string.basic_affair);
		} else if (affairType.equals("5")) {
			affairType = this.getResources().getString(R.string.additional_affair);
		} else if (affairType.equals("6")) {
			affairType = this.getResources().getString(R.string.affair_package);
		}
		serviceTypeTxt.setText(this.getResources().getString(R.string.affair_type) + affairType);
		String orderAgain = srvPkgInfo.getCanMultiSub();
		// "0" and "1" become the refuse or allow label; any other value is shown unchanged.
		if (orderAgain.equals("0")) {
			orderAgain = this.getResources().getString(R.string.duplicate_refuse);
		} else if (orderAgain.equals("1")) {
			orderAgain = this.getResources().getString(R.string.duplicate_allow);
		}
		repeatOrderTxt.setText(this.getResources().getString(R.string.order_repetition) + orderAgain);
		String status = srvPkgInfo.getStatus();
		// Only status "1" and "2" get labels; other values are shown raw.
		if (status.equals("1")) {
			status = this.getResources().getString(R.string.enable_affair);
		} else if (status.equals("2")) {
			status = this.getResources().getString(R.string.pause_affair);
		}
		serviceStatusTxt.setText(this.getResources().getString(R.string.affair_state) + status);
		String createTime = srvPkgInfo.getCreateTime();
		createTimeTxt.setText(this.getResources().getString(R.string.create_time) + createTime);
		// The fee is shown as stored, followed by the charge_unit string.
		serviceCostTxt.setText(this.getResources().getString(R.string.affair_price) + srvPkgInfo.getServiceFee()
				+ this.getResources().getString(R.string.charge_unit));

		List<ServOrderation> servOrderations = packageData.getServOrderations();
		List<SrvPkgInfo> srvPkgInfos = packageData.getSrvPkgInfos();
		//默认所有套餐未订购
		String curServiceID = srvPkgInfos.get(viewId).getServiceID();
		currentServiceId = curServiceID;
		// A linear scan that stops at the first subscription with the same service ID. If nothing
		// matches, selectPkg stays true and the button keeps its layout appearance, offering to
		// subscribe.
		for (int i = 0; i < servOrderations.size(); i++) {
			if (curServiceID.equals(servOrderations.get(i).getServiceID())) {
				selectBtn.setBackgroundResource(R.drawable.delete_group_bg);
				selectBtn.setText(R.string.disorder_package);
				// false means the user already has this package. comboDialog and actionSuccess
				// both read this flag to decide between subscribe and unsubscribe.
				selectPkg = false;
				break;
			}
		}
	}

	/**
	 * 点击套餐事件,创建对话框
	 */
	public void comboDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// The dialog wording follows selectPkg: the subscribe text when true, the unsubscribe text
		// when false.
		if (selectPkg) {
			alertDialog.setMessage(this.getResources().getString(R.string.order_package_act) + "  "
					+ srvPkgInfo.getServiceName() + "  " + this.getResources().getString(R.string.package_act));
		} else {
			alertDialog.setMessage(this.getResources().getString(R.string.disorder_package_act) + "  "
					+ srvPkgInfo.getServiceName() + "  " + this.getResources().getString(R.string.package_act));
		}
		alertDialog.setTitle(R.string.update_tip);
		alertDialog.setPositiveButton(this.getResources().getString(R.string.comfirm), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// This must run before changeUserPack, because both callbacks call dismiss on the
				// dialog field and only showDialog creates it.
				showDialog();
				// The second argument is true when the package is currently subscribed.
				// CHANGE_SER_SUB is the action that the callbacks' switch statements handle.
				new PackageViewManager().changeUserPack(srvPkgInfo.getServiceID(), !selectPkg, ActionTypes.CHANGE_SER_SUB,
						SettingComboProfileActivity.this);
			}
		}).setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			// Cancel adds no behaviour; the dialog simply closes and nothing changes.
			public void onClick(DialogInterface dialogValue, int which) {

			}
		});
		alertDialog.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void actionSuccess(ActionTypes action, String message) {
		switch (action) {
			case CHANGE_SER_SUB:
				// The success toast appears only for a subscription; a successful unsubscribe
				// closes the screen silently.
				if (selectPkg) {
					toast.setText(R.string.order_package_succ_tip);
					toast.show();
				}
				dialog.dismiss();
				Intent intent = new Intent();
				// RESULT_OK with an empty Intent tells the calling activity that the subscription
				// changed.
				this.setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String message) {
		switch (action) {
			case CHANGE_SER_SUB:
				// On failure no result is set, so the caller receives the default cancelled
				// result, along with the failure toast.
				dialog.dismiss();
				toast.setText(R.string.refresh_info_to_server_fail);
				toast.show();
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 创建进度条
	 */
	public void showDialog() {
		// The progress dialog is built lazily on first use and reused on later calls.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setMessage(getString(R.string.sns_innter_loading));
			// Cancelling only hides the dialog; the pending request's callbacks still dismiss it
			// and finish the activity.
			dialog.setCancelable(true);
		}
		dialog.show();
	}

}
