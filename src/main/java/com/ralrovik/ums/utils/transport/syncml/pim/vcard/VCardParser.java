/*
 * Works in two passes: the raw text becomes logical lines, then each logical line is read as a
 * property of the vCard opened by the latest BEGIN:VCARD. Line endings are normalized to \n. A
 * line starting with space or tab continues the previous one, and a quoted-printable line ending
 * in '=' is joined with the next. Each head is split into group, upper-cased name and parameters,
 * and the value is decoded or stripped by its ENCODING. A VNode reaches builder.vnodeList only at
 * its END:VCARD.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.vcard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads vCard 2.1/3.0 text into a VDataBuilder: unfolds continued lines (leading white space,
 * quoted-printable soft breaks), splits each property into group, name, parameters and value.
 */
public class VCardParser {

    public void parse(String data, VDataBuilder builder) throws VCardException, IOException {
        if (data == null || builder == null) {
            throw new VCardException("no data");
        }
        // The limit -1 keeps trailing empty strings. A lone CR is also treated as a line end.
        String[] lines = data.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
        List<String> logical = new ArrayList<String>();
        StringBuilder cur = null;
        for (String line : lines) {
            if (cur != null && (line.startsWith(" ") || line.startsWith("\t"))) {
                // folded line (vCard 3.0) or base64 continuation (2.1)
                cur.append(line.substring(1));
                continue;
            }
            // This soft-break test looks only at the head of the accumulated line, so only
            // quoted-printable properties join. The trailing '=' is dropped and the next line is
            // appended unchanged.
            if (cur != null && isQuotedPrintable(cur) && cur.length() > 0 && cur.charAt(cur.length() - 1) == '=') {
                cur.setLength(cur.length() - 1);
                cur.append(line);
                continue;
            }
            if (cur != null) {
                logical.add(cur.toString());
            }
            // An empty line ends the logical line and is dropped. An indented line after it starts
            // a logical line of its own.
            cur = line.length() == 0 ? null : new StringBuilder(line);
        }
        if (cur != null) {
            logical.add(cur.toString());
        }

        VNode node = null;
        for (String line : logical) {
            // Lines with no ':' outside double quotes are skipped.
            int colon = valueStart(line);
            if (colon < 0) {
                continue;
            }
            String head = line.substring(0, colon);
            String value = line.substring(colon + 1);
            String upperHead = head.trim().toUpperCase(Locale.US);
            if (upperHead.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
                node = new VNode();
                node.VName = "VCARD";
                continue;
            }
            if (upperHead.equals("END") && value.trim().equalsIgnoreCase("VCARD")) {
                if (node != null) {
                    builder.vnodeList.add(node);
                }
                node = null;
                continue;
            }
            // Properties outside a BEGIN/END block are ignored.
            if (node == null) {
                continue;
            }
            // builder.charset is the fallback for quoted-printable values without CHARSET.
            node.propList.add(property(head, value, builder.charset));
        }
        // Blocks already closed stay in builder.vnodeList when this throws.
        if (node != null) {
            throw new VCardException("END:VCARD missing");
        }
    }

    private static boolean isQuotedPrintable(CharSequence line) {
        String s = line.toString();
        int colon = valueStart(s);
        String head = colon < 0 ? s : s.substring(0, colon);
        // A substring match, so it catches both ENCODING=QUOTED-PRINTABLE and a bare
        // QUOTED-PRINTABLE parameter.
        return head.toUpperCase(Locale.US).contains("QUOTED-PRINTABLE");
    }

    /** Index of the ':' that ends name and parameters (outside double quotes), or -1. */
    private static int valueStart(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                // Each double quote toggles the state, so a ':' inside a quoted parameter value
                // does not end the head.
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                return i;
            }
        }
        return -1;
    }

    private static PropertyNode property(String head, String value, String defaultCharset)
            throws UnsupportedEncodingException {
        PropertyNode prop = new PropertyNode();
        String[] parts = head.split(";");
        String name = parts[0].trim();
        // Example: "item1.TEL" gives group "item1" and name "TEL".
        int dot = name.indexOf('.');
        if (dot >= 0) {
            prop.propGroup = name.substring(0, dot);
            name = name.substring(dot + 1);
        }
        prop.propName = name.toUpperCase(Locale.US);
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            if (p.length() == 0) {
                continue;
            }
            int eq = p.indexOf('=');
            // A bare parameter such as CELL goes into the type set.
            if (eq < 0) {
                prop.paramMapType.add(p.toUpperCase(Locale.US));
                continue;
            }
            String key = p.substring(0, eq).trim().toUpperCase(Locale.US);
            String val = p.substring(eq + 1).trim();
            if (val.length() > 1 && val.startsWith("\"") && val.endsWith("\"")) {
                val = val.substring(1, val.length() - 1);
            }
            // Example: TYPE=home,work adds HOME and WORK to the set.
            if (key.equals("TYPE")) {
                for (String t : val.split(",")) {
                    if (t.trim().length() > 0) {
                        prop.paramMapType.add(t.trim().toUpperCase(Locale.US));
                    }
                }
            } else {
                // ContentValues.put replaces, so a repeated key keeps its last value.
                prop.paramMap.put(key, val);
            }
        }
        String encoding = prop.paramMap.getAsString("ENCODING");
        // Decoding depends only on an ENCODING key in paramMap. A bare QUOTED-PRINTABLE parameter
        // still gets line joining but leaves the value undecoded.
        if (encoding != null && encoding.equalsIgnoreCase("QUOTED-PRINTABLE")) {
            String charset = prop.paramMap.getAsString("CHARSET");
            value = decodeQuotedPrintable(value, charset != null ? charset : defaultCharset);
        } else if (encoding != null && (encoding.equalsIgnoreCase("BASE64") || encoding.equalsIgnoreCase("B"))) {
            // Base64 is only stripped of white space here; decoding is left to the reader of
            // propValue.
            value = value.replaceAll("\\s", "");
        }
        prop.propValue = value;
        prop.propValueVector = splitValue(value);
        return prop;
    }

    /**
     * Only "\;" is unescaped; other backslashes stay. The result has at least one element.
     * Example: "Doe;Jane;;;" gives Doe, Jane and three empty strings.
     */
    private static List<String> splitValue(String value) {
        List<String> list = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length() && value.charAt(i + 1) == ';') {
                sb.append(';');
                i++;
            } else if (c == ';') {
                list.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        list.add(sb.toString());
        return list;
    }

    private static String decodeQuotedPrintable(String s, String charset) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // '=' plus two hex digits becomes one byte. An '=' without two hex digits after it is
            // kept as text.
            if (c == '=' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                // Literal characters are encoded in the same charset, so decoded bytes and plain
                // text join before one decode. Example: "=C3=A9" in UTF-8 gives é.
                byte[] b = String.valueOf(c).getBytes(charset);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), charset);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
