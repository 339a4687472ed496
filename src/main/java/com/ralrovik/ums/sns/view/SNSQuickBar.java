package com.ralrovik.ums.sns.view;

import android.widget.PopupWindow;

/**
 * The pop-up bar of quick actions (SNSQuickActionItem) over a feed row.
 */
public class SNSQuickBar extends PopupWindow {
}
