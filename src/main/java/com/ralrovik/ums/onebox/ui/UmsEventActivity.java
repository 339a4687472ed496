/*
 * Shows messages of type -2 from the controller's message store and clears their unread state each
 * time they are loaded. On creation it registers its Handler under UMS_EVENT_PAGE_HANDLER_KEY in
 * the controller's shared handler map and adds itself to the controller's activity list, so other
 * code can reach it. Any message posted to that handler reloads the list, and onDestroy undoes
 * both registrations.
 */
package com.ralrovik.ums.onebox.ui;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.onebox.adapter.UmsEventAdapter;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Message;

/**
 * Lists the friend-request events (type -2 messages) and marks them read.
 */
public class UmsEventActivity extends BaseActivity {

    private static final int UMS_EVENT_TYPE = -2;

    private OneboxController controller = OneboxController.getInstance();
    private ListView listView;

    /**
     * The message's contents are ignored: any message sent here triggers a full reload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            loadEvents();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onebox_main_ums_email_conversation);
        listView = (ListView) findViewById(R.id.ums_email_conversation_list_view);
        controller.getHandlerMap().put(OneboxController.UMS_EVENT_PAGE_HANDLER_KEY, handler);
        controller.getUmsEventActivities().add(this);
        loadEvents();
    }

    private void loadEvents() {
        List<Message> list = controller.getMessageDao().queryMsgListByType(UMS_EVENT_TYPE);
        // The query result is copied into a new list, so a null result still gives the adapter an
        // empty list.
        ArrayList<Message> data = new ArrayList<Message>();
        if (list != null) {
            data.addAll(list);
        }
        listView.setAdapter(new UmsEventAdapter(this, data));
        // This runs on every load, including reloads from the handler, so the unread state is
        // cleared whenever the list is shown.
        controller.getUmsEventDao().updateUnReadStatus();
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    protected void onDestroy() {
        // The entry is removed only if it still holds this activity's handler, so destroying an
        // older instance does not unregister a newer one stored under the same key.
        if (controller.getHandlerMap().get(OneboxController.UMS_EVENT_PAGE_HANDLER_KEY) == handler) {
            controller.getHandlerMap().remove(OneboxController.UMS_EVENT_PAGE_HANDLER_KEY);
        }
        controller.getUmsEventActivities().remove(this);
        super.onDestroy();
    }
}
