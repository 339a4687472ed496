/*
 * Lists contact sources to merge, each row showing an icon, a name and a checkbox whose state
 * lives in autoSelectMap, keyed by row position. The caller passes the map in and it is updated in
 * place, so the caller reads the user's choice from that same map or through getAutoSelectMap.
 * Checking the box writes the new state directly. Tapping the row toggles the stored value and
 * redraws the list so the box follows.
 */
package com.ralrovik.ums.more.setting.adapter;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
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
import com.ralrovik.ums.contact.logic.ContactMergeLogic;
import com.ralrovik.ums.contact.model.MergeContactBean;

import java.util.HashMap;
import java.util.List;

public class ContactSourceAdapter extends CommonBaseAdapter<MergeContactBean> {

    /**
     * Row position to checked state; a missing entry counts as unchecked.
     */
    private HashMap<Integer, Boolean> autoSelectMap;

    /**
     * One listener of each kind is shared by all rows; each finds its row through the tags set
     * during binding.
     */
    private AutoMergeOnChangeListener checkListener = new AutoMergeOnChangeListener();

    private HandMergeOnClickListener handListener = new HandMergeOnClickListener();

    public ContactSourceAdapter(List<MergeContactBean> listData, Context context, HashMap<Integer, Boolean> autoSelectMap) {
        super(listData, context);
        this.autoSelectMap = autoSelectMap;
    }

    public HashMap<Integer, Boolean> getAutoSelectMap() {
        return autoSelectMap;
    }

    @Override
    protected View newConvertView(ViewGroup parent, BaseViewHolder viewHolder) {
        // A new holder is created when none is passed; either way it is filled with this row's
        // views and stored as the view's tag.
        View v = LayoutInflater.from(context).inflate(R.layout.source_merge_item, null);
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.layout = (LinearLayout) v.findViewById(R.id.merge_contact_layout);
        holder.displayName = (TextView) v.findViewById(R.id.merge_contact_name);
        holder.menuImg = (ImageView) v.findViewById(R.id.merge_contact_image);
        holder.selecedBox = (CheckBox) v.findViewById(R.id.merge_checkbox);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    protected void bindDataToView(MergeContactBean data, BaseViewHolder viewHolder, int position) {
        super.bindDataToView(data, viewHolder, position);
        ViewHolder holder = (ViewHolder) viewHolder;
        // The checkbox tag holds the row position, which both listeners use as the map key.
        holder.selecedBox.setTag(position);
        holder.displayName.setText(data.getDisplayName());
        Drawable appIcon = null;
        // The phone book and SIM sources use fixed icons. Any other contact id is matched against
        // the types of the account authenticators, and the matching app's icon is loaded from its
        // package. A default icon is used when no authenticator matches or no drawable comes back.
        if (data.getContactId().equals("LocalPhoneBook")) {
            holder.menuImg.setImageResource(R.drawable.source_ico_phone48);
        } else if (data.getContactId().equals("usm_sim")) {
            holder.menuImg.setImageResource(R.drawable.source_ico_sim48);
        } else {
            List<AuthenticatorDescription> adList = ContactMergeLogic.queryAccounts();
            for (AuthenticatorDescription ad : adList) {
                if (ad.type.equals(data.getContactId())) {
                    String packageName = ad.packageName;
                    PackageManager packageManager = context.getPackageManager();
                    appIcon = packageManager.getDrawable(ad.packageName, ad.iconId, null);
                    break;
                }
            }
            if (appIcon != null) {
                holder.menuImg.setImageDrawable(appIcon);
            } else {
                holder.menuImg.setImageResource(R.drawable.source_ico_default_account48);
            }
        }
        // Set on every bind because the row may be recycled from another position.
        Boolean select = autoSelectMap.get(position);
        if (select != null) {
            holder.selecedBox.setChecked(select);
        } else {
            holder.selecedBox.setChecked(false);
        }

        // Rounded background by position: a single row is rounded all round, the first row at the
        // top, the last row at the bottom, and middle rows get the corner background.
        if (getCount() == 1) {
            holder.layout.setBackgroundResource(R.drawable.newlist_item_circle_all_bg_xml);
        } else if (position == 0) {
            holder.layout.setBackgroundResource(R.drawable.newlist_item_circle_up_bg_xml);
        } else if (position == getCount() - 1) {
            holder.layout.setBackgroundResource(R.drawable.newlist_item_circle_down_bg_xml);
        } else {
            holder.layout.setBackgroundResource(R.drawable.newlist_item_corner_bg_xml);
        }

    }

    @Override
    protected void addListener(BaseViewHolder viewHolder, int position) {
        super.addListener(viewHolder, position);
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.selecedBox.setOnCheckedChangeListener(checkListener);
        holder.layout.setOnClickListener(handListener);
    }

    private class ViewHolder implements BaseViewHolder {
        private LinearLayout layout;
        private TextView displayName;
        private ImageView menuImg;
        private CheckBox selecedBox;
    }

    private class AutoMergeOnChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is the row position set in bindDataToView; with a null map the change is not
            // recorded.
            Integer groupId = (Integer) buttonView.getTag();
            if (autoSelectMap != null) {
                autoSelectMap.put(groupId, isChecked);
            }
        }
    }

    private class HandMergeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Acts only when the clicked view's tag is a ViewHolder; otherwise the tap is ignored.
            if (v.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) v.getTag();
                Integer groupId = (Integer) holder.selecedBox.getTag();
                if (autoSelectMap != null) {
                    // A missing entry counts as unchecked, so the first tap on a row stores true.
                    // notifyDataSetChanged then rebinds the rows so the checkbox shows the new
                    // value.
                    boolean isChecked = Boolean.TRUE.equals(autoSelectMap.get(groupId));
                    autoSelectMap.put(groupId, !isChecked);
                    notifyDataSetChanged();
                }
            }
        }
    }
}
