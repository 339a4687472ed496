/*
 * Orders contacts by their simple sort key with a collator for the China locale. A null or empty
 * key is treated as the empty string, so two contacts that both lack a key compare equal.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ContactComparator implements Serializable, Comparator<ContactBean> {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so a deserialized comparator has null here; compare builds a new collator on
     * first use.
     */
    private transient Collator cmp = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(ContactBean object1, ContactBean object2) {
        String pingYingOne = object1.getSimpleSortKey();

        String pingYingTwo = object2.getSimpleSortKey();

        String tempNameFirst;
        if (pingYingOne == null) {
            tempNameFirst = "";
        } else {
            if (StringUtil.isNullOrEmpty(pingYingOne)) {
                tempNameFirst = "";
            } else {
                tempNameFirst = pingYingOne;
            }
        }
        String tempNameSecond;
        if (pingYingTwo == null) {
            tempNameSecond = "";
        } else {
            if (StringUtil.isNullOrEmpty(pingYingTwo)) {
                tempNameSecond = "";
            } else {
                tempNameSecond = pingYingTwo;
            }
        }

        if (cmp == null) {
            cmp = Collator.getInstance(Locale.CHINA);
        }
        // Collator.compare gives negative, zero or positive; for example, a null key and an empty
        // key both become "" and give 0.
        return cmp.compare(tempNameFirst, tempNameSecond);
    }
}
