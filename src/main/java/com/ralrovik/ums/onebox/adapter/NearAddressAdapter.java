/*
 * Lists nearby places from a list of NearAddressInfo, showing each row's name and vicinity plus a
 * mark when that entry is selected. Tapping a bound row returns that place's longitude, latitude
 * and name to the hosting Activity as its result and finishes it, so the context passed in must be
 * an Activity. setNearList and selectAddressPos change the data without redrawing; rows reflect
 * the change only when their views are bound again.
 */
package com.ralrovik.ums.onebox.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.logic.location.NearAddressInfo;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.utils.LogUtil;

import java.util.List;

public class NearAddressAdapter extends BaseAdapter {
    
    private Context context;

    /**
     * May be null; getCount then reports 0, so the list asks getView for no rows, and getView
     * reads the list without a null check.
     */
    private List<NearAddressInfo> address;

    /**
     * Holds the three child views of one inflated row in that row's tag, so rebinding skips
     * findViewById.
     */
    private static class ViewHolder {
        private TextView nameTxt;
        private TextView addressTxt;
        private ImageView selectedImg;
    }

    public NearAddressAdapter(Context context, List<NearAddressInfo> address) {
        super();
        this.context = context;
        this.address = address;
    }

    @Override
    public int getCount() {
        return address != null ? address.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return address != null ? address.get(position)
                : null;
    }
    
    /**
     * Replaces the list reference only; it does not notify the adapter's observers of the change.
     */
    public void setNearList(List<NearAddressInfo> mAddress){
        this.address = mAddress;
    }
    
    public List<NearAddressInfo> getNearLIst(){
       return address;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       final NearAddressInfo addressinfo = address
                .get(position);
        ViewHolder viewHoler = null;
        if (convertView == null) {
            viewHoler = new ViewHolder();
            // Inflated with a null parent, so the root layout attributes in address_item are not
            // resolved against the list.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.address_item, null);
            viewHoler.nameTxt = (TextView) convertView
                    .findViewById(R.id.name_txt);
            viewHoler.addressTxt = (TextView) convertView
                    .findViewById(R.id.address_txt);
            viewHoler.selectedImg = (ImageView) convertView
                    .findViewById(R.id.rcs_image_contact);
            convertView.setTag(viewHoler);
        } else {
            viewHoler = (ViewHolder) convertView.getTag();
        }
        
        if (addressinfo != null) {

            viewHoler.nameTxt.setText(addressinfo.getName());
            viewHoler.addressTxt.setText(addressinfo.getVicinity());

            // Visibility is set in both branches because a recycled row may still carry the
            // previous row's state.
            if (addressinfo.isSelected()) {
                viewHoler.selectedImg.setVisibility(View.VISIBLE);
            }else {
                viewHoler.selectedImg.setVisibility(View.GONE);
            }
        }
        
        // A new listener is attached on every bind, so a recycled row reports the place it now
        // shows, not the one it was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               // The receiving activity must read the extras under these keys: "lo" for longitude,
               // "la" for latitude and "desc" for the place name; the result code is
               // ConversationActivity.REQUEST_LOCATION.
               Intent intent = new Intent();
               intent.putExtra("lo", addressinfo.getLng());
               intent.putExtra("la", addressinfo.getLat());
               intent.putExtra("desc", addressinfo.getName());
               LogUtil.i("TAG", "getLocation  lo=="+addressinfo.getLng()+" la =="+addressinfo.getLat()+"desc  " + addressinfo.getName());
               ((Activity)context).setResult(ConversationActivity.REQUEST_LOCATION, intent);
               ((Activity)context).finish();
            }
        });
       
        
        return convertView;
    }
    
    /**
     * Clears every flag before setting one, so at most one entry is selected. index must be within
     * 0 to getCount() - 1 and the list must be non-null, or get throws.
     */
    public void selectAddressPos(int index) {
        int size = getCount();
        for (int i = 0; i < size; i++) {
            address.get(i).setSelected(false);
        }
        address.get(index).setSelected(true);
    }

}
