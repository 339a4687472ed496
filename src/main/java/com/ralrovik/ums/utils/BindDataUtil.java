/*
 * Builds row data for list adapters from parallel arrays, one row per entry of the title array.
 * The two createData overloads produce maps keyed by the names in from or fromPkg; the from keys
 * line up by position with the view ids in to. createDataForEntity fills ListItemEntity objects
 * instead. Null or short image arrays fall back to 0 for left icons and to a default drawable for
 * right icons, while missing text entries are simply left out.
 */
package com.ralrovik.ums.utils;

import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.model.ListItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>构造简单适配器（Adapter）所需要的数据</p>
 */
public class BindDataUtil{
	/**
	 * Keys pair by position with the view ids in to: the left image, left text, right text and
	 * right image.
	 */
	public static final String[] from = {"leftImg", "leftTxt","rightType","rightImg"};
	public static final String[] fromPkg = {"leftIcon", "pkgTxt","arrowIcon"};
	public static final int[] to = {R.id.list_item_left_img, R.id.list_item_left_txt,R.id.list_item_right_txt, R.id.list_item_right_img};
	
	/**
	 * 创建个数不统一的list列表的数据
	 * @param leftImgData
	 * @param pkgTxt
	 * @param rightImgData
	 * @return
	 */
	public static List<Map<String, Object>> createData(int[] leftImgData, String[] pkgTxt, int[] rightImgData){
		List<Map<String, Object>> lstBindData = new ArrayList<Map<String, Object>>();
		// A null title array yields an empty list. The length of pkgTxt sets the row count even
		// when the image arrays are longer.
		if(pkgTxt == null){
			return lstBindData;
		}
		Map<String, Object> map = null;
	    for (int i = 0; i < pkgTxt.length; i++) {
	    	map = new HashMap<String,Object>();
	    	// 设置左侧图标
	    	if(leftImgData != null){
	    		if(i < leftImgData.length){
    				map.put(fromPkg[0], leftImgData[i]);
    			}else{
    				map.put(fromPkg[0], 0);
    			}
	    	}else{
	    		map.put(fromPkg[0], 0);
	    	}
	    	// 设置内容标题
	    	if(i < pkgTxt.length && pkgTxt[i] != null){
	    		// A null title leaves the key absent from that row's map.
	    		map.put(fromPkg[1], pkgTxt[i]);
	    	}
	    	// 设置右侧图标
    		if(rightImgData != null){
    			if(i < rightImgData.length){
    				map.put(fromPkg[2], rightImgData[i]);
    			}else{
    				// Rows past the end of rightImgData get the next-page arrow.
    				map.put(fromPkg[2], R.drawable.rcs_nextpage);
    			}
    		}else{
    			map.put(fromPkg[2], R.drawable.rcs_nextpage);
    		}
			lstBindData.add(map);
		}
		return lstBindData;
	}
	
	/**
	 * data must be non-null; its length sets the row count, and a null entry is stored as a null
	 * title.
	 */
	public static List<Map<String, Object>> createData(String[] data, String[] rightTxtData,int[] leftImgData,int[] rightImgData){
		List<Map<String, Object>> lstBindData = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;
	    for (int i = 0; i < data.length; i++) {
	    	map = new HashMap<String,Object>();
	    	// 设置内容标题
	    	map.put(from[1], data[i]);
	    	// 设置左侧图标
	    	if(leftImgData != null){
	    		if(i < leftImgData.length){
    				map.put(from[0], leftImgData[i]);
    			}else{
    				map.put(from[0], 0);
    			}
	    	}else{
	    		map.put(from[0], 0);
	    	}
	    	// 设置右侧标题
    		if(rightTxtData != null){
    			// A missing or null right text leaves the key absent, not set to null.
    			if(i < rightTxtData.length && rightTxtData[i] != null){
    				map.put(from[2], rightTxtData[i]);
    			}
    		}
    		// 设置右侧图标
    		if(rightImgData != null){
    			if(i < rightImgData.length){
    				map.put(from[3], rightImgData[i]);
    			}else{
    				map.put(from[3], R.drawable.rcs_nextpage);
    			}
    		}else{
    			map.put(from[3], R.drawable.rcs_nextpage);
    		}
			lstBindData.add(map);
		}
		return lstBindData;
	}
	
	
	/**
	 * Replaced with a new list on every call, so lists returned by earlier calls are not changed.
	 */
	private static List<ListItemEntity> bindData = null;
	/**
	 * 使用实体类绑定列表数据时，创建列表数据
	 * @param ItemData
	 * @param alterData
	 * @param itemImgData
	 * @param openImgData
	 * @return
	 */
	public static List<ListItemEntity> createDataForEntity(String[] ItemData,String[] alterData,
																int[] itemImgData, int[] openImgData){
		bindData = new ArrayList<ListItemEntity>();
		for (int i = 0; i < ItemData.length; i++) {
			ListItemEntity item = new ListItemEntity();
	    	item.setItemData(ItemData[i]);
	    	if(itemImgData != null){
	    		if(i < itemImgData.length){
	    			item.setItemImgData(itemImgData[i]);
    			}else{
    				item.setItemImgData(0);
    			}
	    	}else{
	    		item.setItemImgData(0);
	    	}
    		if(alterData != null){
    			// Blank or whitespace-only alter text is skipped, leaving the item's value unset.
    			if(i < alterData.length && alterData[i] != null && !alterData[i].trim().equals("")){
    				item.setAlterData(alterData[i]);
    			}
    		}
    		if(openImgData != null){
    			if(i < openImgData.length){
    				item.setOpenImgData(openImgData[i]);
    			}else{
    				// Items past the end of openImgData, or all items when it is null, get the
    				// triangle drawable.
    				item.setOpenImgData(R.drawable.onebox_triangle);
    			}
    		}else{
    			item.setOpenImgData(R.drawable.onebox_triangle);
    		}
			bindData.add(item);
		}
		return bindData;
	}

}
