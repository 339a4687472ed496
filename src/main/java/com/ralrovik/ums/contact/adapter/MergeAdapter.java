/*
 * Lists groups of contacts for merging in one of two modes: an automatic mode with one checkbox
 * per group, or a manual mode with a checkbox per contact and a merge button per group. The
 * constructor seeds the selection maps so every group, or every contact, starts checked.
 * bindDataToView reads those maps to set each row's checkboxes, and the listeners attached in
 * addListener write changes back into them. Group-level controls appear only on the UP_LINE row
 * that opens a group. Selection counts and merge requests go to the hosting MergeContactActivity,
 * which the context must be.
 */
package com.ralrovik.ums.contact.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.CommonBaseAdapter;
import com.ralrovik.ums.contact.logic.MergeHelper;
import com.ralrovik.ums.contact.model.HandMergeBean;
import com.ralrovik.ums.contact.model.MergeContactBean;
import com.ralrovik.ums.contact.model.MergeContactBean.HandMergeState;
import com.ralrovik.ums.contact.ui.MergeContactActivity;
import com.ralrovik.ums.contact.ui.MergeContactActivity.MergeType;
import com.ralrovik.ums.contact.ui.MergeDetailActivity;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MergeAdapter extends CommonBaseAdapter<MergeContactBean> {

	private static final String TAG = "MergeAdapter";

	/**
	 * Gray used for the text of a merge button that cannot be used yet; it is public so other
	 * classes can share it.
	 */
	public static final int MERGED_DRAK = 0xff999999;
	private static final int DOWN_DRAK = 0xff808080;
	private static final int LIGHT_COLOR = 0xfffe9040;

	private static final int NAME_DRAK = 0xff333333;

	/**
	 * Minimum number of checked contacts in a group before its merge button becomes usable.
	 */
	public static final int ENUM_MERGE_CHECK_COUNT = 2;

	/**
	 * Tag stored on merge buttons that must not act; it is negative, so the range check in
	 * HandMergeOnClickListener ignores it.
	 */
	private static final int CANT_CLICK_FLAG = -2;

	private ListViewAddOn listViewAddOn;

	private MergeType currentType = MergeType.AUTO_MERGE;

	/**
	 * Created only in AUTO_MERGE mode, so it stays null in the other modes.
	 */
	private AutoMergeOnChangeListener checkListener;

	/**
	 * 自动的时候全选的Map
	 */
	private HashMap<Integer, Boolean> autoSelectMap;

	/**
	 * 手动的时候checkbox进行改变时候的map
	 */
	private HashMap<Integer, HashMap<String, Boolean>> handSelectMap;

	/**
	 * Created only in HAND_MERGE mode, together with handOnChangeListener.
	 */
	private HandMergeOnClickListener handListener;
	private HandMergeOnChangeListener handOnChangeListener;

	/**
	 * Number of groups checked in automatic mode, kept in step with autoSelectMap by
	 * AutoMergeOnChangeListener.
	 */
	private int autoSelectNum = 0;

	public MergeAdapter(List<MergeContactBean> listData, Context context,
			ListViewAddOn listViewAddOn, MergeType currentType) {
		super(listData, context);
		this.currentType = currentType;
		this.listViewAddOn = listViewAddOn;
		switch (currentType) {
		case AUTO_MERGE:
			checkListener = new AutoMergeOnChangeListener();
			autoSelectNum = 0;
			this.autoSelectMap = new HashMap<Integer, Boolean>();
			// Every group starts checked; a group id appears once per member row, so repeated puts
			// of the same key only set it true again.
			for (int i = 0; i < getCount(); i++) {
				MergeContactBean mergeBean = getItem(i);
				if (mergeBean != null) {
					autoSelectMap.put(mergeBean.getGroupId(), true);
					// The count is taken from the last item's group id plus one, treating group
					// ids as numbered from 0; for example, a last row in group 4 gives 5. With an
					// empty list the count stays 0 and the activity is not told.
					if (i == getCount() - 1) {
						autoSelectNum = mergeBean.getGroupId() + 1;
						((MergeContactActivity) context)
								.openAutoButton(autoSelectNum);
					}
				}
			}
			break;
		case HAND_MERGE:
			handListener = new HandMergeOnClickListener();
			handOnChangeListener = new HandMergeOnChangeListener();
			// Map中还需要在初始化的时候完成，
			handSelectMap = new HashMap<Integer, HashMap<String, Boolean>>();
			// Every contact of every group starts checked, keyed first by group id and then by
			// contact id.
			for (int i = 0; i < getCount(); i++) {
				MergeContactBean mergeBean = getItem(i);
				if (mergeBean != null) {
					HashMap<String, Boolean> childMap = handSelectMap
							.get(mergeBean.getGroupId());
					if (childMap == null) {
						childMap = new HashMap<String, Boolean>();
					}
					childMap.put(mergeBean.getContactId(), true);
					handSelectMap.put(mergeBean.getGroupId(), childMap);
				}
			}
			break;
		default:
			break;
		}
	}

	public HashMap<Integer, Boolean> getAutoSelectMap() {
		return autoSelectMap;
	}

	public HashMap<Integer, HashMap<String, Boolean>> getHandSelectMap() {
		return handSelectMap;
	}

	@Override
	protected View newConvertView(ViewGroup parent, BaseViewHolder viewHolder) {

		View v = LayoutInflater.from(context).inflate(R.layout.merge_item_layout ,null);

		if (viewHolder == null) {
			viewHolder = new ViewHolder();
		}

		ViewHolder holder = (ViewHolder) viewHolder;

		holder.checkBox = (CheckBox) v.findViewById(R.id.merge_checkbox);
		holder.downLine = (ImageView) v.findViewById(R.id.down_line);
		holder.headImage = (ImageView) v.findViewById(R.id.merge_contact_image);
		holder.mergeBtn = (Button) v.findViewById(R.id.merge_button);
		holder.nameTxt = (TextView) v.findViewById(R.id.merge_contact_name);
		holder.phoneTxt = (TextView) v.findViewById(R.id.merge_contact_phone);
		holder.upLine = (ImageView) v.findViewById(R.id.up_line);
		holder.handMergeMutiBox = (CheckBox) v.findViewById(R.id.merge_muti_checkbox);

		v.setTag(viewHolder);

		return v;
	}

	@Override
	protected void bindDataToView(MergeContactBean data,
			BaseViewHolder viewHolder, int position) {

		super.bindDataToView(data, viewHolder, position);

		ViewHolder holder = (ViewHolder) viewHolder;

		// 对于没有行头行尾的处理
		switch (currentType) {
		// This first pass sets the controls that hold for every row in each mode; the switch on
		// row type below then overrides them for the row that opens a group.
		case AUTO_MERGE:
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.mergeBtn.setVisibility(View.GONE);
			loadNameAndPhone(holder.nameTxt, holder.phoneTxt, false, data);
			holder.handMergeMutiBox.setVisibility(View.GONE);
			break;
		case HAND_MERGE:
			// 给handMerge的选择框的tag进行设置,第一层表明是哪个Group,第二层表明此条记录在哪一行
			holder.checkBox.setVisibility(View.GONE);
			holder.mergeBtn.setVisibility(View.INVISIBLE);
			loadNameAndPhone(holder.nameTxt, holder.phoneTxt,
					data.getLightType(), data);

			if (data.isMerged() == HandMergeState.MERGED) {

				holder.handMergeMutiBox.setVisibility(View.GONE);
			} else {
				holder.handMergeMutiBox.setVisibility(View.VISIBLE);
				// The tag pairs the group id with this row's list position;
				// HandMergeOnChangeListener reads them back as start and end.
				holder.handMergeMutiBox.setTag(new Point(data.getGroupId(), position));
				
				// A contact with no entry in the selection map, or a group with no map, is shown
				// unchecked.
				HashMap<String, Boolean> map = handSelectMap.get(data.getGroupId());
				if (map!=null) {
					Boolean select = map.get(data.getContactId());
					if (select!=null) {
						holder.handMergeMutiBox.setChecked(select);
					}else {
						holder.handMergeMutiBox.setChecked(false);
					}
				}else {
					holder.handMergeMutiBox.setChecked(false);
				}
			}
			
			break;
		default:
			holder.checkBox.setVisibility(View.GONE);
			holder.mergeBtn.setVisibility(View.GONE);
			holder.handMergeMutiBox.setVisibility(View.GONE);
			holder.phoneTxt.setText("");
			holder.nameTxt.setText("");
			break;
		}

		switch (data.getType()) {
		case UP_LINE:
			// On the very first row the top line keeps its space as INVISIBLE; on every other row
			// it is removed.
			if (position == 0) {
				holder.upLine.setVisibility(View.INVISIBLE);
			} else {
				holder.upLine.setVisibility(View.GONE);
			}

			if (data.getGroupSize() == 1) {
				// 当组内只有一条的时候，此时他即是 upline 也是 downline
				holder.downLine.setVisibility(View.VISIBLE);
			} else {
				holder.downLine.setVisibility(View.GONE);
			}

			switch (currentType) {
			case AUTO_MERGE:
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.mergeBtn.setVisibility(View.GONE);
				// The group id tag lets AutoMergeOnChangeListener update the matching entry in
				// autoSelectMap.
				holder.checkBox.setTag(data.getGroupId());
				
				Boolean select = autoSelectMap.get(data.getGroupId());
				if (select!=null) {
					holder.checkBox.setChecked(select);
				}else {
					holder.checkBox.setChecked(false);
				}
				break;
			case HAND_MERGE:
				// 对于合并按钮的相关处理
				holder.checkBox.setVisibility(View.GONE);
				holder.mergeBtn.setVisibility(View.VISIBLE);
				// 对于此时的按钮的状态进行设置,
				switch (data.isMerged()) {
				case MERGED:
					holder.mergeBtn.setBackgroundResource(R.drawable.merger_ico_merged);
					holder.mergeBtn.setText("");
					// Merged groups show an icon with no text and a tag that the click listener
					// ignores.
					holder.mergeBtn.setTag(CANT_CLICK_FLAG);
					break;
				case CAN_NOT_MERGE:
					holder.mergeBtn.setBackgroundResource(R.drawable.merge_contacts_btn_merged);
					holder.mergeBtn.setTextColor(MERGED_DRAK);
					holder.mergeBtn.setText(context.getString(R.string.merge));
					holder.mergeBtn.setTag(CANT_CLICK_FLAG);
					break;
				// Any other state, including CAN_MERGE, gets the active button, whose tag is the
				// group id that the click listener uses to open that group.
				case CAN_MERGE:
				default:
					holder.mergeBtn.setBackgroundResource(R.drawable.merge_button);
					holder.mergeBtn.setText(context.getString(R.string.merge));
					holder.mergeBtn.setTextColor(context.getResources().getColor(R.color.white));
					holder.mergeBtn.setTag(data.getGroupId());
					break;
				}
				break;

			default:
				holder.checkBox.setVisibility(View.GONE);
				holder.mergeBtn.setVisibility(View.GONE);
				break;
			}

			break;
		case DOWN_LINE:
			holder.downLine.setVisibility(View.VISIBLE);
			holder.upLine.setVisibility(View.GONE);
			break;
		default:
			holder.downLine.setVisibility(View.GONE);
			holder.upLine.setVisibility(View.GONE);
			break;
		}

		ImageLoader.getInstance().displayImage(holder.headImage,
				data.getHeadImageInfo(), listViewAddOn.isSlipping());
	}

	@Override
	protected void addListener(BaseViewHolder viewHolder, int position) {
		super.addListener(viewHolder, position);

		ViewHolder holder = (ViewHolder) viewHolder;

		// Only the controls used in the current mode get listeners.
		switch (currentType) {
		case AUTO_MERGE:
			holder.checkBox.setOnCheckedChangeListener(checkListener);
			break;
		case HAND_MERGE:
			// 增加手动合并的链接
			holder.mergeBtn.setOnClickListener(handListener);
			holder.handMergeMutiBox.setOnCheckedChangeListener(handOnChangeListener);
			break;
		default:
			break;
		}

	}

	private class ViewHolder implements BaseViewHolder {
		// 上一条记录的线条
		ImageView upLine;
		// 下一条记录的线条
		ImageView downLine;

		ImageView headImage;

		TextView nameTxt;

		TextView phoneTxt;

		CheckBox checkBox;

		Button mergeBtn;

		CheckBox handMergeMutiBox;
	}

	/**
	 * The type flag picks the orange or dark name color. Phones are joined with commas, so "123"
	 * and "4567" give "123,4567". If the second number is marked for highlight, start is 8 - 4 = 4
	 * and end is 8, and that range is colored orange over the gray base span. Highlights are
	 * skipped once the contact is merged.
	 */
	private void loadNameAndPhone(TextView nameTxt, TextView phoneTxt,
			boolean type, MergeContactBean data) {
		if (!TextUtils.isEmpty(data.getDisplayName())) {
			// Contact表中显示名称
			nameTxt.setText(data.getDisplayName());
		} else {
			nameTxt.setText(context.getString(R.string.no_name));
		}
		// Here Point holds character ranges within phoneString, not a group and position.
		List<Point> points = new ArrayList<Point>();
		String phoneString = "";
		if (data.getPhoneList() != null) {
			int size = data.getPhoneList().size();
			for (int i = 0; i < size; i++) {
				String phone = data.getPhoneList().get(i).data;
				if (i == 0) {
					phoneString += phone;
				} else {
					phoneString += "," + phone;
				}

				if (data.getPhoneList().get(i).isLightShow
						&& data.isMerged() != MergeContactBean.HandMergeState.MERGED) {
					// 当前号码位于拼接字符串的末尾
					int start = phoneString.length() - phone.length();
					int end = start + phone.length();
					points.add(new Point(start, end));
				}
			}
		}

		if (type) {
			nameTxt.setTextColor(LIGHT_COLOR);
		} else {
			nameTxt.setTextColor(NAME_DRAK);
		}

		SpannableString word = new SpannableString(phoneString);
		if (!StringUtil.isNullOrEmpty(phoneString)) {

			word.setSpan(new ForegroundColorSpan(DOWN_DRAK), 0,
					phoneString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			// 对相关的信息进行高亮显示
			if (points != null && points.size() > 0) {
				for (Point phoneNum : points) {
					word.setSpan(new ForegroundColorSpan(LIGHT_COLOR),
							phoneNum.start, phoneNum.end,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}

		}
		phoneTxt.setText(word);
	}

	@Override
	public void clearResource() {
		// Both selection maps are emptied as well as whatever the base class releases.
		super.clearResource();
		// 清除两个hashMap的数据
		if (autoSelectMap != null) {
			autoSelectMap.clear();
		}

		if (handSelectMap != null) {
			handSelectMap.clear();
		}
	}

	private class AutoMergeOnChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag is the group id set in bindDataToView.
			Integer groupId = (Integer) buttonView.getTag();
			LogUtil.i(TAG, "groupId : " + groupId + " isChecked : " + isChecked);
			if (autoSelectMap != null) {
				// Only a real change moves the count, so an event that repeats the stored value,
				// such as a checkbox set to its own saved state while binding, leaves
				// autoSelectNum unchanged.
				Boolean lastCheck = autoSelectMap.get(groupId);

				// 为空或者和上次不同的时候
				if (lastCheck == null || lastCheck != isChecked) {

					autoSelectMap.put(groupId, isChecked);

					if (isChecked) {
						autoSelectNum++;
					} else {
						autoSelectNum--;
					}

					if (context != null) {
						MergeContactActivity ac = ((MergeContactActivity) context);
						// At zero the activity's automatic-merge button is closed; any other count
						// reopens it with the new number.
						if (autoSelectNum == 0) {
							ac.closeAutoButton(autoSelectNum);
						} else {
							ac.openAutoButton(autoSelectNum);
						}
					}
				}
			}
		}
	}

	private class HandMergeOnChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// start is the group id and end is the row position, as set in bindDataToView.
			Point point = (Point) buttonView.getTag(); 
			if (handSelectMap!=null&&point!=null) {
				HashMap<String, Boolean> childMap = handSelectMap.get(point.start);
				if (childMap!=null) {
					
					String contactId = getItem(point.end).getContactId();
					Boolean lastCheck = childMap.get(contactId);
					if (lastCheck==null||lastCheck!=isChecked) {
						
						childMap.put(contactId, isChecked);
						
						if (context!=null) {
							MergeContactActivity ac = (MergeContactActivity) context;
							// getIndexGroup maps a group id to the row position of the bean that
							// opens the group, and that bean's state drives the merge button.
							MergeContactBean bean = getItem(ac.getIndexGroup().get(point.start));
							if (bean!=null&&bean.isMerged()!=HandMergeState.MERGED) {
								// 对个数进行判断
								int selectNum = 0;
								// Counting stops at ENUM_MERGE_CHECK_COUNT: reaching it promotes
								// CAN_NOT_MERGE to CAN_MERGE and returns. If the loop ends with
								// fewer checked, a CAN_MERGE group drops back; for example, three
								// contacts with two unchecked leave one, so the button goes
								// inactive.
								Iterator<Map.Entry<String, Boolean>> iterator = childMap.entrySet().iterator();
								while (iterator.hasNext()) {
									if (iterator.next().getValue()) {
										if (++selectNum>=ENUM_MERGE_CHECK_COUNT) {
											if (bean.isMerged()==HandMergeState.CAN_NOT_MERGE) {
												// 仅仅此时进行按钮的状态改变
												bean.setMerged(HandMergeState.CAN_MERGE);
												// The refresh redraws the group's button in its new
												// state.
												notifyDataSetChanged();
											}
											return;
										}
									}
								}

								if (bean.isMerged()==HandMergeState.CAN_MERGE) {
									bean.setMerged(HandMergeState.CAN_NOT_MERGE);
									notifyDataSetChanged();
								}
							}
						}
					}
				}
			}
		}

	}
	
	private class HandMergeOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is a group id or CANT_CLICK_FLAG; the range check below drops the flag and
			// any id beyond the activity's hand-merge list.
			Integer groupId = (Integer) v.getTag();
			if (context!=null) {
				MergeContactActivity mergeActivity = (MergeContactActivity) context;
				List<HandMergeBean> dataBeans = mergeActivity.getHandMergeBean();
				if (dataBeans!=null) {
					
					if (groupId>=0&&groupId<dataBeans.size()) {
						// Only the contacts of this group that are checked in handSelectMap are
						// passed to the detail screen, together with the group id.
						MergeDetailActivity.launcher(mergeActivity,
								MergeHelper.getSelecedHandMerge(dataBeans.get(groupId),
										handSelectMap.get(groupId)), groupId, 100);
					}
				}
			}
		}

	}

	/**
	 * Pair of ints used two ways: group id and row position for checkbox tags, and a character
	 * range for phone highlights.
	 */
	private class Point {
		int start;
		int end;

		public Point(int start, int end) {
			this.start = start;
			this.end = end;
		}

	}
}
