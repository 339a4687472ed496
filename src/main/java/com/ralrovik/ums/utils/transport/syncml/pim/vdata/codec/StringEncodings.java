package com.ralrovik.ums.utils.transport.syncml.pim.vdata.codec;

/**
 * <p>Holds string encoding constants such as &quot;UTF-8&quot;, &quot;US-ASCII&quot;.</p>
 */
interface StringEncodings {

    /**
     * These fields are implicitly static and final. The interface is package-private, so only
     * codec classes see them.
     */
    final String US_ASCII = "US-ASCII";

    final String UTF8 = "UTF-8";
}
