/*
 * Keeps the Android Context given at construction in a private field.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.Context;

public class PimCommonClass {
    private Context context;

    public PimCommonClass(Context c) {
        this.context = c;
    }
}
