package com.ralrovik.ums.more.setting.utils;

import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.Comparator;

/**
 * Sorts contacts by simple sort key, or by the display name where a contact
 * has no sort key (as ChooseContactActivity groups them), falling back to
 * the display name when the keys are equal.
 */
public class ContactBeanComparator implements Comparator<ContactBean> {

    @Override
    public int compare(ContactBean contact1, ContactBean contact2) {
        String name1 = StringUtil.isNullOrEmpty(contact1.getDisplayName()) ? "" : contact1.getDisplayName();
        String name2 = StringUtil.isNullOrEmpty(contact2.getDisplayName()) ? "" : contact2.getDisplayName();

        String sortkey1 = StringUtil.isNullOrEmpty(contact1.getSimpleSortKey()) ? name1 : contact1.getSimpleSortKey();
        String sortkey2 = StringUtil.isNullOrEmpty(contact2.getSimpleSortKey()) ? name2 : contact2.getSimpleSortKey();

        int value = 0;
        if (!sortkey1.equalsIgnoreCase(sortkey2))// 1、简拼不相等
        {
            if (sortkey1.compareToIgnoreCase(sortkey2) > 0)// 简拼大于
            {
                value = 1;
            } else // 简拼小于
            {
                value = -1;
            }
        } else // 2、简拼相等，比较全拼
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
