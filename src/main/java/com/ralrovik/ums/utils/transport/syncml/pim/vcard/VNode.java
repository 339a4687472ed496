package com.ralrovik.ums.utils.transport.syncml.pim.vcard;

import java.util.ArrayList;
import java.util.List;

/**
 * One BEGIN:VCARD ... END:VCARD block: its properties in file order.
 */
public class VNode {

    public String VName;

    public List<PropertyNode> propList = new ArrayList<PropertyNode>();
}
