package com.ralrovik.ums.utils.transport.syncml.pim.vcard;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what VCardParser reads: one VNode per vCard.
 */
public class VDataBuilder {

    public List<VNode> vnodeList = new ArrayList<VNode>();

    /** Charset of quoted-printable values without a CHARSET parameter. */
    final String charset;

    final boolean strictLineBreaking;

    public VDataBuilder() {
        this("UTF-8", false);
    }

    public VDataBuilder(String charset, boolean strictLineBreaking) {
        this.charset = charset != null ? charset : "UTF-8";
        this.strictLineBreaking = strictLineBreaking;
    }
}
