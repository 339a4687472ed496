/*
 * Shows contact search results, with a name, a secondary line and a photo in each row. Tapping a
 * row opens ContactInfoActivity with that contact. Tapping the photo builds a QuickAction popup
 * holding one SMS item, and the contact it acts on comes from the photo view's tag. The
 * constructor casts the context to Activity, so it must be one.
 */
package com.ralrovik.ums.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.ContactInfoActivity;
import com.ralrovik.ums.contact.view.ActionItem;
import com.ralrovik.ums.contact.view.QuickAction;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.List;

public class SearchContactAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    private List<ContactBean> searchData = null;
    /**
     * Recreated on each photo tap by buildPw. The shared field lets the SMS click dismiss the
     * popup currently shown.
     */
    private ActionItem message;
    private QuickAction action;
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            action = new QuickAction(view);
            // buildPw must run before addActionItem, because it is what assigns a fresh message
            // item.
            buildPw(view);
            action.addActionItem(message);
            action.setAnimStyle(3);
            action.show();
        }
    };
    private Activity activity;

    public SearchContactAdapter(Context context, List<ContactBean> searchData) {
        // A non-Activity context throws ClassCastException here.
        activity = (Activity)context;
        this.context = context;
        this.searchData = searchData;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return searchData.size();
    }

    @Override
    public Object getItem(int position) {
        return searchData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        ViewHolder holder = null;
        // The row is inflated only when no recycled view is given, and the holder is kept in the
        // view's tag for later reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.friends_list_row, null);
            holder = new ViewHolder();

            holder.status = (ImageView) view.findViewById(R.id.status);

            holder.name = (TextView) view.findViewById(R.id.name);
            holder.image = (ImageView) view.findViewById(R.id.head);
            holder.signature = (TextView) view.findViewById(R.id.signature);
            // Sets the row's minimum height to 100.
            view.setMinimumHeight(100);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ContactBean contactInfo = searchData.get(position);

        // buildPw reads this tag when the photo is tapped, so it must be refreshed on every bind.
        holder.image.setTag(contactInfo);
        // A new listener is set on every bind so that it captures this row's contact, even when
        // the view is recycled.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent();

                // The group name passed on is whatever content description the clicked row view
                // carries.
                String grounp_name = (String) v.getContentDescription();

                i.putExtra("contactInfo", contactInfo);
                i.putExtra("groupName", grounp_name);


                i.setClass(activity, ContactInfoActivity.class);

                activity.startActivity(i);

            }

        });


        holder.image.setOnClickListener(imageClickListener);


        LogUtil.d("tag", "==> " + contactInfo.toString());

        // Name falls back from friend display name to display name, then to the main number.
        if (!StringUtil.isNullOrEmpty(contactInfo.getFriendDisplayName())) {
            holder.name.setText(contactInfo.getFriendDisplayName());
        } else if (!StringUtil.isNullOrEmpty(contactInfo.getDisplayName())) {
            holder.name.setText(contactInfo.getDisplayName());
        } else {
            holder.name.setText(contactInfo.getNumberMain());
        }

        // The second line falls back from signature to main number, then to empty text, which
        // clears any recycled value.
        if (!StringUtil.isNullOrEmpty(contactInfo.getSignature())) {
            holder.signature.setText(contactInfo.getSignature());
        } else if (!StringUtil.isNullOrEmpty(contactInfo.getNumberMain())) {
            holder.signature.setText(contactInfo.getNumberMain());
        } else {
            holder.signature.setText("");
        }

        // A stored photo is shown with rounded corners; otherwise the default contact icon is
        // used.
        if (contactInfo.getPhotoBitmap() != null) {
            holder.image.setImageBitmap(ImageUtil.getRoundedCornerBitmap(contactInfo.getPhotoBitmap()));
        } else {
            holder.image.setImageResource(R.drawable.rcs_default_contact_icon);
        }

        return view;
    }


    /**
     * Builds the popup's SMS item for the contact stored as the tapped view's tag.
     */
    public void buildPw(View view) {
        final ContactBean contactInfo = (ContactBean) view.getTag();

        //add items
        message = new ActionItem();
        message.setIcon(activity.getResources().getDrawable(R.drawable.rcs_sms));
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.dismiss();
                String msg = "";

                // When the contact has no main number, the tap only closes the popup. Otherwise an
                // SMS compose intent is started for that number with an empty sms_message extra.
                if (!StringUtil.isNullOrEmpty(contactInfo.getNumberMain())) {
                    Uri smsToUri = Uri.parse("smsto:" + contactInfo.getNumberMain());
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_message", msg);
                    activity.startActivity(intent);
                }
            }
        });

    }

    public static class ViewHolder {
        ImageView status;
        TextView name;
        TextView signature;
        ImageView image;
        LinearLayout showInfo;
    }
}
