/*
 * Parses an XML string into beans by reflection. getDoc masks three entities, strips whitespace
 * before each tag and builds a DOM, and xmlToBean then walks it. An element whose name, with '-'
 * and '_' removed, matches the bean's simple class name (optionally with the postfix) fills that
 * bean from its attributes and children. Any other element is treated as one field of the current
 * bean and goes to setObj, which converts its text by field type, builds nested beans, or fills
 * List fields through getList. Reflection, date and XML parse failures are logged rather than
 * thrown.
 */
package com.ralrovik.ums.utils.transport.syncml.utils;

import com.ralrovik.ums.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Maps XML documents onto Java beans by reflection.
 */
public final class XMLReflectUtil {
    /**
     * These are the two listType values. getList builds beans for OBJECT, compared ignoring case,
     * and takes child text for anything else, STRING included.
     */
    public static final String STRING = "string";
    public static final String OBJECT = "object";

    private static XMLReflectUtil instance;

    /**
     * postFix lets a name match with "Name" appended, so node "file" can fill field "fileName".
     * Neither field is changed in this class, and every call on the shared instance reads them.
     */
    private String postFix = "Name";
    private String format = "yyyy-MM-dd";

    private XMLReflectUtil() {
    }

    public static synchronized XMLReflectUtil getInstance() {
        if (instance == null) {
            instance = new XMLReflectUtil();
        }
        return instance;
    }

    /**
     * Children of a matching element are walked with OBJECT, so a caller's listType reaches
     * getList only when node itself is a field element. Text and comment children also come
     * through here, but they have no attributes and names like "#text" match no Java field, so
     * they change nothing.
     */
    private Object xmlToBean(Node node, Object obj, String listType) {
        // getDeclaredFields holds only this class's own fields, so inherited fields are never
        // filled.
        Field[] fields = obj.getClass().getDeclaredFields();
        String nodeN = replaceString(node.getNodeName());

        // the node is a field of obj rather than obj itself
        if (!nodeN.equalsIgnoreCase(obj.getClass().getSimpleName()) && !(nodeN + postFix).equalsIgnoreCase(obj.getClass().getSimpleName())) {
            setObj(node, fields, obj, listType);
        } else {
            setAttr(node, obj, fields);
            NodeList childs = node.getChildNodes();

            if ((childs == null) || (childs.getLength() == 0)) {
                return obj;
            }
            for (int k = 0; k < childs.getLength(); k++) {
                Node childNode = childs.item(k);
                xmlToBean(childNode, obj, OBJECT);
            }
        }

        return obj;
    }

    /**
     * Skips the class-name check and the root's attributes. Every child is mapped as a field of
     * obj, and the caller's listType is kept so it can reach List fields.
     */
    private Object xmlToBeanDif(Node node, Object obj, String listType) {
        NodeList childs = node.getChildNodes();

        if ((childs == null) || (childs.getLength() == 0)) {
            return obj;
        }
        for (int k = 0; k < childs.getLength(); k++) {
            Node childNode = childs.item(k);
            xmlToBean(childNode, obj, listType);
        }

        return obj;
    }

    /**
     * Beans sit one level below the root's first child, as in <root><list><t/><t/></list></root>.
     * Because replaceBlank removed whitespace before tags, that first child is the wrapper
     * element, not indentation text. t needs an accessible no-arg constructor, and an item whose
     * name doesn't match t fills one field of the new instance instead.
     */
    public List getInfos(String path, Class t) {
        List<Object> plugins = new ArrayList<Object>();
        Document doc = getDoc(path);
        Node root = doc.getDocumentElement();
        NodeList nodes = root.getFirstChild().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.TEXT_NODE)
                continue;
            Object obj = getObjectFromClass(t);
            xmlToBean(nodes.item(i), obj, OBJECT);
            plugins.add(obj);
        }
        return plugins;
    }

    /**
     * Sets the field of obj that matches the node name from the node's content.
     *
     * @param node
     * @param fields
     * @param obj
     * @param listType
     */
    private void setObj(Node node, Field[] fields, Object obj, String listType) {
        for (int i = 0; i < fields.length; i++) {
            // setAttr runs on every pass, so the element's attributes land in obj's same-named
            // fields, not in the field the element names. With no declared fields it never runs.
            setAttr(node, obj, fields);
            String nodeName = replaceString(node.getNodeName());
            if (!fields[i].getName().equalsIgnoreCase(nodeName) && !fields[i].getName().equalsIgnoreCase(nodeName + postFix))
                continue;
            if (fields[i].getType() == String.class) {
                setProperty(fields[i], obj, getNodeValue(node));
            } else if (fields[i].getType() == int.class) {
                // An empty element has no first child, and Field.set rejects null for a primitive
                // with IllegalArgumentException, which setProperty logs, so the field keeps its
                // value. Non-numeric text throws NumberFormatException out of the whole call.
                if (node.getFirstChild() == null)
                    setProperty(fields[i], obj, null);
                else
                    setProperty(fields[i], obj, Integer.parseInt(node.getFirstChild().getNodeValue()));
            } else if (fields[i].getType() == long.class) {
                if (node.getFirstChild() == null)
                    setProperty(fields[i], obj, null);
                else
                    setProperty(fields[i], obj, Long.parseLong(node.getFirstChild().getNodeValue()));
            } else if (fields[i].getType() == Date.class) {
                // getDate gives null when the text doesn't parse, so a bad date clears the field
                // instead of keeping it.
                if (node.getFirstChild() == null)
                    setProperty(fields[i], obj, null);
                else
                    setProperty(fields[i], obj, getDate(node));
            } else if (fields[i].getType() == float.class) {
                if (node.getFirstChild() == null)
                    setProperty(fields[i], obj, null);
                else
                    setProperty(fields[i], obj, Float.parseFloat(node.getFirstChild().getNodeValue()));
            } else if (fields[i].getType() == double.class) {
                if (node.getFirstChild() == null)
                    setProperty(fields[i], obj, null);
                else
                    setProperty(fields[i], obj, Double.parseDouble(node.getFirstChild().getNodeValue()));
            } else if (fields[i].getType() == List.class) {
                // The new list replaces whatever the field held, even when no child element yields
                // an entry.
                List list = new ArrayList();
                getList(node, list, listType, fields[i]);
                setProperty(fields[i], obj, list);
            } else {
                // The field type needs an accessible no-arg constructor, or subObject is null and
                // the field is skipped. The bean is filled from this same node, and its children
                // are read only when the node name also matches the type's simple name.
                Object subObject = getObjectFromClass(fields[i].getType());
                // boolean and the other unlisted primitives, and boxed types such as Integer, have
                // no no-arg constructor, so newInstance fails and the field is skipped.
                if (subObject == null)
                    continue;
                Object r = xmlToBean(node, subObject, OBJECT);
                setProperty(fields[i], obj, r);
            }
        }
    }

    /**
     * Fills list from the child elements of node, as beans or as strings.
     *
     * @param node
     * @param list
     * @param listType
     * @param field
     */
    private void getList(Node node, List list, String listType, Field field) {

        // list element classes live in the declaring class's package
        Class<?> declare = field.getDeclaringClass();
        // With pack "a.b", child <item> loads "a.b.Item". Child names keep any '-' or '_' here,
        // unlike field matching.
        String pack = declare.getPackage().getName();
        NodeList listChild = node.getChildNodes();
        for (int o = 0; o < listChild.getLength(); o++) {
            Node child = listChild.item(o);

            if (child.getNodeType() == Node.TEXT_NODE)
                continue;

            if (OBJECT.equalsIgnoreCase(listType)) {
                String className = pack + "." + getString(child.getNodeName());
                Object subObject = getObjectFromClassName(className);
                if (subObject == null)
                    continue;
                // The child's name matches the new bean's class ignoring case, so its attributes
                // and children fill it.
                Object r = xmlToBean(child, subObject, OBJECT);
                list.add(r);
            } else {
                // A string list needs text in each child, because an empty child has no first
                // child to read.
                String string = child.getFirstChild().getNodeValue();
                list.add(string);
            }
        }
    }

    /**
     * If the root's name matches t, its attributes and children fill the instance. Otherwise the
     * root is read as a single field of it, and only then does listType take effect.
     */
    public Object getInfoSigle(String path, Class t, String listType) {
        Object obj = null;
        Document doc = getDoc(path);
        Node node = doc.getDocumentElement();
        if (node.getNodeType() != Node.TEXT_NODE) {
            obj = getObjectFromClass(t);

            xmlToBean(node, obj, listType);
        }
        return obj;
    }

    /**
     * Unlike getInfoSigle, root attributes are ignored and listType reaches List fields named by
     * the root's children.
     */
    public Object getInfoSigleDif(String path, Class t, String listType) {
        Object obj = null;
        Document doc = getDoc(path);
        Node node = doc.getDocumentElement();
        if (node != null && node.getNodeType() != Node.TEXT_NODE) {
            obj = getObjectFromClass(t);

            xmlToBeanDif(node, obj, listType);
        }
        return obj;
    }

    /**
     * Sets a field value by reflection, ignoring a null field.
     *
     * @param f
     * @param o
     * @param value
     */
    private void setProperty(Field f, Object o, Object value) {
        // findField returns null when no field matches an attribute. IllegalArgumentException
        // covers null into a primitive and a type mismatch, such as an attribute string aimed at
        // an int field, and both leave the field unchanged.
        if (f == null)
            return;
        try {
            if (!f.isAccessible())
                f.setAccessible(true);
            f.set(o, value);
        } catch (IllegalArgumentException e) {
            LogUtil.i("IllegalArgumentException", e.getMessage() + "e.printStackTrace()");
        } catch (DOMException e) {
            LogUtil.i("DOMException", e.getMessage() + "e.printStackTrace()");
        } catch (IllegalAccessException e) {
            LogUtil.i("IllegalAccessException", e.getMessage() + "e.printStackTrace()");
        }
    }

    private Date getDate(Node node) {
        // A new formatter per call keeps concurrent users of the singleton from sharing
        // SimpleDateFormat, which is not thread-safe. Leniency is on by default, so out-of-range
        // parts roll over, and parse reads only a leading match, so trailing text is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(node.getFirstChild().getNodeValue());
        } catch (DOMException e1) {
            LogUtil.i("DOMException", e1.getMessage() + "e.printStackTrace()");
        } catch (ParseException e1) {
            LogUtil.i("ParseException", e1.getMessage() + "e.printStackTrace()");
        }
        return date;
    }

    /**
     * "file-name" and "FILE_NAME" both lose their separators and then match field fileName
     * ignoring case. Attribute names never pass through here.
     */
    private String replaceString(String nodeN) {
        if (nodeN.indexOf('-') != -1)
            nodeN = nodeN.replaceAll("-", "");
        if (nodeN.indexOf('_') == -1)
            return nodeN;
        return nodeN.replaceAll("_", "");
    }

    /**
     * The English locale keeps the uppercasing independent of the default locale, so "item" gives
     * "Item".
     */
    private String getString(String str) {
        String s = String.valueOf(str.charAt(0));
        s = s.toUpperCase(Locale.ENGLISH);
        String temp = str.substring(1);
        return s + temp;
    }


    /**
     * A missing class, an abstract class or a class without an accessible no-arg constructor
     * yields null after logging, and callers skip it.
     */
    private Object getObjectFromClassName(String className) {
        Object subObject = null;
        try {
            subObject = Class.forName(className).newInstance();
        } catch (IllegalAccessException e) {
            LogUtil.i("IllegalAccessException", e.getMessage() + "e.printStackTrace()");
        } catch (InstantiationException e) {
            LogUtil.i("InstantiationException", e.getMessage() + "e.printStackTrace()");
        } catch (ClassNotFoundException e) {
            LogUtil.i("ClassNotFoundException", e.getMessage() + "e.printStackTrace()");
        }
        return subObject;
    }

    private Object getObjectFromClass(Class classType) {
        Object subObject = null;
        try {
            subObject = classType.newInstance();
        } catch (IllegalAccessException e) {
            LogUtil.i("IllegalAccessException", e.getMessage() + "e.printStackTrace()");
        } catch (InstantiationException e) {
            LogUtil.i("InstantiationException", e.getMessage() + "e.printStackTrace()");
        }
        return subObject;
    }

    /**
     * replace substitutes these tokens for &lt;, &gt; and &amp;, so parsed text and attribute
     * values carry the tokens where the entities stood.
     */
    public static final String SLT = "111aaasssdddfdsf5y348fhjsdfuifhfg489grdg6546546g5435dgd";
    public static final String SGT = "222rrrrtttyyyfdsfsdgdstjkju98934975gdayusgdtregdfgdg5435";
    public static final String SPECIAL = "333zheshyyydddvdfsdfdsf46456dsafs546nytliogdfjhhghg4534dr";

    /**
     * The argument is parsed as XML text, not opened as a file. Its bytes come from the platform
     * default charset, and null is returned after logging if the builder can't be made or the text
     * doesn't parse.
     */
    private Document getDoc(String path) {
        DocumentBuilderFactory dbc = DocumentBuilderFactory.newInstance();
        // keep external entities and DTDs out where the parser allows it
        disableFeature(dbc, "http://xml.org/sax/features/external-general-entities");
        disableFeature(dbc, "http://xml.org/sax/features/external-parameter-entities");
        disableFeature(dbc, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
        Document doc = null;
        try {
            DocumentBuilder db = dbc.newDocumentBuilder();
            // Whitespace directly before each '<' is dropped, so "<a>\n  <b>x </b></a>" parses as
            // "<a><b>x</b></a>" and trailing spaces in text content are lost too.
            doc = db.parse(new ByteArrayInputStream(replaceBlank(replace(path)).getBytes()));
        } catch (ParserConfigurationException e) {
            LogUtil.i("ParserConfigurationException", e.getMessage() + "e.printStackTrace()");
        } catch (SAXException e) {
            LogUtil.i("SAXException", e.getMessage() + "e.printStackTrace()");
        } catch (IOException e) {
            LogUtil.i("IOException", e.getMessage() + "e.printStackTrace()");
        }

        return doc;
    }

    /**
     * A parser without the feature throws, the exception is dropped, and that parser's own default
     * for the feature applies.
     */
    private void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
    }

    /**
     * Finds the field named str, or str followed by the postfix, ignoring case.
     *
     * @param fields
     * @param str
     * @return
     */
    private Field findField(Field[] fields, String str) {
        // "file" matches both "file" and "fileName", and whichever comes first in the array wins.
        for (int m = 0; m < fields.length; m++) {
            if (fields[m].getName().equalsIgnoreCase(str) || fields[m].getName().equalsIgnoreCase(str + postFix)) {
                return fields[m];
            }
        }
        return null;
    }

    /**
     * Copies the node's attributes into the matching fields of obj.
     */
    private void setAttr(Node node, Object obj, Field[] fields) {
        // Only elements return a non-null attribute map, so text and comment nodes never reach the
        // cast.
        if (node.getAttributes() != null) {
            Element element = (Element) node;
            NamedNodeMap attrMap = element.getAttributes();
            for (int j = 0; j < attrMap.getLength(); j++) {
                Node attNode = attrMap.item(j);
                String attrName = attNode.getNodeName();
                Field f = findField(fields, attrName);
                setProperty(f, obj, attNode.getNodeValue());
            }
        }
    }

    private String replaceBlank(String from) {
        // Because \s* can match nothing, every '<' matches and the whitespace run before it is
        // removed. The other alternatives are already covered by \s*.
        Pattern p = Pattern.compile("\\s*<|\t<|\r<|\n<");
        Matcher m = p.matcher(from);
        return m.replaceAll("<");
    }

    /**
     * Masks the escaped entities &amp;lt; &amp;gt; &amp;amp; with placeholder tokens before parsing.
     *
     * @param string
     * @return
     */
    private String replace(String string) {
        // &lt; and &gt; are masked before &amp;, so "&amp;lt;" becomes the SPECIAL token followed
        // by "lt;" rather than a masked &lt;. &quot; and &apos; are left for the parser to decode.
        if (string.contains("&lt;"))
            string = string.replaceAll("&lt;", SLT);
        if (string.contains("&gt;"))
            string = string.replaceAll("&gt;", SGT);
        if (string.contains("&amp;"))
            string = string.replaceAll("&amp;", SPECIAL);

        return string;
    }

    /**
     * Returns the text of the node's first child, or null if it has none.
     *
     * @param node
     * @return
     */
    private String getNodeValue(Node node) {
        // An element holding a child element gives null, since an element's node value is null,
        // and mixed content gives only its first text piece.
        return (node.getFirstChild() == null) ? null : node.getFirstChild().getNodeValue();
    }
}
