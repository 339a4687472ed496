/*
 * Shows a list of notice messages read from the message database, reloading them each time the
 * screen comes to the front. onCreate only inflates the layout and finds the list. onResume
 * queries MessageDbHelper and hands the result to a new adapter, along with the one ListViewAddOn
 * this activity keeps for its whole life.
 */
package com.ralrovik.ums.onebox.ui;

import java.util.List;

import android.os.Bundle;
import android.widget.ListView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.onebox.adapter.RegisteredNotifationAdapter;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.utils.db.MessageDbHelper;
import com.ralrovik.ums.utils.image.ListViewAddOn;

/**
 * Lists the reminders (type 7 messages) that contacts have joined the service.
 */
public class RegisteredNotifationActivity extends BaseActivity {

    private ListViewAddOn listViewAddOn = new ListViewAddOn();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registered_notifation);
        listView = (ListView) findViewById(R.id.registered_notifation_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs in onResume rather than onCreate, so notices stored while the screen was
        // hidden appear on return; each resume replaces the old adapter with a new one.
        List<Message> list = MessageDbHelper.getInstance().queryNoticeMsgListByType();
        listView.setAdapter(new RegisteredNotifationAdapter(this, list, listViewAddOn));
    }

    public ListView getListView() {
        return listView;
    }
}
