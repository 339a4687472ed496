package com.ralrovik.ums.utils.transport.syncml.pim.vcard;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One vCard property line. propValue is the whole value (quoted-printable already decoded, base64
 * left as sent), propValueVector its parts split at unescaped ';'. Named parameters
 * (ENCODING=..., CHARSET=...) go to paramMap, TYPE values and bare parameters (CELL, HOME, ...) to
 * paramMapType.
 */
public class PropertyNode {

    public String propGroup;

    public String propName;

    public String propValue;

    public List<String> propValueVector = new ArrayList<String>();

    public ContentValues paramMap = new ContentValues();

    public Set<String> paramMapType = new HashSet<String>();
}
