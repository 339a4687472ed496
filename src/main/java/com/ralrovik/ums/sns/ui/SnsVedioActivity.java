/*
 * Empty activity subclass; all of its behavior comes from BaseActivity.
 */
package com.ralrovik.ums.sns.ui;

import com.ralrovik.ums.base.BaseActivity;

public class SnsVedioActivity extends BaseActivity {
}
