package com.ralrovik.ums.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.packageset.ui.SettingComboActivity;
import com.ralrovik.ums.more.setting.model.ListItemEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateListItem {
	
    /**
     * clear the layout and create list items from map data
     * @param context
     * @param parentView
     * @param data
     * @param from
     * @param listener
     */
    public static void addOneItem(Context context,LinearLayout parentView,List<Map<String,Object>> data,String[] from,View.OnClickListener listener){
        // Clears the layout first, so repeated calls replace the rows instead of appending to
        // them.
        parentView.removeAllViews();
        setAdapter(context, parentView, data, from, listener);
    }
    
    /**
     * get all imageView for click
     * @return
     */
    public static List<ImageView> getImageViews(){
    	// Holds the right-hand images from the most recent map-based setAdapter call. It is null
    	// until that overload has run once.
    	return images;
    }
    
    /**
     * set all imageView for click
     */
    private static List<ImageView> images;

    /**
     * Appends to parentView without clearing it, and ids restart at 0 on every call; setRmAdapter
     * clears the layout first.
     */
    public static void setAdapter(Context context,int itemID,LinearLayout parentView,List<ListItemEntity> datas ,View.OnClickListener listener,boolean isRM){
    	int size = datas.size();
        for(int i=0;i<size;i++){
        	ListItemEntity data = datas.get(i);
        	//create View to show data;
        	View itemView = setItemValue(context, itemID, parentView, data, listener, isRM);
        	// The id is the row's index in datas, so a shared click listener can tell rows apart
        	// with getId().
        	itemView.setId(i);
        	//set background;
        	setViewBackground(itemView,size,i);
        	//add view into layout
        	parentView.addView(itemView);
        }
    }

    public static void setAdapter(Context context,LinearLayout parentView,List<Map<String,Object>> data,String[] from,android.view.View.OnClickListener listener ){
    	int size = data.size();
    	// Replaced on every call, so images from an earlier list are dropped.
    	images = new ArrayList<ImageView>();
    	for(int i=0;i<size;i++){
    		Map<String,Object> item = data.get(i);
    		//create the item view
    		View itemView = LayoutInflater.from(context).inflate(R.layout.list_select_item, null);
    		//get View in item
    		ImageView list_item_left_img = (ImageView) itemView.findViewById(R.id.list_item_left_img);
    		ImageView list_item_right_img = (ImageView) itemView.findViewById(R.id.list_item_right_img);
    		TextView list_item_left_txt = (TextView) itemView.findViewById(R.id.list_item_left_txt);
    		TextView list_item_right_txt = (TextView) itemView.findViewById(R.id.list_item_right_txt);
    		//bind data valule
    		list_item_left_img.setImageResource((Integer)item.get(from[0]));
    		list_item_right_img.setImageResource((Integer)item.get(from[from.length-1]));
    		list_item_left_txt.setText((String)item.get(from[1]));
    		
    		//set ImageViews
    		images.add(list_item_right_img);
    		
    		list_item_right_txt.setText((String)item.get(from[2]));
    		//set id to inner id for convenient to find specify items
    		itemView.setId(i);
    		itemView.setOnClickListener(listener);
    		//set item background
    		setViewBackground(itemView,size,i);
    		//add item to parentView
    		parentView.addView(itemView);
    	}
    }
    /**
     * create list And set right image as The same
     * @param parentView
     * @param data
     * @param from keys of item data, from[1] is the text
     *  @param resource item layout ID
     *  @param imgID img right
     *  @param click view click
     */
    public static void setAdapter(Context context,LinearLayout parentView, List<Map<String,Object>> data,String[] from,View.OnLongClickListener listener ,int resource,int imgID,View.OnClickListener click){
        parentView.removeAllViews();
        int size = data.size();
        for(int i=0;i<size;i++){
            Map<String,Object> item = data.get(i);
            //create the item view
            View itemView = LayoutInflater.from(context).inflate(resource, null);
            //get View in item
            TextView list_item_left_txt = (TextView) itemView.findViewById(R.id.msg_conf_num_item_left_txt);
            Button list_item_right_img = (Button) itemView.findViewById(R.id.msg_conf_num_item_right_btn);
            list_item_right_img.setBackgroundResource(imgID);
            //bind data valule
            list_item_left_txt.setText((String)item.get(from[1]));
            itemView.setId(i);
            itemView.setOnLongClickListener(listener);
            itemView.setOnClickListener(click);
        	//set background
           setViewBackground(itemView,size,i);
           //add to parent View
           parentView.addView(itemView);
        } 
    }
    
    /**
     * set Adapter And show the select image on the selected items
     * @param parentView
     * @param data
     * @param from keys of item data, from[1] is the text
     *  @param resource item layout ID
     *  @param integer positions of the selected items
     */
    public static void setAdapter(SettingComboActivity context,LinearLayout parentView, List<Map<String,Object>> data,String[] from,SettingComboActivity listener ,int resource,List<Integer> integer){
        parentView.removeAllViews();
        int size = data.size();
        for(int i=0;i<size;i++){
            Map<String,Object> item = data.get(i);
            //create the item view
            View itemView = LayoutInflater.from(context).inflate(resource, null);
            //get View in item
            ImageView selectImg = (ImageView) itemView.findViewById(R.id.package_item_right_select_img);
            TextView list_item_left_txt = (TextView) itemView.findViewById(R.id.package_item_left_txt);
            //bind data valule
            list_item_left_txt.setText((String)item.get(from[1]));
            // Rows listed in integer show the select image. Other rows keep the layout's default
            // visibility.
            for(int j=0;j<integer.size();j++){
            	if(i == integer.get(j)){
            		selectImg.setVisibility(View.VISIBLE);
            	}
            }
            itemView.setId(i);
            itemView.setOnClickListener(listener);
              //set background
           setViewBackground(itemView,size,i);
           //add to parent View
           parentView.addView(itemView);
        } 
    }
    
    public static void setAdapterForEmail(Context context,int itemID,LinearLayout parentView,List<ListItemEntity> datas ,View.OnClickListener listener,boolean isRM){
    	int size = datas.size();
        for(int i=0;i<size;i++){
        	ListItemEntity data = datas.get(i);
        	//create View to show data;
        	View itemView = setItemValue(context, itemID, parentView, data, listener, isRM);
        	itemView.setId(i);
        	//set background;
        	setViewBackground(itemView,size+1,i+1);
        	//add view into layout
        	parentView.addView(itemView);
        }
    }
	
    public static void setRmAdapter(Context context,int itemID,LinearLayout parentView,List<ListItemEntity> datas ,View.OnClickListener listener){
    	parentView.removeAllViews();
    	setAdapter(context, itemID, parentView, datas, listener, true);
    }
    
    /**
     * set the background of the right text of the first items
     * @param layout
     * @param values only the first values.length items get the background
     * @param bg  background resource id
     * @param isHide if the right text is "0", hide it or not
     */
    public static void setAlterTxtBg(LinearLayout layout,String[] values,int bg,boolean isHide){
    	int len = layout.getChildCount();
    	int index = 0;
    	for(int i =0;i<len;i++){
    		View view = layout.getChildAt(i);
    		
    		// Only RelativeLayout children count toward index, so other views in the layout do not
    		// use up entries of values.
    		if(view instanceof RelativeLayout){
    			index +=1;
    			TextView txt = (TextView) view.findViewById(R.id.list_item_right_txt);
    			if(index <= values.length){
    				if(!txt.getText().equals("")){
    					txt.setBackgroundResource(bg);
    				}
    			}
    			// This runs after the background step, so a "0" with isHide set clears both the
    			// text and any background just applied.
    			if(txt.getText().equals("0") && isHide ){
    				txt.setText(null);
    				txt.setBackgroundResource(0);
    			}
    		}
    	}
    }//setAlterTxtBg end 
		
    /**
     * set list item background
     * @param parentView
     * @param index number of items
     * @param resID  position of the item
     */
    public static void setListBackground(View parentView,int index,int resID){
		// With a single item it gets the bottom background; otherwise every item but the last gets
		// the middle one.
		if(index == 1){
			parentView.setBackgroundResource(R.drawable.package_list_bg_bottom);
		}else
		if(resID < (index - 1)){
			parentView.setBackgroundResource(R.drawable.package_list_bg_middle);
		}else{
			parentView.setBackgroundResource(R.drawable.package_list_bg_bottom);
		}
	}
    
    /**
     * index is the item count and resID the position. For three items: up, corner, down. A single
     * item gets the fully rounded background.
     */
    public static void setViewBackground(View parent,int index,int resID){
		if(index == 1){
			parent.setBackgroundResource(R.drawable.newlist_item_circle_all_bg_xml);
		}else   
		if( resID == 0 ){
			parent.setBackgroundResource(R.drawable.newlist_item_circle_up_bg_xml);
		}else 
		if(resID == (index - 1)){
			parent.setBackgroundResource(R.drawable.newlist_item_circle_down_bg_xml);
		}else{
			parent.setBackgroundResource(R.drawable.newlist_item_corner_bg_xml);
		}
	}
	
    /**
     * set Text Style
     * @param context
     * @param group
     * @param position
     * @param sytleID
     */
    public static void setTextStyle(Context context,ViewGroup group,int position,int sytleID){
    	// The child at position must be a RelativeLayout containing list_item_right_txt, or the
    	// cast fails.
    	RelativeLayout layout = (RelativeLayout) group.getChildAt(position);
    	TextView rightTxt = (TextView) layout.findViewById(R.id.list_item_right_txt);
    	rightTxt.setTextAppearance(context, sytleID);
    	
    }
    
    /**
     * set item value
     * @param context
     * @param itemID
     * @param parentView
     * @param data
     */
    private static View setItemValue(Context context,int itemID,ViewGroup parentView,ListItemEntity data,View.OnClickListener listener,boolean isRM){
    	//create the item view
        View itemView= LayoutInflater.from(context).inflate(itemID, null);

        //get View in item
        ImageView list_item_left_img = (ImageView) itemView.findViewById(R.id.list_item_left_img);
        ImageView list_item_right_img = (ImageView) itemView.findViewById(R.id.list_item_right_img);
        TextView list_item_left_txt = (TextView) itemView.findViewById(R.id.list_item_left_txt);
        TextView list_item_right_txt = (TextView) itemView.findViewById(R.id.list_item_right_txt);
        
        TextView countTxt = (TextView) itemView.findViewById(R.id.list_item_left_count);
        // The count view is optional in the layout, and an empty count leaves its text unchanged.
        if(countTxt != null){
	        if (!TextUtils.isEmpty(data.getUnlinkCount())) {
	            countTxt.setText(data.getUnlinkCount());
	        }
        }
        
        //bind data valule
        list_item_left_img.setImageResource(data.getItemImgData());
        list_item_right_img.setImageResource(data.getOpenImgData());

        String ok_chat = RalroVikDroid.getContext().getString(R.string.odnoklass_chat);
        String ok_sns = RalroVikDroid.getContext().getString(R.string.sns_odn);
        String facebook_chat = RalroVikDroid.getContext().getString(R.string.sns_facebook_chat);
        String facebook_sns = RalroVikDroid.getContext().getString(R.string.sns_facebook);

        // Chat entries are shown under their matching SNS label; every other item shows
        // getItemData() as is.
        if (ok_chat.equals(data.getItemData())) {
            list_item_left_txt.setText(ok_sns);
        }else if (facebook_chat.equals(data.getItemData())) {
            list_item_left_txt.setText(facebook_sns);
        }else {
            list_item_left_txt.setText(data.getItemData());
        }
        
	list_item_right_txt.setText(data.getAlterData());

	// The tag is set only when attached info exists, so the view's existing tag is otherwise left
	// unchanged.
	if(data.getAttachedInfo() != null){
		itemView.setTag(data.getAttachedInfo());
	}
	itemView.setOnClickListener(listener);
        return itemView;
    }
}
