/*
 * Lets the user merge several contacts into one by choosing, field by field, which values to keep.
 * A background thread in loadData sorts every source contact's values into fixed field slots and
 * removes duplicates. It also gathers linked third-party friends per service, then flattens
 * everything into one row list plus a selection map keyed by group id and row position. The
 * Handler hands that list to the main thread, where setAdapter builds the rows and the avatar
 * strip. Done runs mergeContact, which turns the selected rows into a new ContactBean, passes it
 * to ContactMergeLogic and returns it as the activity result together with the group index.
 */
package com.ralrovik.ums.contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.adapter.HorizontalAdapter;
import com.ralrovik.ums.contact.adapter.MergeDetailAdapter;
import com.ralrovik.ums.contact.logic.ContactMergeLogic;
import com.ralrovik.ums.contact.model.DetailMergeBean;
import com.ralrovik.ums.contact.model.DetailMergeBean.PhoneType;
import com.ralrovik.ums.contact.model.FriendLinkBean;
import com.ralrovik.ums.contact.model.HandMergeBean;
import com.ralrovik.ums.contact.model.MergeContactBean;
import com.ralrovik.ums.contact.model.MergeContactBean.MergeLineType;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageOnScrollListener;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean.AddressData;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean.ContactMethod;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean.OrganizationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

public class MergeDetailActivity extends BaseActivity implements View.OnClickListener{
	
	
	
	/**
	 * Extra keys: MERGE_DETAIL carries the serializable HandMergeBean in, MERGE_DETAIL_INDEX
	 * carries the group index both in and back out, and MERGE_DETAIL_CONTACT carries the merged
	 * ContactBean back in the result.
	 */
	public static final String MERGE_DETAIL = "merge_detail";
	public static final String MERGE_DETAIL_INDEX = "merge_detail_index";
	public static final String MERGE_DETAIL_CONTACT = "merge_detail_contact";
	
	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	/**
	 * Outer key is a row's group id; the inner map goes from that row's position in the flattened
	 * list to whether it is selected. The same map is passed to MergeDetailAdapter, and
	 * mergeContact reads it back, so positions must match the adapter's item positions.
	 */
	private HashMap<Integer,HashMap<Integer,Boolean>> selectedMap = new HashMap<Integer, HashMap<Integer,Boolean>>();
	/**
	 * Fixed slots by field kind: 0 avatar, 1 name, 2 phone, 3 email, 4 address, 5 note, 6 web
	 * address, 7 gender, 8 birthday, 9 organization; slot 10 is created but never filled.
	 */
	private List<DetailMergeBean> mergeList = new ArrayList<DetailMergeBean>();
	/**
	 * At most ten avatars for the horizontal header strip, copied from slot 0.
	 */
	private List<HeadImageInfo> hDataImg = new ArrayList<HeadImageInfo>();
	/**
	 * Service type to linked friend rows; insertion order fixes the order of the third-party
	 * groups, and sortLinkProfile pre-seeds it so known services appear in a set order.
	 */
	private LinkedHashMap<String,List<MergeContactBean>> thirdFriendData = new LinkedHashMap<String, List<MergeContactBean>>();
	/**
	 * People ids of every non-null source contact in list order, handed to manualMergeContact as
	 * the contacts being merged.
	 */
	private List<String> contactIDsList = new ArrayList<String>();
	private ListView mergeListView;
	private LinearLayout headView;
	private GridView hListView;
	private LinearLayout hLayout;
	private Button backBtn,skipBtn;
	private TextView titleTxt;
	
	/**
	 * Number of slots created in mergeList, which also makes the first third-party group id 11.
	 */
	private static final int LIMITNUM = 11;
	private int groupIndex;
	private HandMergeBean childBean;
	
	private MergeDetailAdapter adapter;
	private HorizontalAdapter hAdapter;
	
	/**
	 * Built while the activity is constructed, so handleMessage runs on the main thread; what 0
	 * means loading finished and what 6 means the merge finished.
	 */
	private Handler messgeHandler = new Handler(){
		/**
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				dismissBaseProgDialog();
				@SuppressWarnings("unchecked")
				List<MergeContactBean> lists = (List<MergeContactBean>) msg.obj;
				// A null or empty row list leaves nothing to choose from, so the screen closes
				// without setting a result.
				if(lists == null || lists.isEmpty()){
					finish();
				}else{
					setAdapter(lists);
				}
				break;
			case 6:
				dismissBaseProgDialog();
				Intent i = new Intent();
				i.putExtra(MERGE_DETAIL_INDEX, groupIndex);
				i.putExtra(MERGE_DETAIL_CONTACT, (ContactBean)msg.obj);
				// Result code 0 carries the original group index, letting the caller tell which
				// merge group this contact replaces.
				setResult(0, i);
				finish();
				break;
			}
		}
		
	};
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content, or the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merge_detail_frame);
		super.onCreate(savedInstanceState);
		initIntent();
		initView();
		setListener();
		loadData();
	}
	
	private void initView(){
		headView = (LinearLayout) LinearLayout.inflate(this, R.layout.merge_head_horizontal, null);
		hListView = (GridView) headView.findViewById(R.id.sns_feeds_lstview);
		hLayout = (LinearLayout) headView.findViewById(R.id.gridview_layout);
		TextView menuTxt = (TextView)headView.findViewById(R.id.merge_menu_title);
		menuTxt.setText(getString(R.string.avatar));
		
		mergeListView = (ListView) this.findViewById(R.id.friend_contacts_listview);
		backBtn = (Button)this.findViewById(R.id.title_left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setText(R.string.cancel);
		backBtn.setBackgroundResource(R.drawable.button_white);
		skipBtn = (Button)this.findViewById(R.id.title_right_btn);
		skipBtn.setVisibility(View.VISIBLE);
		skipBtn.setText(R.string.done);
		titleTxt = (TextView) this.findViewById(R.id.title_txt);
		
		titleTxt.setText(R.string.merge_details);
	}
	
	private void initIntent(){
		//获取合并对象
		childBean = (HandMergeBean)this.getIntent().getSerializableExtra(MERGE_DETAIL);
		//获取合并下标
		groupIndex = this.getIntent().getIntExtra(MERGE_DETAIL_INDEX,-1);
		
		// finish() does not stop onCreate, so the rest of setup still runs; loadData then sees the
		// null bean and posts an empty result, which closes the screen again.
		if(childBean == null)
			finish();
	}
	
	private void setListener(){
		backBtn.setOnClickListener(this);
		skipBtn.setOnClickListener(this);
		// Scrolling feeds listViewAddOn, the same object given to both adapters for their avatar
		// images.
		mergeListView.setOnScrollListener(new ImageOnScrollListener(mergeListView,listViewAddOn));
		
	}
	
	private void loadData(){
		// The dialog cannot be cancelled; only the handler dismisses it, once loading ends.
		showBaseProgDialog().setCancelable(false);
		new Thread(new Runnable(){

			/**
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				if(childBean != null){
					// Holding the bean's lock keeps onDestroy from clearing its data while it is
					// read.
					synchronized (childBean) {
						List<ContactBean> contactBeans = childBean.getDataList();
						if(contactBeans != null ){
							// Every slot is created before reading contacts so each field kind
							// sits at its fixed index no matter which contacts have data.
							for(int i=0;i<LIMITNUM;i++){
								DetailMergeBean bean = new DetailMergeBean();
								bean.setKey(new ArrayList<String>());
								bean.setLists(new ArrayList<MergeContactBean>());
								mergeList.add(bean);
							}
							
							sortLinkProfile();
							
							int size = contactBeans.size();
							for(int i=0;i<size;i++){
								
								ContactBean cBean = contactBeans.get(i);
								if(cBean != null){
									
									// The id is recorded even when the contact adds no new values,
									// so it still takes part in the merge.
									contactIDsList.add(String.valueOf(cBean.getPeopleId()));
									//头像
									DetailMergeBean headBean = mergeList.get(0);
									headBean.setPhoneType(PhoneType.HEADINFO);
									headBean.setSelectType(SelectType.SINGLE_MERGE);
									// Avatars are not deduplicated; each contact with a photo adds
									// one row whose parentId i points back into contactBeans.
									if (cBean.getHasPhoto()) {
										
										MergeContactBean newBean = cBean.toMergeBean();
										newBean.setGroupId(0);
										newBean.setParentId(i);
										headBean.getLists().add(newBean);
										headBean.getKey().add(newBean.getHeadImageInfo().getKey());
									}
									
									//姓名 
									DetailMergeBean nameBean = mergeList.get(1);
									nameBean.setPhoneType(PhoneType.NAME);
									nameBean.setSelectType(SelectType.SINGLE_MERGE);
									String name = cBean.toName();
									// Values are deduplicated by exact text across contacts: two
									// contacts both named "Ann" give one row whose parentId is the
									// first contact's index.
									if(StringUtil.isNullOrEmpty(name) == false && nameBean.getKey().contains(name) == false){
										MergeContactBean newBean = new MergeContactBean(1,name,i,SelectType.SINGLE_MERGE);
										nameBean.getLists().add(newBean);
										nameBean.getKey().add(name);
									}
									
									//电话
									DetailMergeBean phoneBean = mergeList.get(2);
									phoneBean.setPhoneType(PhoneType.PHONE);
									// Multiple-select fields keep every distinct value, and
									// combinData preselects all of them.
									phoneBean.setSelectType(SelectType.MULITPLE_MERGE);
									if(cBean.getmPhoneList() != null){
										for(ContactMethod method:cBean.getmPhoneList()){
											if(StringUtil.isNullOrEmpty(method.data) == false && phoneBean.getKey().contains(method.data) == false){
												MergeContactBean newBean = new MergeContactBean(2,method.data,i,SelectType.MULITPLE_MERGE);
												newBean.setMethod(method);
												phoneBean.getLists().add(newBean);
												phoneBean.getKey().add(method.data);
											}
										}
									}
									
									//电子邮件 
									DetailMergeBean mailBean = mergeList.get(3);
									mailBean.setPhoneType(PhoneType.EMAIL);
									mailBean.setSelectType(SelectType.MULITPLE_MERGE);
									if(cBean.getmEmailList() != null){
										for(ContactMethod method:cBean.getmEmailList()){
											if(StringUtil.isNullOrEmpty(method.data) == false && mailBean.getKey().contains(method.data) == false){
												MergeContactBean newBean = new MergeContactBean(3,method.data,i,SelectType.MULITPLE_MERGE);
												newBean.setMethod(method);
												mailBean.getLists().add(newBean);
												mailBean.getKey().add(method.data);
											}
										}
									}
									
									
									//地址 
									DetailMergeBean addrBean = mergeList.get(4);
									addrBean.setPhoneType(PhoneType.ADRS);
									addrBean.setSelectType(SelectType.MULITPLE_MERGE);
									if(cBean.getmAddrList() != null){
										// Addresses compare by their toString text, so two entries
										// with the same text collapse into one row.
										for(AddressData method:cBean.getmAddrList()){
											String string = method.toString();
											if(StringUtil.isNullOrEmpty(string) == false && addrBean.getKey().contains(string) == false){
												MergeContactBean newBean = new MergeContactBean(4,string,i,SelectType.MULITPLE_MERGE);
												newBean.setAddMethod(method);
												addrBean.getLists().add(newBean);
												addrBean.getKey().add(string);
											}
										}
									}
									
									
									//备注 
									DetailMergeBean noteBean = mergeList.get(5);
									noteBean.setPhoneType(PhoneType.NOTE);
									noteBean.setSelectType(SelectType.SINGLE_MERGE);
									if(StringUtil.isNullOrEmpty(cBean.getNote()) == false && noteBean.getKey().contains(cBean.getNote()) == false){
										MergeContactBean newBean = new MergeContactBean(5,cBean.getNote(),i,SelectType.SINGLE_MERGE);
										noteBean.getLists().add(newBean);
										noteBean.getKey().add(cBean.getNote());
									}
									
									
									//网址 
									DetailMergeBean urlBean = mergeList.get(6);
									urlBean.setPhoneType(PhoneType.WEBURL);
									urlBean.setSelectType(SelectType.MULITPLE_MERGE);
									if(cBean.getmWebList() != null){
										for(ContactMethod method:cBean.getmWebList()){
											if(StringUtil.isNullOrEmpty(method.data) == false && urlBean.getKey().contains(method.data) == false){
												MergeContactBean newBean = new MergeContactBean(6,method.data,i,SelectType.MULITPLE_MERGE);
												newBean.setMethod(method);
												urlBean.getLists().add(newBean);
												urlBean.getKey().add(method.data);
											}
										}
									}
									
									//性别 
									DetailMergeBean sexBean = mergeList.get(7);
									sexBean.setPhoneType(PhoneType.SEX);
									sexBean.setSelectType(SelectType.SINGLE_MERGE);
									if(StringUtil.isNullOrEmpty(cBean.getGender()) == false && sexBean.getKey().contains(cBean.getGender()) == false){
										MergeContactBean newBean = new MergeContactBean(7,cBean.getGender(),i,SelectType.SINGLE_MERGE);
										sexBean.getLists().add(newBean);
										sexBean.getKey().add(cBean.getGender());
									}
									
									//出生日期 
									DetailMergeBean brithBean = mergeList.get(8);
									brithBean.setPhoneType(PhoneType.BRITH);
									brithBean.setSelectType(SelectType.SINGLE_MERGE);
									if(StringUtil.isNullOrEmpty(cBean.getBirthday()) == false && brithBean.getKey().contains(cBean.getBirthday()) == false){
										MergeContactBean newBean = new MergeContactBean(8,cBean.getBirthday(),i,SelectType.SINGLE_MERGE);
										brithBean.getLists().add(newBean);
										brithBean.getKey().add(cBean.getBirthday());
									}
									
									//组织结构
									DetailMergeBean orgBean = mergeList.get(9);
									orgBean.setPhoneType(PhoneType.ORG);
									// Organizations are single-select even though a contact may
									// hold several; only one of them ends up chosen by default.
									orgBean.setSelectType(SelectType.SINGLE_MERGE);
									if(cBean.getmOrgList() != null){
										for(OrganizationData method:cBean.getmOrgList()){
											String string = method.toString();
											if(StringUtil.isNullOrEmpty(string) == false && orgBean.getKey().contains(string) == false){
												MergeContactBean newBean = new MergeContactBean(9,string,i,SelectType.SINGLE_MERGE);
												newBean.setOrgMethod(method);
												orgBean.getLists().add(newBean);
												orgBean.getKey().add(string);
											}
										}
									}
									//第三方新联系人
									List<ThirdServiceFriend> linkedFriendList = ThirdServiceFriendDbHelper
											.getInstance(null).queryFriendByContactId(
													cBean.getPeopleId()+"");
									if(linkedFriendList != null && linkedFriendList.isEmpty() == false){
										List<MergeContactBean> thirdMap = null;
										for(ThirdServiceFriend friend:linkedFriendList){
											
											String snsType = friend.getServiceType();
											if(TextUtils.isEmpty(snsType) == false){
												thirdMap = thirdFriendData.get(snsType);
												if(thirdMap == null)
													thirdMap = new ArrayList<MergeContactBean>();
												String displayName = "";
												// For these two services a non-empty data1 is shown
												// instead of the display name; every other service,
												// or an empty data1, falls back to getDisplayName.
												if(("googletalk".equals(friend.getServiceType()) 
														|| "mail.ru.im".equals(friend.getServiceType()) )
														&& StringUtil.isNullOrEmpty(friend.getData1()) == false){
													displayName = friend.getData1();
												}
												if(TextUtils.isEmpty(displayName))
													displayName = friend.getDisplayName();
												// The -1 given here is overwritten when combinData
												// assigns the service's own group id.
												MergeContactBean bean = new MergeContactBean(-1, displayName, i, SelectType.SINGLE_MERGE);
												bean.setHeadImageInfo(friend.toHeadImageInfo());
												bean.setSnsType(friend.getServiceType());
												thirdMap.add(bean);
												// Writing the list back is needed only for a service
												// type that was not pre-seeded, so its new list gets
												// stored at the end of the map.
												thirdFriendData.put(snsType, thirdMap);
											}
										}
									}
								}
							}
							
						}
						
						
					}
					
					// The flattened rows and selectedMap are built under the selectedMap lock;
					// this thread has already released the bean's lock, so it never holds both.
					synchronized(selectedMap){
						List<MergeContactBean> showBeans = new ArrayList<MergeContactBean>();
						int groupSize = mergeList.size();
						for(int i=0;i<groupSize;i++){
							DetailMergeBean bean = mergeList.get(i);
							//头像
							if(bean.getPhoneType() == PhoneType.HEADINFO){
								int size = bean.getLists().size();
								// The strip shows at most ten avatars; a merge of twelve contacts
								// with photos shows only the first ten.
								if(size > 10)
									size = 10;
								for(int k=0;k<size;k++){
									hDataImg.add(bean.getLists().get(k).getHeadImageInfo());
								}
							}else{
								// Every non-avatar slot, including the empty slot 10, goes through
								// combinData; an empty list adds no rows.
								if(bean.getKey() != null )
									combinData(showBeans,bean.getLists(),bean.getPhoneType(),-1);
							}
						}
						
						// Third-party groups are numbered from 11 upward in map order, and empty
						// seeded services still consume a number: "facebook", third in the map,
						// always gets group 13.
						int groupId = groupSize;
						for(Entry<String,List<MergeContactBean>> child : thirdFriendData.entrySet()){
							if(child != null){
								combinData(showBeans,child.getValue(),PhoneType.THIRDPART,groupId);
								groupId++;
							}
						}
						
						callMessage(0, showBeans);
					}
				}else{
					callMessage(0, null);
				}
			}
		}).start();
	}
	
	/**
	 * Appends each source row to target while stamping its field type, group size, optional group
	 * id and line style: the first row gets UP_LINE and the last gets DOWN_LINE. A one-row group
	 * only gets UP_LINE because j == 0 is tested first. It also records the default selection at
	 * the row's position: all rows of a multiple-select group, only the first of a single-select
	 * group. With three rows already present, names "Ann" and "Anna" become positions 3 true and 4
	 * false.
	 */
	private void combinData(List<MergeContactBean> target,List<MergeContactBean> source, PhoneType type,int groupId){
		
		if(source != null && target != null){
			int childSize = source.size();
			for(int j=0;j<childSize;j++){
				MergeContactBean mBean = source.get(j);
				mBean.setPhoneType(type);
				mBean.setGroupSize(childSize);
				if(groupId >= 0)
					mBean.setGroupId(groupId);
				if(j== 0)
					mBean.setType(MergeLineType.UP_LINE);
				else if(j == childSize -1 )
					mBean.setType(MergeLineType.DOWN_LINE);
				target.add(mBean);
				
				HashMap<Integer,Boolean> map = selectedMap.get(mBean.getGroupId());
				if(map == null)
					map = new HashMap<Integer, Boolean>();
				if (mBean.getSelectType() == SelectType.MULITPLE_MERGE || j == 0 ) {
					// The key is taken after the add, so it equals the row's index in target and
					// therefore its adapter position.
					map.put(target.size() -1 , true);
				}else{
					map.put(target.size() -1, false);
				}
				selectedMap.put(mBean.getGroupId(), map);
				
			}
		}
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.title_left_btn:
			//返回
			finish();
			break;
		case R.id.title_right_btn:
			//合并
			mergeContact();
			break;
		}
	}
	/**
	 * Builds the merged contact off the main thread from the current selections, then reports it
	 * through message 6.
	 */
	private void mergeContact(){
		showBaseProgDialog().setCancelable(false);
		
		new Thread(new Runnable(){

			/**
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				ContactBean newBean = new ContactBean();
				List<ContactBean> contactBeans = childBean.getDataList();
				List<MergeContactBean> selectMergeBeans = new ArrayList<MergeContactBean>();
				
				// Collects every row marked true in any group and maps its position back through
				// the adapter; HashMap iteration gives no fixed order across or within groups.
				for(Entry<Integer,HashMap<Integer,Boolean>> childMap:selectedMap.entrySet()){
					HashMap<Integer, Boolean> map = childMap.getValue();
					if(map != null){
						for(Entry<Integer, Boolean> en:map.entrySet()){
							if(en.getValue() != null && en.getValue() == true && adapter != null){
								selectMergeBeans.add(adapter
												.getItem(en.getKey()));
							}
						}
					}
				}
				
				// The photo comes from the strip selection, not from list rows: the chosen
				// contact's icon bitmap is stored as a Base64 string.
				if(hAdapter != null){
					HeadImageInfo selectImg = hAdapter.getSelectedInfo();
					if(selectImg != null){
						newBean.setPhoto(Base64Util.bitmapToBase64Str(selectImg.getContactIconByContactId(selectImg.getContactId())));
					}
				}
				List<FriendLinkBean> frindLink = new ArrayList<FriendLinkBean>();
				int selectSize = selectMergeBeans.size();
				for(int i=0;i<selectSize;i++){
					
					MergeContactBean mbBean = selectMergeBeans.get(i);
					// parentId indexes contactBeans, so the scalar fields below copy the whole
					// value from the source contact, such as every name part, rather than the
					// row's display text.
					ContactBean oldBean = contactBeans.get(mbBean.getParentId());
					switch(mbBean.getPhoneType()){
					case PHONE:
						newBean.addPhone(mbBean.getMethod());
						break;
					case EMAIL:
						newBean.addEmail(mbBean.getMethod());
						break;
					case ADRS:
						newBean.addAddress(mbBean.getAddMethod());
						break;
					case ORG:
						newBean.addOrganization(mbBean.getOrgMethod());
						break;
					case WEBURL:
						newBean.addWeb(mbBean.getMethod());
						break;
					case NAME:
						newBean.setPrefix(oldBean.getPrefix());
						newBean.setFirstName(oldBean.getFirstName());
						newBean.setMiddleName(oldBean.getMiddleName());
						newBean.setFamilyName(oldBean.getFamilyName());
						newBean.setSuffix(oldBean.getSuffix());
						break;
					case BRITH:
						newBean.setBirthday(oldBean.getBirthday());
						break;
					case SEX:
						newBean.setGender(oldBean.getGender());
						break;
					case NOTE:
						newBean.setNote(oldBean.getNote());
						break;
					case THIRDPART:
							// Each chosen third-party row becomes a link between the source
							// contact's people id and the friend's user id on that service.
							frindLink.add(new FriendLinkBean(oldBean.getPeopleId()+"",
									mbBean.getHeadImageInfo().getUserId(),
									mbBean.getSnsType()));
						break;
					}
				}
				// Hands the source ids, the built contact and the friend links to
				// ContactMergeLogic before the result is returned.
				ContactMergeLogic.manualMergeContact(contactIDsList,newBean,frindLink);
				callMessage(6,newBean);
				}
		}).start();
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes the bean's lock and then selectedMap, the two locks the loader uses, so clearing
		// cannot overlap loading; when the bean is null both blocks lock selectedMap, which Java
		// allows since monitors are reentrant.
		Object lock = childBean != null ? childBean : selectedMap;
		synchronized (lock) {
			synchronized (selectedMap) {
				if(childBean != null)
					childBean.clearData();
				if(adapter != null)
					adapter.clearResource();
				if(thirdFriendData != null)
					thirdFriendData.clear();
				if(mergeList != null)
					mergeList.clear();
			}
		}
	}
	/**
	 * Wraps a result in a Message so it reaches handleMessage on the main thread.
	 */
	private void callMessage(int type, Object msg){
		Message message = new Message();
		message.what = type;
		message.obj = msg;
		messgeHandler.sendMessage(message);
	}
	/**
	 * The first call builds the avatar header and an adapter sharing selectedMap; later calls only
	 * swap in new rows and refresh.
	 */
	private void setAdapter(List<MergeContactBean> listData){
		if(listData != null ){
			if(adapter == null){
				// The header is added before the list gets its adapter.
				showHeadImageField();
				adapter = new MergeDetailAdapter(listData, this, listViewAddOn,selectedMap);
				mergeListView.setAdapter(adapter);
			}else{
				adapter.putDataCollection(listData);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	
	private void showHeadImageField() {
		if (hDataImg != null && hDataImg.size() > 0) {
			hAdapter = new HorizontalAdapter(hDataImg, this, listViewAddOn);
			
			// The grid is sized to hold every avatar in one row, 60dp per column: four avatars
			// give a 240dp-wide, four-column grid with 10dp above and below and 5dp on each side.
			int columns = hDataImg.size();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ImageUtil.dip2px(this, 60f) * columns, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			params.bottomMargin = ImageUtil.dip2px(this, 10f);
			params.topMargin = params.bottomMargin;
			params.leftMargin = ImageUtil.dip2px(this, 5f);
			params.rightMargin = params.leftMargin;
			hListView.setLayoutParams(params);
			hListView.setNumColumns(columns);
			hListView.setAdapter(hAdapter);
			
			mergeListView.addHeaderView(headView);
		}
	}
	
	
	/**
	 * Starts this screen for a result with the contacts to merge and their group index; the result
	 * arrives with requestCode in the caller's onActivityResult.
	 */
	public static void launcher(Activity context, HandMergeBean childBean,int groupIndex, int requestCode){
		Intent i = new Intent();
		i.setClass(context, MergeDetailActivity.class);
		i.putExtra(MERGE_DETAIL, childBean);
		i.putExtra(MERGE_DETAIL_INDEX, groupIndex);
		context.startActivityForResult(i, requestCode);
	}
	
	/**
	 * Refreshes all list rows by notifying the adapter, when one exists.
	 */
	public void headInvalidate(){
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Resets thirdFriendData and seeds empty lists for known service types so their groups come
	 * out in this order.
	 */
	private void sortLinkProfile(){
		thirdFriendData.clear();
		thirdFriendData.put("multifon.im", new ArrayList<MergeContactBean>());
		thirdFriendData.put("mail.ru.im", new ArrayList<MergeContactBean>());
		thirdFriendData.put("facebook", new ArrayList<MergeContactBean>());
		thirdFriendData.put("googletalk", new ArrayList<MergeContactBean>());
		thirdFriendData.put("odnoklassniki.im", new ArrayList<MergeContactBean>());
		thirdFriendData.put("vkontakte.im", new ArrayList<MergeContactBean>());
		thirdFriendData.put("icq.im", new ArrayList<MergeContactBean>());
		thirdFriendData.put("odnoklassniki", new ArrayList<MergeContactBean>());
		thirdFriendData.put("twitter", new ArrayList<MergeContactBean>());
		thirdFriendData.put("vkontakte", new ArrayList<MergeContactBean>());
	}
	
	/**
	 * SINGLE_MERGE marks fields where only the first row starts selected; MULITPLE_MERGE marks
	 * fields where every row starts selected.
	 */
	public static enum SelectType{
		SINGLE_MERGE,
		MULITPLE_MERGE;
	}
}
