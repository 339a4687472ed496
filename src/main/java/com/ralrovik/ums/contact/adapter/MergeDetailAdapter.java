/*
 * Shows a list of merge candidates grouped by group id, each row with an optional group header, a
 * name, an optional head image and a checkbox. Checkbox state is kept in the caller's selectedMap,
 * not in the views: binding reads it and the shared change listener writes it, both keyed by group
 * id and then by adapter position. The binding stores the row position on each checkbox so the
 * listener can find the item. In multiple-merge mode every box in a group toggles on its own;
 * otherwise at most one position per group stays checked.
 */
package com.ralrovik.ums.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.CommonBaseAdapter;
import com.ralrovik.ums.contact.model.DetailMergeBean;
import com.ralrovik.ums.contact.model.MergeContactBean;
import com.ralrovik.ums.contact.ui.MergeDetailActivity;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MergeDetailAdapter extends CommonBaseAdapter<MergeContactBean> {
    private static final String TAG = "MergeDetailAdapter";
    private ListViewAddOn listViewAddOn;
    /**
     * Outer key is the item's group id, inner key is the adapter position, and the value is the
     * checked state. The reference passed in is stored as is, so the caller sees every change.
     * When it is null, every box shows unchecked and check changes are ignored.
     */
    private HashMap<Integer, HashMap<Integer, Boolean>> selectedMap;
    /**
     * One listener instance serves every row; it tells rows apart by the position stored in the
     * checkbox tag.
     */
    private AutoMergeOnChangeListener checkListener = new AutoMergeOnChangeListener();

    public MergeDetailAdapter(List<MergeContactBean> listData,
                              Context context,
                              ListViewAddOn listViewAddOn,
                              HashMap<Integer, HashMap<Integer, Boolean>> selectedMap) {
        super(listData, context);
        this.listViewAddOn = listViewAddOn;
        this.selectedMap = selectedMap;
    }

    @Override
    protected View newConvertView(ViewGroup parent, BaseViewHolder viewHolder) {
        View v = LayoutInflater.from(context).inflate(R.layout.merge_detail_item, null);
        // Creates a holder when the caller supplies none, so the casts below always have an object
        // to fill.
        if (viewHolder == null)viewHolder = new ViewHolder();
        ViewHolder holder = (ViewHolder)viewHolder;
        holder.menuImg = (ImageView)v.findViewById(R.id.merge_contact_image);
        holder.displayName = (TextView)v.findViewById(R.id.merge_contact_name);
        holder.groupName = (TextView)v.findViewById(R.id.merge_menu_title);
        holder.selecedBox = (CheckBox)v.findViewById(R.id.merge_checkbox);
        holder.layout = (LinearLayout)v.findViewById(R.id.merge_contact_info_layout);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    protected void bindDataToView(MergeContactBean data, BaseViewHolder viewHolder, int position) {
        super.bindDataToView(data, viewHolder, position);
        ViewHolder holder = (ViewHolder) viewHolder;
        // The row type picks the header and background. UP_LINE opens a group and shows its title;
        // when that group has a single member the header row is also the last row, so it takes the
        // bottom background. DOWN_LINE closes a group with the bottom background. Any other row is
        // a middle row.
        switch (data.getType()) {
            case UP_LINE:
                holder.groupName.setVisibility(View.VISIBLE);
                int phoneType = SNSManager.CONTACT_TYPE_TABLE.get(data.getPhoneType());
                // CONTACT_TYPE_TABLE maps the phone type to a string resource id, and colons are
                // removed from the label.
                String phoneString = context.getString(phoneType).replace(":", "");
                String title;
                // Third-party rows are titled with the link-service label, a colon and the
                // service's name resource.
                if(data.getPhoneType() == DetailMergeBean.PhoneType.THIRDPART) {
                    int snsType = SNSManager.getInstence().SNS_STRING_MAP.get(data.getSnsType());
                    title = context.getString(R.string.link_service) + ":"
                            + context.getString(snsType);
                } else {
                    title = phoneString;
                }
                holder.groupName.setText(title);
                if(data.getGroupSize() == 1) {
                    holder.layout.setBackgroundResource(R.drawable.merge_details_label_bg_bottom);
                } else {
                    holder.layout.setBackgroundResource(R.drawable.merge_details_label_bg_mid);
                }
                break;
            case DOWN_LINE:
                holder.groupName.setVisibility(View.GONE);
                holder.layout.setBackgroundResource(R.drawable.merge_details_label_bg_bottom);
                break;
            default:
                holder.groupName.setVisibility(View.GONE);
                holder.layout.setBackgroundResource(R.drawable.merge_details_label_bg_mid);
                break;
        }
        holder.displayName.setText(data.getDisplayName());
        // The tag is set before setChecked below. A recycled box may still carry the listener, and
        // setChecked can fire it, so the listener must already see this row's position.
        holder.selecedBox.setTag(position);
        // Every branch sets the box explicitly, including missing map entries, so a recycled view
        // never keeps the previous row's check.
        if(selectedMap == null) {
            holder.selecedBox.setChecked(false);
        } else {
            HashMap<Integer, Boolean> select = selectedMap.get(data.getGroupId());
            if(select != null) {
                Boolean isCheck = select.get(position);
                if(isCheck != null) {
                    holder.selecedBox.setChecked(isCheck);
                } else {
                    holder.selecedBox.setChecked(false);
                }
            } else {
                holder.selecedBox.setChecked(false);
            }
        }
        // Multiple-merge rows and single-choice rows use different checkbox drawables.
        if(data.getSelectType() == MergeDetailActivity.SelectType.MULITPLE_MERGE) {
            holder.selecedBox.setButtonDrawable(R.drawable.aas_register_checkbox);
        } else {
            holder.selecedBox.setButtonDrawable(R.drawable.add_rule_week);
        }
        if(data.getHeadImageInfo() != null) {
            holder.menuImg.setVisibility(View.VISIBLE);
            // The image loader also receives listViewAddOn.isSlipping().
            ImageLoader.getInstance().displayImage(holder.menuImg, data.getHeadImageInfo(), listViewAddOn.isSlipping());
        } else {
            holder.menuImg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addListener(BaseViewHolder viewHolder, int position) {
        super.addListener(viewHolder, position);
        ViewHolder holder = (ViewHolder)viewHolder;
        holder.selecedBox.setOnCheckedChangeListener(checkListener);
    }

    private class ViewHolder implements BaseViewHolder{
        ImageView menuImg;
        TextView displayName;
        TextView groupName;
        CheckBox selecedBox;
        LinearLayout layout;
    }

    private class AutoMergeOnChangeListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer position = (Integer)buttonView.getTag();
            MergeContactBean data = getItem(position);
            if(data != null) {
                LogUtil.i(TAG, "groupId : " + data.getGroupId() + " key : " + data.getDisplayName() + " parentId : " + data.getParentId());
                if(selectedMap != null) {
                    Map<Integer, Boolean> map = selectedMap.get(data.getGroupId());
                    if(map != null) {
                        if(data.getSelectType() == MergeDetailActivity.SelectType.MULITPLE_MERGE) {
                            map.put(position, isChecked);
                        } else {
                            boolean lastCheck = map.get(position);
                            if(lastCheck && isChecked) {
                                return;
                            } else if(lastCheck) {
                                // single selection: the checked item cannot be unchecked directly
                                ((CheckBox)buttonView).setChecked(lastCheck);
                            } else if(isChecked) {
                                // single selection: clear every other checked item of this group
                                Set<Integer> keySet = map.keySet();
                                // Only values of existing keys are replaced while iterating. This
                                // is not a structural change to the HashMap, so the iterator stays
                                // valid.
                                Iterator<Integer> iterator = keySet.iterator();
                                while(iterator.hasNext()) {
                                    Integer key = iterator.next();
                                    if(map.get(key)) {
                                        map.put(key, false);
                                        LogUtil.i(TAG, "Single key : " + key);
                                    }
                                }
                                map.put(position, isChecked);
                                // Redraws the list so the boxes of the cleared positions pick up
                                // their new false state from the map.
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }
}
