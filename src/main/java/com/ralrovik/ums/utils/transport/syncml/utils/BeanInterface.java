package com.ralrovik.ums.utils.transport.syncml.utils;

import java.util.List;
import java.util.Map;

/**
 * Lets callers read an object's attribute names, name-to-value map and root name.
 */
public interface BeanInterface {
    List<String> getAttributeList();
    Map<String,String> getAttributeMap();
    String getRootName();
}
