package com.ralrovik.ums.onebox.ui;

import android.os.Bundle;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;

/**
 * A static page telling how to get the network back (opened from the inbox's network banner).
 */
public class NetWorkDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_detail_layout);
    }
}
