/*
 * Shows the signed-in user's trusted devices in a list and lets the user delete some of them in an
 * edit mode. On creation it binds a TrustedDevicesAdapter to the list, shows a progress bar and
 * asks AASManager for the trusted list, passing itself as the ActionHandlerListener. actionSuccess
 * or actionFailure then hides the progress bar and updates the title buttons. The right title
 * button switches into edit mode and, once devices are picked into delClientInfos, sends their IDs
 * for deletion; the left button cancels edit mode or closes the screen. The list shown after a
 * fetch is clientInfos, which only setClientInfos replaces, and a renamed device comes back
 * through onActivityResult.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.setting.adapter.TrustedDevicesAdapter;
import com.ralrovik.ums.more.setting.model.TrustClientInfo;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.ArrayList;
import java.util.List;

/**
 *  受信任设备主界面
 */
public class TrustedDevicesActivity extends BaseActivity 
	implements OnClickListener , ActionHandlerListener{
	/**
	 * Log tag for the messages written in the success and failure callbacks.
	 */
	private static final String TAG = "TrustedDevicesActivity";
	
	/**
	 * Set to this in onCreate before initData runs, which passes it as the Context for the adapter
	 * and the progress bar.
	 */
	private Activity instance;
	
	// 标题左右按钮
	private Button titleLeftBtn;
	/**
	 * Public, like delClientInfos, so it can be reached from outside this activity; in edit mode
	 * it starts disabled.
	 */
	public Button titleRightBtn;

	// 编辑状态下 要删除的设备信息
	public List<TrustClientInfo> delClientInfos = new ArrayList<TrustClientInfo>();
	
	// 设备列表
	private ListView lvDevice;
	/**
	 * Its edit status decides whether rows show selection boxes, and its getObjs list is the one
	 * that deletions and renames change.
	 */
	private TrustedDevicesAdapter devicesAdapter;
	
	// 受信任的设备列表
	private List<TrustClientInfo> clientInfos = new ArrayList<TrustClientInfo>();
	
	// 是否是编辑操作
	private Boolean isEditStatus = false;
	
	/**
	 * Views are found first, then the adapter and request are set up, then listeners are attached,
	 * because initData and initAction use the fields that initView sets.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_trusted_devices);
		instance = this;
		
		this.initView();
		this.initData();
		this.initAction();
	}
	@Override
	protected void onResume(){
		super.onResume();
		stopTiming("TrustedDevices");
	}
	/**
	 * UI初始化
	 */
	private void initView(){
		titleLeftBtn = (Button)findViewById(R.id.title_left_btn);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleRightBtn = (Button)findViewById(R.id.title_right_btn);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setText(getString(R.string.edit));
		// 设备列表
		lvDevice = (ListView)findViewById(R.id.lv_device);
	}
	
	/**
	 * 数据初始化
	 */
	private void initData(){
		((TextView)findViewById(R.id.title_txt)).setText(R.string.trusted_devices);
		// 设备列表适配器初始化
		devicesAdapter = new TrustedDevicesAdapter(instance);
		lvDevice.setAdapter(devicesAdapter);
		devicesAdapter.setObjs(clientInfos);
		devicesAdapter.notifyDataSetChanged();
		// 请求数据
		showProbar(instance);
		// The reply is handled in actionSuccess or actionFailure under GET_TRUSTED_DEVICES, which
		// dismiss the progress bar shown above; until then the list is empty.
		AASManager.getInstence().getTrustedList(this , 
				ActionTypes.GET_TRUSTED_DEVICES, AASManager.getInstence().getUserInfo().getUserAccount());
	}
	
	private void initAction(){
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		int vid = v.getId();
		// The left button works as Cancel in edit mode and restores the normal title buttons;
		// outside edit mode it closes the activity.
		if(titleLeftBtn.getId() == vid){
			// 如果是编辑状态，则点击返回，则直接返回普通状态，否则退出界面
			if(isEditStatus){
				// 修改编辑状态到普通状态
				isEditStatus = false;
				titleRightBtn.setText(getString(R.string.edit));
				// Re-enabled here because entering edit mode disabled it.
				titleRightBtn.setEnabled(true);
				titleRightBtn.setBackgroundResource(R.drawable.button_white);
				
				devicesAdapter.setEditStatus(isEditStatus);
				devicesAdapter.notifyDataSetChanged();
				
				titleLeftBtn.setText(R.string.back);
				titleLeftBtn.setBackgroundResource(R.drawable.back_button_selector);
			}else{
				// 退出
				finish();
			}
		}else if(titleRightBtn.getId() == vid){
			// 如果当前是编辑状态下，则点击删除
			if(isEditStatus){
				// Device IDs are joined with "@" and split back into an array: for IDs a and b the
				// string is "a@b@", and split drops the trailing empty piece, giving {a, b}.
				String ids = "";
				if(delClientInfos != null && delClientInfos.size() > 0){
					for (TrustClientInfo info : delClientInfos) {
						ids += info.getDeviceId() + "@";
					}
					String[] delIds = ids.split("@");
					// 发送到服务器删除
					showProbar(instance);
					// Edit mode is left only when actionSuccess reports DELETE_TRUSTED_DEVICES; on
					// failure the screen stays in edit mode with the same selection.
					AASManager.getInstence().deleteTrustedList(
							this , ActionHandlerListener.ActionTypes.DELETE_TRUSTED_DEVICES ,
							AASManager.getInstence().getUserInfo().getUserAccount() , delIds);
				}else{
					// 修改编辑状态到普通状态
					isEditStatus = false;
					// Pressing Delete with nothing selected just returns to normal mode and sends
					// no request.
					titleRightBtn.setText(getString(R.string.edit));
					devicesAdapter.setEditStatus(isEditStatus);
					devicesAdapter.notifyDataSetChanged();
					
					titleLeftBtn.setText(R.string.back);
					titleLeftBtn.setBackgroundResource(R.drawable.back_button_selector);
					return;
				}
			}else{
				// 修改为编辑状态， 显示多选框， 解除返回键，显示取消，删除键变灰
				if(clientInfos != null && clientInfos.size() > 0){
					// Edit mode is entered only when at least one device is listed; with an empty
					// list the click does nothing. Each time, a fresh selection list is created
					// below.
					isEditStatus = true;
					titleRightBtn.setText(getString(R.string.delete));
					titleRightBtn.setEnabled(false);
					
					devicesAdapter.setEditStatus(isEditStatus);
					devicesAdapter.notifyDataSetChanged();
					
					// 初始化要删除的设备数据
					delClientInfos = new ArrayList<TrustClientInfo>();
					
					titleLeftBtn.setText(R.string.cancel);
					titleLeftBtn.setBackgroundResource(R.drawable.button_white);
				}
			}
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode , int resultCode , Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 returns a renamed device: the clientInfo extra carries the new name and
		// the index extra the row to update in the adapter's list.
		case 0:
			if(resultCode == RESULT_OK){
				if(data != null){
					TrustClientInfo clientInfo = (TrustClientInfo) data.getSerializableExtra("clientInfo");
					
					List<TrustClientInfo> trustClientInfos = ((TrustedDevicesAdapter)lvDevice.getAdapter()).getObjs();
					int index = data.getIntExtra("index", -1);
					// Only the name is copied onto the existing entry, so the row keeps its other
					// fields and its position.
					trustClientInfos.get(index).setDeviceName(clientInfo.getDeviceName());
					devicesAdapter.notifyDataSetChanged();
				}
			}
			break;

		default:
			break;
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.ralrovik.ums.base.BaseActivity#startGA()
	 */
	@Override
	protected void startGA() {
		// Reports this screen's start to GAHelper; stopGA below reports its stop.
		GAHelper.getInstance().activityStart(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrovik.ums.base.BaseActivity#stopGA()
	 */
	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);
	}
	// -----------------------------------------------
	@Override
	public void actionSuccess(ActionTypes action, String result) {
		dismissProbar();
		LogUtil.i(TAG, "action sucess " + action.toString());
		
		switch (action) {
		case GET_TRUSTED_DEVICES:
			// An empty or null clientInfos leaves the right button disabled, so edit mode cannot
			// be entered.
			if(clientInfos != null && clientInfos.size() > 0){
				LogUtil.i(TAG ,"clientInfos.size == " + clientInfos.size());
				
				devicesAdapter.setObjs(clientInfos);
				devicesAdapter.notifyDataSetChanged();
				
				titleRightBtn.setEnabled(true);
				titleRightBtn.setBackgroundResource(R.drawable.button_white);
			}else{
				LogUtil.i(TAG ,"clientInfos.size == " + 0);
				
				titleRightBtn.setEnabled(false);
			}
			
			break;
		case DELETE_TRUSTED_DEVICES:
			// 修改编辑状态到普通状态
			isEditStatus = false;
			titleRightBtn.setText(getString(R.string.edit));
			devicesAdapter.setEditStatus(isEditStatus);
			// Removes the selected devices from the adapter's list, then clears the selection so
			// the next edit starts empty.
			devicesAdapter.getObjs().removeAll(delClientInfos);
			devicesAdapter.notifyDataSetChanged();
			delClientInfos.clear();
			
			titleLeftBtn.setText(R.string.back);
			titleLeftBtn.setBackgroundResource(R.drawable.back_button_selector);
			
			// Whether Edit stays usable is decided from clientInfos, not from the adapter's list.
			if(clientInfos != null && clientInfos.size() > 0){
				titleRightBtn.setEnabled(true);
				titleRightBtn.setBackgroundResource(R.drawable.button_white);
			}else{
				titleRightBtn.setEnabled(false);
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,String errorMsg) {
		this.dismissProbar();
		LogUtil.i(TAG, "action failure " + action.toString());
		switch(action){
		case GET_TRUSTED_DEVICES:
			if(errorType!=null){
				// 已知错误只提示对应信息，不再继续处理
				switch(errorType){
				// These known error types show their own message and return at once, so the right
				// button keeps whatever state it had.
				case ERROR_HTTP_DISCONNECT:
					showToast(getString(R.string.please_try_later_or_check_the_network));
					return;
				case ERROR_HTTP_TIMEOUT:
					showToast(getString(R.string.please_try_later_or_check_the_network));
					return;
				case ERROR_UNKNOW:
					showToast(getString(R.string.connect_failed));
					return;
				case ERROR_CERTIFICATE_DATE:
					showToast(getString(R.string.certificate_date_error));
					return;
				default:
					break;
				}
			}
			// 如果不是没有数据提示， 则提示其他错
			if(!("0").equals(errorMsg)){
				// An errorMsg of "0" suppresses this toast; the right button is disabled in either
				// case.
				showToast(getString(R.string.please_try_later_or_check_the_network));
			}
			// 获取失败，则删除键不能用
			titleRightBtn.setEnabled(false);
			
			break;
		case DELETE_TRUSTED_DEVICES:
			// Same early returns as the fetch case; after a failed delete the screen stays in edit
			// mode with the selection kept.
			if(errorType!=null){
				// 已知错误只提示对应信息，不再继续处理
				switch(errorType){
				case ERROR_HTTP_DISCONNECT:
					showToast(getString(R.string.please_try_later_or_check_the_network));
					return;
				case ERROR_HTTP_TIMEOUT:
					showToast(getString(R.string.please_try_later_or_check_the_network));
					return;
				case ERROR_UNKNOW:
					showToast(getString(R.string.connect_failed));
					return;
				case ERROR_CERTIFICATE_DATE:
					showToast(getString(R.string.certificate_date_error));
					return;
				default:
					break;
				}
			}
			// 如果不是没有数据提示， 则提示其他错
			if(!("0").equals(errorMsg)){
				showToast(getString(R.string.delete_failed));
			}
			break;
		default:
			break;
		}
	}
	
	// -----------------------------------------------
	// ---------------逻辑方法--------------------
	public void setClientInfos(List<TrustClientInfo> clientInfos) {
		// Only swaps the list reference; the adapter is refreshed with it in actionSuccess for
		// GET_TRUSTED_DEVICES.
		this.clientInfos = clientInfos;
	}
}
