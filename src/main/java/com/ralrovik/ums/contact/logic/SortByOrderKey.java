/*
 * A Comparator over ContactBean objects that returns 0 for every pair, so a stable sort keeps the
 * input order; arguments that are not ContactBean throw ClassCastException.
 */
package com.ralrovik.ums.contact.logic;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.Comparator;

class SortByOrderKey implements Comparator {

	@Override
	public int compare(Object obj1, Object obj2) {
		int value = 0;
		
		ContactBean bean1 = (ContactBean)obj1;
		ContactBean bean2 = (ContactBean)obj2;
		
		// all contacts compare as equal
		return value;
	}
}
