/*
 * Lists the bound third-party services that still have friends not linked to any contact, with the
 * unlinked count for each, so the user can pick one and link its friends to the contact given by
 * "contactId". A background thread builds a ThirdServiceBean holding display names with counts,
 * icons and service type keys, and posts it to mHandler. The handler stores the bean in thirdBean
 * and rebuilds the rows. Tapping a row opens ChooseSpecialSNSContactActivity for that service. On
 * a successful link the list is rebuilt and a link_ok result is set for the caller.
 */
package com.ralrovik.ums.contact.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.setting.model.ListItemEntity;
import com.ralrovik.ums.sns.model.ThirdServiceBean;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.CreateListItem;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 连接现有联系人，选择对应的帐号
 */
public class LinkFlowChooseServTypeActivity extends BaseActivity implements OnClickListener{
	private String mConactId;
	private LinearLayout thirdServiceLay;
	private List<ListItemEntity> thirdServiceEntity;
	private ThirdServiceBean thirdBean;
	/**
	 * Message code posted by the background builder and handled in mHandler.
	 */
	private static final int REFRESH_SERVICE_LIST = 1;
	private static final int REQUESR_CODE = 20;
	private Button titleLeftBtn;
	private TextView titleTxt;
	private Intent intent;

	/**
	 * Rows whose tag is a String are treated as service type keys and opened; taps on any other
	 * view are ignored.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getTag() != null && view.getTag() instanceof String) {
				startAccountInfoActivity((String) view.getTag());
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.linkflow_chose_type_lay);
		// Null if the extra is absent; it is passed on unchanged to the link query and to the next
		// screen.
		mConactId=getIntent().getStringExtra("contactId");
		intent=new Intent();
		initViews();
		initThirdServiceBean();
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopTiming("LinkedThird-partfriends");
	}
	/*在后台统计已绑定且尚有未连接好友的服务，然后刷新列表*/
	private void initThirdServiceBean(){
		// Runs on a plain thread. A new bean is built on every run and handed over in the handler
		// message, so thirdBean is replaced and the views are touched only on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// linkedMap's values are the service types already linked to this contact. A
				// service is listed only when it is bound, is not yet linked here, and has at
				// least one unlinked friend.
				ThirdServiceBean bean = new ThirdServiceBean();
				HashMap<String, String> linkedMap=ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext()).queryServiceTypeByContactId(mConactId);
				List<String> nameList = new ArrayList<String>();
				Map<String, Integer> imgMap = new HashMap<String, Integer>();
				Map<String, Object> hash = new HashMap<String, Object>();
				ArrayList<String> total=new ArrayList<String>();
				total.addAll(SNSManager.IM_LIST);
				total.addAll(SNSManager.SNS_LIST);
				// The feed entry and both facebook keys are dropped, then plain "facebook" is put
				// back at index 2 so it is checked third. add(2, ...) needs at least two entries
				// left or it throws IndexOutOfBoundsException. Each remove(Object) drops only the
				// first match.
				if(total.contains("my_feeds")){
					total.remove("my_feeds");
				}
				if(total.contains("facebook.im")){
					total.remove("facebook.im");
				}
				if(total.contains("facebook")){
					total.remove("facebook");
				}
				total.add(2,"facebook");
				int size=total.size();
				for(int i=0;i<size;i++){
					String item=total.get(i);
					if(SNSManager.getInstence().checkIsBingSNS(item)){
						if(!linkedMap.containsValue(item)){//未连接到联系人的
							int noLinkCount=0;
							// Twitter friends are counted by a dedicated query; every other type
							// uses the per-type unlinked count.
							if("twitter".equals(item)){
								noLinkCount=ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryTwitterFriendCountOfUnLinkContactbyServiceType(false);
							}else{
								noLinkCount=ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryFriendOfUnLinkContactCountbyServiceType(item);
							}
							if(noLinkCount>0){
								String serviceName = SnsStatusUtils.getThirdServiceTitle(item, LinkFlowChooseServTypeActivity.this);
								// The shown label is the title plus the count in parentheses: a
								// title "Foo" with 3 unlinked friends gives "Foo(3)". imgMap and
								// hash are keyed by the bare title, so showAllUnlinkService can
								// split the label back.
								nameList.add(serviceName +  "(" + noLinkCount + ")");
								// Three types get fixed icons; all the rest take theirs from
								// SNS_DRAWABLE_MAP.
								if("odnoklassniki.im".equals(item)){
									imgMap.put(serviceName, R.drawable.odim48);
								}else if("vkontakte.im".equals(item)){
									imgMap.put(serviceName, R.drawable.bim48);
								}else if("facebook".equals(item)){
									imgMap.put(serviceName,R.drawable.ico_facebook48);
								}else{
									imgMap.put(serviceName, SNSManager.SNS_DRAWABLE_MAP.get(item));
								}
								hash.put(serviceName, item);
							}
							
						}
					}
				}
				bean.setLinkedSNS(imgMap);
				bean.setLinkedSNSName(nameList);
				bean.setAttachedInfo(hash);
				mHandler.obtainMessage(REFRESH_SERVICE_LIST, bean).sendToTarget();
			}
		}).start();
		 

	}
	@Override
	protected void startGA() {
		
		GAHelper.getInstance().activityStart(this);
		
	}
	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);
		
	}
	/**
	 * Always clears the rows first and hides the container when the bean is missing or empty, so a
	 * rebuild after a link drops services whose count reached zero.
	 */
	private void showAllUnlinkService() {
		thirdServiceLay.removeAllViews();
		if (thirdBean == null || thirdBean.getLinkedSNSName() == null
				|| thirdBean.getLinkedSNSName().size() <= 0) {
			thirdServiceLay.setVisibility(View.GONE);
		} else {
			thirdServiceLay.setVisibility(View.VISIBLE);
			thirdServiceEntity = new ArrayList<ListItemEntity>();
			for (int i = 0; i < thirdBean.getLinkedSNSName().size(); i++) {
				String item=thirdBean.getLinkedSNSName().get(i);
				String serviceName=item;
				// Cuts at the last "(": for "Foo(3)" serviceName is "Foo" and count becomes "(3)",
				// with the parentheses kept. A label without "(" keeps the whole text as the name
				// and an empty count.
				if(item.lastIndexOf("(")!=-1){
					serviceName=item.substring(0,item.lastIndexOf("("));
				}
				// The icon value is unboxed to int, so every listed name needs a non-null entry in
				// the icon map.
				int leftImg=thirdBean.getLinkedSNS().get(serviceName);
				String count=item.replace(serviceName, "");
				// The service type key stored in hash under this bare title, carried by the row
				// entity.
				Object attachedInfo=thirdBean.getAttachedInfo().get(serviceName);
				ListItemEntity entity=new ListItemEntity(serviceName, leftImg, R.drawable.rcs_nextpage, "", attachedInfo);
				entity.setUnlinkCount(count);
				thirdServiceEntity.add(entity);
			}
			CreateListItem.setAdapter(LinkFlowChooseServTypeActivity.this, R.layout.list_select_item_link,
					thirdServiceLay, thirdServiceEntity, onclick,true);
		}
	}
	/**
	 * 初始化view
	 */
	private void initViews() {
		titleLeftBtn=(Button) this.findViewById(R.id.title_left_btn);
		titleTxt=(TextView) this.findViewById(R.id.title_txt);
		titleTxt.setText(R.string.add_service_title);
		titleTxt.setVisibility(View.VISIBLE);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleLeftBtn.setOnClickListener(this);
		thirdServiceLay = (LinearLayout) this.findViewById(R.id.third_service_lay);
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_SERVICE_LIST:
				thirdBean = (ThirdServiceBean) msg.obj;
				showAllUnlinkService();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * 跳转至所选服务的联系人选择页面
	 * @param serviceType
	 */
	private void startAccountInfoActivity(String serviceType) {
		intent = new Intent(LinkFlowChooseServTypeActivity.this,
				ChooseSpecialSNSContactActivity.class);
		intent.putExtra("contactId", mConactId);
		intent.putExtra("snsType", serviceType);
		startActivityForResult(intent, REQUESR_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result carrying link_ok = true counts. The list is then rebuilt in the
		// background, and this activity stays open with a result set that its own caller receives
		// once it finishes. Any other result leaves both the list and this activity's result
		// untouched.
		if(RESULT_OK==resultCode){
			if(data != null && data.getBooleanExtra("link_ok",false)){
				initThirdServiceBean();
				Intent it=new Intent();
				it.putExtra("link_ok", true);
				setResult(RESULT_OK, it);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
		
	}
}
