/*
 * Orders contacts for a list. Members of the favourite group named at construction come first and
 * the "#" group comes last. Among the rest, contacts with a sort key precede those without, and
 * remaining ties are broken by sort key or display name, ignoring case. isRu only changes how sort
 * keys are compared, and any exception is logged, with the pair treated as equal.
 */
package com.ralrovik.ums.utils;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;

import java.util.Comparator;

public class FavContactComparator implements Comparator<SimpleContactBean> {
    private String mFavName = "";
    boolean isRu;
	/**
	 * mFavName stays "" and isRu false, so contacts whose group name is "" are treated as
	 * favourites.
	 */
	public FavContactComparator() {
	  }

	  public FavContactComparator(String name, boolean isRu) {
	    this.mFavName = name;
		this.isRu = isRu;
	  }

	  @Override
	  public int compare(SimpleContactBean obj1, SimpleContactBean obj2) {
	    int result = -1;
	     try {
	    String sortkey1 = obj1.getSimpleSortKey();
	    String sortkey2 = obj2.getSimpleSortKey();
	    String name1 = obj1.getDisplayName();
	    String name2 = obj2.getDisplayName();
	    String groupName1 = obj1.getGroupName();
	    String groupName2 = obj2.getGroupName();
	    // sort by fav
	     if (this.mFavName.equals(groupName1)
	       && !this.mFavName.equals(groupName2)) {
	      result = -1;
	     } else if (!this.mFavName.equals(groupName1)
	       && this.mFavName.equals(groupName2)) {
	      result = 1;
	     }
	    else if ("#".equals(groupName1) && !"#".equals(groupName2)) {
			result = 1;
		} else if (!"#".equals(groupName1) && "#".equals(groupName2)) {
			result = -1;
		} else if (StringUtil.isNullOrEmpty(sortkey1) != StringUtil.isNullOrEmpty(sortkey2)) {
			result = StringUtil.isNullOrEmpty(sortkey1) ? 1 : -1;
		} else if (StringUtil.isNullOrEmpty(sortkey1) && StringUtil.isNullOrEmpty(name1) != StringUtil.isNullOrEmpty(name2)) {
			result = StringUtil.isNullOrEmpty(name1) ? 1 : -1;
		} 
	     else {
	        // Both branches give the same order; the isRu branch clamps the sort-key result to -1,
	        // 0 or 1, while the other returns compareToIgnoreCase's raw difference.
	        if(isRu){
	        	    // If either key is empty, both are by this point, so display names decide, and
	        	    // two empty names tie at 0.
	        	    if (StringUtil.isNullOrEmpty(sortkey1) || StringUtil.isNullOrEmpty(sortkey2)) {
						result = (!StringUtil.isNullOrEmpty(name1) && !StringUtil
										.isNullOrEmpty(name2)) ? name1.compareToIgnoreCase(name2)
										: 0;
					} else {
						result = sortkey1.compareToIgnoreCase(sortkey2);
						// Maps to -1 when key1 is less, 1 when greater and 0 when equal.
						if(result < 0){
							result = -1;
						} else if(result > 0){
							result = 1;
						}

					}

		          }else{
		          //a-z 
		          result = (!StringUtil.isNullOrEmpty(sortkey1) && !StringUtil
			      .isNullOrEmpty(sortkey2)) ? sortkey1
			      .compareToIgnoreCase(sortkey2) : (!StringUtil
			      .isNullOrEmpty(name1) && !StringUtil.isNullOrEmpty(name2)) ? name1
			      .compareToIgnoreCase(name2) : 0;
		 }
		 } } catch (Exception e) {
	      LogUtil.e("log", e.getMessage());
	      // Returning 0 on any failure, such as a null contact, lets the sort continue.
	      result = 0;
	     }
	     return result;
	   }
}
