/*
 * Orders contacts for a list. Contacts in the group named mFavName come first and contacts in the
 * "#" group come last. The rest are ordered case-insensitively by sort key and then by display
 * name, with entries that lack a key or name placed after those that have one. An exception during
 * a comparison is logged and the pair counts as equal.
 */
package com.ralrovik.ums.utils;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;

import java.util.Comparator;

public class ContactComparator implements Comparator<SimpleContactBean> {

    /**
     * Defaults to "", so with the no-argument constructor only contacts whose group name is
     * exactly "" move to the front. A null favourite name makes every equals call throw, and each
     * pair then compares as 0.
     */
    private String mFavName = "";

    public ContactComparator() {
    }

    public ContactComparator(String favName) {
        mFavName = favName;
    }

    @Override
    public int compare(SimpleContactBean c1, SimpleContactBean c2) {
        try {
            String sortkey1 = c1.getSimpleSortKey();
            String sortkey2 = c2.getSimpleSortKey();

            String name1 = c1.getDisplayName();
            String name2 = c2.getDisplayName();

            String groupName1 = c1.getGroupName();
            String groupName2 = c2.getGroupName();

            // The favourite check runs before the "#" check, so if mFavName is "#", those contacts
            // go first rather than last.
            if (mFavName.equals(groupName1) && !mFavName.equals(groupName2)) {
                return -1;
            } else if (!mFavName.equals(groupName1) && mFavName.equals(groupName2)) {
                return 1;
            } else if ("#".equals(groupName1) && !"#".equals(groupName2)) {
                return 1;
            } else if (!"#".equals(groupName1) && "#".equals(groupName2)) {
                return -1;
            } else {
                // compare simple key
                if (!StringUtil.isNullOrEmpty(sortkey1) && !StringUtil.isNullOrEmpty(sortkey2)) {
                    return sortkey1.compareToIgnoreCase(sortkey2);
                } else if (StringUtil.isNullOrEmpty(sortkey1) != StringUtil.isNullOrEmpty(sortkey2)) {
                    return StringUtil.isNullOrEmpty(sortkey1) ? 1 : -1;
                } else if (!StringUtil.isNullOrEmpty(name1) && !StringUtil.isNullOrEmpty(name2)) {
                    return name1.compareToIgnoreCase(name2);
                } else if (StringUtil.isNullOrEmpty(name1) != StringUtil.isNullOrEmpty(name2)) {
                    return StringUtil.isNullOrEmpty(name1) ? 1 : -1;
                }
                // Reached when neither contact has a sort key and neither has a display name, so
                // the pair counts as equal.
                return 0;
            }
        } catch (Exception e) {
            // The exception is logged and the method falls through to the final return 0, so a
            // failed comparison counts as equal.
            LogUtil.e("log", e.getMessage());
        }
        return 0;
    }

}
