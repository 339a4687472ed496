package com.ralrovik.ums.more.setting.utils;

import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.Comparator;

/**
 * Sorts contacts by simple sort key, falling back to the display name
 * when either sort key is empty.
 */
public class ContactBeanComparator implements Comparator<ContactBean> {

    @Override
    public int compare(ContactBean contact1, ContactBean contact2) {
        String sortkey1 = contact1.getSimpleSortKey();
        String sortkey2 = contact2.getSimpleSortKey();

        String name1 = contact1.getDisplayName();
        String name2 = contact2.getDisplayName();

        int value = 0;
        if (!StringUtil.isNullOrEmpty(sortkey1) && !StringUtil.isNullOrEmpty(sortkey2))// 1、简拼都不为空
        {
            if (sortkey1.equalsIgnoreCase(sortkey2))// 简拼相等
            {
                value = 0;
            } else if (sortkey1.compareToIgnoreCase(sortkey2) > 0)// 简拼大于
            {
                value = 1;
            } else // 简拼小于
            {
                value = -1;
            }
        } else if (!StringUtil.isNullOrEmpty(name1) && !StringUtil.isNullOrEmpty(name2))// 2、简拼有一个为空（拼音），比较全拼
        {
            if (name1.equalsIgnoreCase(name2))// 全拼相等
            {
                value = 0;
            } else if (name1.compareToIgnoreCase(name2) > 0)// 全拼大于
            {
                value = 1;
            } else // 全拼小于
            {
                value = -1;
            }
        }
        return value;
    }

}
