/*
 * Shows trusted devices by name and description in one of two modes. In browse mode, tapping a row
 * opens ChangeNameActivity; in edit mode, each row shows a delete checkbox. Checkbox changes are
 * written to the item and to the host TrustedDevicesActivity's delClientInfos list and title
 * button, so the activity passed in must be a TrustedDevicesActivity.
 */
package com.ralrovik.ums.more.setting.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.model.TrustClientInfo;
import com.ralrovik.ums.more.setting.ui.ChangeNameActivity;
import com.ralrovik.ums.more.setting.ui.TrustedDevicesActivity;

public class TrustedDevicesAdapter extends MyBaseAdapter {


    private Activity instance;
    /**
     * Edit mode is set through setEditStatus and takes effect when rows are next bound.
     */
    private boolean isEditStatus = false;

    public TrustedDevicesAdapter(Activity instance) {
        this.instance = instance;
    }

    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final TrustClientInfo clientInfo = (TrustClientInfo) objs.get(position);
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(instance).inflate(R.layout.setting_trusted_device_item, null);
            holder = new ViewHolder();
            holder.tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
            holder.tvDeviceDese = (TextView) view.findViewById(R.id.tv_device_dese);
            holder.cbDelete = (CheckBox) view.findViewById(R.id.cb_delete);
            holder.rlBg = (RelativeLayout) view.findViewById(R.id.rl_bg);
            holder.ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvDeviceName.setText(clientInfo.getDeviceName());
        holder.tvDeviceDese.setText(clientInfo.getDeviceDesc());
        if (isEditStatus) {
            holder.cbDelete.setVisibility(View.VISIBLE);
            holder.ivArrow.setVisibility(View.GONE);
            view.setEnabled(false);
        } else {
            holder.cbDelete.setVisibility(View.GONE);
            holder.ivArrow.setVisibility(View.VISIBLE);
            view.setEnabled(true);
            holder.cbDelete.setChecked(false);
            clientInfo.setChecked(false);
        }

        // Rounded background by position: a single row is rounded all round, the first row at the
        // top, the last row at the bottom, and middle rows get the corner background.
        if (objs.size() == 1) {
            holder.rlBg.setBackgroundResource(R.drawable.newlist_item_circle_all_bg_xml);
        } else if (position == 0) {
            holder.rlBg.setBackgroundResource(R.drawable.newlist_item_circle_up_bg_xml);
        } else if (position == objs.size() - 1) {
            holder.rlBg.setBackgroundResource(R.drawable.newlist_item_circle_down_bg_xml);
        } else {
            holder.rlBg.setBackgroundResource(R.drawable.newlist_item_corner_bg_xml);
        }

        // A fresh listener captures this position and item on each bind; the size check skips
        // positions the list no longer has. Checking adds the item to the activity's delete list
        // and enables its title button. Unchecking removes the item, and disables the button once
        // the list is empty in edit mode.
        holder.cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (position < objs.size()) {
                    if (isChecked) {
                        clientInfo.setChecked(true);
                        ((TrustedDevicesActivity) instance).delClientInfos.add((TrustClientInfo) objs.get(position));
                        ((TrustedDevicesActivity) instance).titleRightBtn.setEnabled(true);
                        ((TrustedDevicesActivity) instance).titleRightBtn.setBackgroundResource(R.drawable.button_white);
                    } else {
                        clientInfo.setChecked(false);
                        ((TrustedDevicesActivity) instance).delClientInfos.remove(objs.get(position));
                        if (((TrustedDevicesActivity) instance).delClientInfos.isEmpty() && isEditStatus) {
                            ((TrustedDevicesActivity) instance).titleRightBtn.setEnabled(false);
                        }

                    }
                }
            }
        });
        // Applied after the listener is attached, so a change of box state here also runs that
        // listener.
        if (clientInfo.isChecked()) {
            holder.cbDelete.setChecked(true);
        } else {
            holder.cbDelete.setChecked(false);
        }
        // The item is read again by position when tapped, and sent with its index to
        // ChangeNameActivity under request code 0.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrustClientInfo clientInfo = (TrustClientInfo) objs.get(position);
                Intent intent = new Intent(instance, ChangeNameActivity.class);
                intent.putExtra("clientInfo", clientInfo);
                intent.putExtra("index", position);
                instance.startActivityForResult(intent, 0);
            }
        });
        return view;
    }

    /**
     * Stored as the row's tag so recycled rows skip the view lookups.
     */
    private static class ViewHolder {
        private TextView tvDeviceName;
        private TextView tvDeviceDese;
        private CheckBox cbDelete;
        private RelativeLayout rlBg;
        private ImageView ivArrow;

    }
}
