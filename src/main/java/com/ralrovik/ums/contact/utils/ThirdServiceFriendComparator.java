package com.ralrovik.ums.contact.utils;

import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import java.util.Comparator;

/**
 * @title ThirdServiceFriendComparator
 * @description 代表按优先级排序
 */
public class ThirdServiceFriendComparator implements Comparator<ThirdServiceFriend> {

  @Override
  public int compare(ThirdServiceFriend thirdFriendOne, ThirdServiceFriend thirdFriendTwo) {
    // Status is looked up live for each comparison, and priorities are Strings. Order is therefore
    // lexicographic: "10" sorts before "2".
    String statusOnePriority = SnsStatusUtils.getStatusPriority(XmppManager.getInstance().getFriendStatus(thirdFriendOne.getThirdFriendId()));
    String statusTwoPriority = SnsStatusUtils.getStatusPriority(XmppManager.getInstance().getFriendStatus(thirdFriendTwo.getThirdFriendId()));
    if (!statusOnePriority.equals(statusTwoPriority)) {
      return statusOnePriority.compareTo(statusTwoPriority);
    } else {
      // Equal priorities fall back to a case-insensitive name order. Null or empty names sort
      // after all others, and two such names count as equal.
      if (!StringUtil.isNullOrEmpty(thirdFriendOne.getDisplayName()) && !StringUtil.isNullOrEmpty(thirdFriendTwo.getDisplayName())) {
        return thirdFriendOne.getDisplayName().compareToIgnoreCase(thirdFriendTwo.getDisplayName());
      } else {
        return Boolean.compare(StringUtil.isNullOrEmpty(thirdFriendOne.getDisplayName()), StringUtil.isNullOrEmpty(thirdFriendTwo.getDisplayName()));
      }
    }
  }

}
