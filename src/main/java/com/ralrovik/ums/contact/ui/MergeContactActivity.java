/*
 * Shows duplicate contacts in two stages and hands the user's merge choices to ContactMergeLogic.
 * An automatic stage lists groups the merge logic matched on its own, and a manual stage lists
 * groups the user resolves one at a time. Data comes either from a DuplicatedContactSet passed in
 * the start Intent or from a background load. In both cases the list reaches the main thread
 * through messgeHandler as message 0, and the skip and merge buttons finish through message 6. The
 * static launcher methods pick the stage and pack the Intent extras that initIntent reads back.
 */
package com.ralrovik.ums.contact.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.adapter.MergeAdapter;
import com.ralrovik.ums.contact.logic.ContactMergeLogic;
import com.ralrovik.ums.contact.logic.MergeHelper;
import com.ralrovik.ums.contact.model.DuplicatedContactSet;
import com.ralrovik.ums.contact.model.HandMergeBean;
import com.ralrovik.ums.contact.model.MergeContactBean;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.image.ImageOnScrollListener;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the automatic stage first when started without a stage extra, then restarts itself in
 * manual mode. Once the manual stage is done it moves on to BackupAdviseActivity.
 */
public class MergeContactActivity extends BaseActivity implements View.OnClickListener {
    
    public static final String TAG = "MergeContactActivity";
    private ListView mergeListView;
    private MergeAdapter mergeAdapter;
    /**
     * Intent extra keys shared by the launcher methods and initIntent: the preloaded
     * DuplicatedContactSet, the MergeType stage and the first-login flag.
     */
    public static final String DATA_MERGE_TAG = "data_merge_tag";
    public static final String HAND_MERGE_TAG = "hand_merge_tag";
    public static final String FIRST_MERGE_TAG = "first_merge_tag";
    /**
     * Request code whose result carries "merge_detail_index" (the group id) and
     * "merge_detail_contact" (the merged contact), handled in onActivityResult.
     */
    public static final int MERGE_DONE = 100;
    private DuplicatedContactSet set;
    /**
     * Stays AUTO_MERGE when the Intent has no HAND_MERGE_TAG extra, as with
     * launcherAutoMerge(Context).
     */
    private MergeType currentType = MergeType.AUTO_MERGE;
    private ListViewAddOn listViewAddOn = new ListViewAddOn();
    private boolean isFirstLogin = false;
    /**
     * Maps each group id to the list position of that group's UP_LINE row; initRelationMap
     * rebuilds it every time setAdapter receives data.
     */
    private HashMap<Integer, Integer> indexGroup = new HashMap<Integer, Integer>();
    private Button backBtn;
    private TextView titleTxt, contentTxt;
    private Button skipBtn;
    private Button autoMergeBtn;// 自动匹配的合并按钮
    private LinearLayout autoLayout;// 底部，自动合并按钮背景
    /**
     * Cleared once the automatic stage turns out empty, so that an empty manual result leads to
     * the no-data dialog instead of an empty list.
     */
    private boolean hasAutoData = true;// 是否有自动合并的数据
    /**
     * Tracks whether autoMergeBtn is currently enabled, so open/closeAutoButton change colour and
     * enabled state only on a real transition.
     */
    private boolean isOpenState = true;
    private List<HandMergeBean> handMergeBean;
    /**
     * Set when the merge button has already merged the automatic data on a worker thread, so
     * message 6 does not run a second merge over the remaining rows.
     */
    private boolean runAutoMerge = false;

    public HashMap<Integer, Integer> getIndexGroup() {
        return indexGroup;
    }

    public List<HandMergeBean> getHandMergeBean() {
        return handMergeBean;
    }

    /**
     * Built without cancel support, so the user can leave only through the confirm button, which
     * dismisses the dialog and finishes the activity.
     */
    public Dialog mergeContactDialog() {
        AlertDialog ad = new AlertDialog.Builder(this).setTitle(R.string.Setting_MergeContact)
                .setMessage(R.string.merge_no_data_alert)
                .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AlertDialog) dialog).dismiss();
                        finish();
                    }
                }).create();
        ad.setCancelable(false);
        return ad;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread. Worker threads therefore reach the views only by posting messages through
     * callMessage.
     */
    private Handler messgeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<MergeContactBean> lists = (List<MergeContactBean>) msg.obj;
                    // When the automatic stage has nothing to show, it switches to manual mode in
                    // place and runs showExistData again, which either uses the set's manual list
                    // or starts a new load.
                    if (currentType == MergeType.AUTO_MERGE && (lists == null || lists.isEmpty())) {
                        hasAutoData = false;
                        currentType = MergeType.HAND_MERGE;
                        showExistData();
                    } else if (currentType == MergeType.HAND_MERGE && (lists == null || lists.isEmpty())
                            && !hasAutoData) {
                        dismissBaseProgDialog();
                        mergeContactDialog().show();
                    } else {
                        // Any other result goes to the adapter; setAdapter ignores a null list.
                        dismissBaseProgDialog();
                        setAdapter(lists);
                    }
                    break;
                case 6:
                    // 跳过按钮事件处理，若是自动需要，先将所有数据排重再跳，如果是手动，直接跳
                    dismissBaseProgDialog();
                    switch (currentType) {
                        case AUTO_MERGE:// 自动
                            // 如果是手点击跳过，那么直接将剩下的自动排重数据进行处理
                            if (!runAutoMerge) {
                                // 处理所有剩余的自动排重数据
                                List<MergeContactBean> data = mergeAdapter.getDataCollection();// 获取自动的数据
                                ContactMergeLogic.getInstance().autoMergeContactNew(null,
                                                                                    MergeHelper.getNoSelectedContactId(data,
                                                                                                                       null,
                                                                                                                       false));
                            }
                            runAutoMerge = false;
                            // Restarts this activity in manual mode with no preloaded set, which
                            // makes the new instance load manual duplicates in the background. The
                            // original Intent is passed so a conversation-origin Intent can be
                            // carried forward.
                            launcherHandMerge(MergeContactActivity.this, null, isFirstLogin, getIntent());
                            finish();
                            break;
                        default:// 手动
                            // Last step after the manual stage. When the incoming Intent is
                            // flagged as coming from the conversation screen, that same Intent is
                            // retargeted so its extras reach BackupAdviseActivity.
                            Intent startIntent = new Intent(MergeContactActivity.this, BackupAdviseActivity.class);
                            if (getIntent() != null
                                    && getIntent().getBooleanExtra("isFromConversationActivity", false)) {
                                startIntent = getIntent();
                                startIntent.setClass(MergeContactActivity.this, BackupAdviseActivity.class);
                            }
                            if (isFirstLogin) {
                                startIntent.putExtra("isFirstLogin", true);
                            }
                            startActivity(startIntent);
                            finish();
                            break;
                    }
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.merge_contact_layout);
        super.onCreate(savedInstanceState);
        // initIntent must run before initView, which reads isFirstLogin to hide the back button.
        // initView must run before showExistData, which writes to the views it finds.
        initIntent();
        initView();
        setListener();
        showExistData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:// 返回按钮
                finish();
                break;
            case R.id.btn_del_contact:// 自动合并按钮
                showBaseProgDialog();
                switch (currentType) {
                    case AUTO_MERGE:// 自动
                        if (mergeAdapter != null) {
                            // Both the row data and the selection map are read on the main thread
                            // before the worker starts. The worker then splits them into selected
                            // and unselected contact ids for autoMergeContactNew.
                            final List<MergeContactBean> data = mergeAdapter.getDataCollection();// 获取自动的数据
                            final HashMap<Integer, Boolean> autoSelectMap = mergeAdapter.getAutoSelectMap();
                            runAutoMerge = true;
                            new Thread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    ContactMergeLogic.getInstance().autoMergeContactNew(MergeHelper.getSelectedContactId(data,
                                                                                                                         autoSelectMap),
                                                                                        MergeHelper.getNoSelectedContactId(data,
                                                                                                                           autoSelectMap,
                                                                                                                           true));
                                    // Posting 6 after the merge closes the progress dialog and
                                    // moves on to the manual stage on the main thread.
                                    callMessage(6);
                                }
                            }).start();
                        } else {
                            // With no adapter there is nothing to merge, so control goes straight
                            // to the skip path.
                            callMessage(6);
                        }
                        break;
                    default:// 手动
                        break;
                }
                break;
            case R.id.title_right_btn:
                // 跳过按钮
                callMessage(6);
                break;
            
            default:
                break;
        }
    }

    private void initView() {
        mergeListView = (ListView) findViewById(R.id.friend_contacts_listview);
        autoLayout = (LinearLayout) findViewById(R.id.merge_layout);
        autoMergeBtn = (Button) findViewById(R.id.btn_del_contact);// 底部，自动合并按钮
        backBtn = (Button) findViewById(R.id.title_left_btn);
        backBtn.setVisibility(View.VISIBLE);// 默认，是available
        skipBtn = (Button) findViewById(R.id.title_right_btn);
        skipBtn.setVisibility(View.VISIBLE);// 默认，是可见的
        skipBtn.setText(getString(R.string.skip));
        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText(getString(R.string.Setting_MergeContact));
        contentTxt = (TextView) findViewById(R.id.fast_position);
        // On a first login the back button is hidden, and onKeyDown also consumes the back key, so
        // the user cannot leave the flow.
        if (isFirstLogin) {
            backBtn.setVisibility(View.INVISIBLE);
        }
        
    }

    private void initIntent() {
        MergeType type = (MergeType) getIntent().getSerializableExtra(HAND_MERGE_TAG);
        if (type != null) {
            currentType = type;
        }
        if (currentType == MergeType.AUTO_MERGE) {
            GAHelper.getInstance().sendPage("AutoMergeContacts");
        } else if (currentType == MergeType.HAND_MERGE) {
            GAHelper.getInstance().sendPage("ManualMergeContacts");
        }
        set = (DuplicatedContactSet) getIntent().getSerializableExtra(DATA_MERGE_TAG);
        isFirstLogin = getIntent().getBooleanExtra(FIRST_MERGE_TAG, false);
    }

    private void setListener() {
        backBtn.setOnClickListener(this);
        skipBtn.setOnClickListener(this);
        autoMergeBtn.setOnClickListener(this);
        mergeListView.setOnScrollListener(new ImageOnScrollListener(mergeListView, listViewAddOn));
    }

    /**
     * Sets the bottom bar and texts for the current stage. In manual mode the merge bar is hidden
     * and the skip button reads as next.
     */
    private void showExistData() {
        switch (currentType) {
            case AUTO_MERGE:
                autoLayout.setVisibility(View.VISIBLE);
                autoMergeBtn.setText(getString(R.string.auto_merger));
                contentTxt.setText(getString(R.string.follow_contact));
                break;
            case HAND_MERGE:
                autoLayout.setVisibility(View.GONE);// 底部
                contentTxt.setText(getString(R.string.some_information));
                skipBtn.setText(getString(R.string.next));
                break;
            default:
                break;
        }
        // 已传入排重数据时直接使用，否则后台加载
        if (set != null) {
            List<List<ContactBean>> autodataList = set.getAutoMergeList();
            if (autodataList != null && autodataList.size() > 0 && currentType == MergeType.AUTO_MERGE) {
                callMessage(0, MergeHelper.adapteAutoDate(autodataList));
                return;
            }
            // Kept in the field even when the stage does not match, so onDestroy releases these
            // beans and getHandMergeBean can expose them.
            handMergeBean = set.getManualMergeList();
            if (handMergeBean != null && handMergeBean.size() > 0 && currentType == MergeType.HAND_MERGE) {
                callMessage(0, MergeHelper.adapteHandMergeData(handMergeBean));
                return;
            }
        }
        loadData();
    }

    private void loadData() {
        // The progress dialog cannot be cancelled; it is dismissed only by the handler once
        // message 0 or 6 arrives.
        showBaseProgDialog().setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MergeContactBean> listData = null;
                switch (currentType) {
                    case AUTO_MERGE:// 从loadData进来的时候，只知道是自动排重，获取后台数据之后，先将数据统计，看自动是否有，如果有继续，如果没有，需要将手动的数据直接跳转MergeContactActivity
                        // Besides filling the list, the automatic load records in AASManager
                        // whether any automatic duplicates exist. A null or empty result stores
                        // false.
                        listData = MergeHelper.adapteAutoDate(ContactMergeLogic.getInstance().getDuplicatedContact());
                        if (listData != null && listData.size() > 0) {
                            AASManager.getInstence().hasDuplicatedContacts = true;
                            break;
                        }
                        AASManager.getInstence().hasDuplicatedContacts = false;
                        break;
                    case HAND_MERGE:
                        handMergeBean = ContactMergeLogic.getInstance().getManualDuplicatedContact();
                        listData = MergeHelper.adapteHandMergeData(handMergeBean);
                        break;
                    
                    default:
                        break;
                }
                // Always posts message 0, even with null data. This lets the handler decide
                // whether to switch stage, show the dialog or fill the list.
                callMessage(0, listData);
            }
        }).start();
    }
    
    /**
     * Wraps the message code and payload into a Message for messgeHandler. It can be called from
     * worker threads as well as the main thread.
     */
    private void callMessage(int type, Object msg) {
        Message message = new Message();
        message.what = type;
        message.obj = msg;
        messgeHandler.sendMessage(message);
    }
    
    private void callMessage(int type) {
        callMessage(type, null);
    }
    
    /**
     * Creates the adapter on first data and afterwards swaps its collection and refreshes it. The
     * group index map is rebuilt first, so it matches the rows the adapter will show.
     */
    private void setAdapter(List<MergeContactBean> listData) {
        if (listData != null) {
            initRelationMap(listData);
            if (mergeAdapter == null) {
                mergeAdapter = new MergeAdapter(listData, this, listViewAddOn, currentType);
                mergeListView.setAdapter(mergeAdapter);
            } else {
                mergeAdapter.putDataCollection(listData);
                mergeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Always opens the manual stage; a null set makes the new instance load manual duplicates
     * itself.
     */
    public static void launcherHandMerge(Context context, DuplicatedContactSet set, boolean isFirstLogin) {
        Intent i = new Intent();
        i.putExtra(DATA_MERGE_TAG, set);
        i.putExtra(HAND_MERGE_TAG, MergeType.HAND_MERGE);
        i.putExtra(FIRST_MERGE_TAG, isFirstLogin);
        i.setClass(context, MergeContactActivity.class);
        context.startActivity(i);
    }
    
    public static void launcherHandMerge(Context context, DuplicatedContactSet set, boolean isFirstLogin,
            Intent toIntent) {
        Intent i = new Intent();
        // An Intent flagged as coming from the conversation screen is reused instead of a fresh
        // one, so its other extras travel on with the merge screen.
        if (toIntent != null && toIntent.getBooleanExtra("isFromConversationActivity", false)) {
            i = toIntent;
        }
        i.putExtra(DATA_MERGE_TAG, set);
        i.putExtra(HAND_MERGE_TAG, MergeType.HAND_MERGE);
        i.putExtra(FIRST_MERGE_TAG, isFirstLogin);
        i.setClass(context, MergeContactActivity.class);
        context.startActivity(i);
    }
    
    public static void launcherAutoMerge(Context context) {
        Intent i = new Intent();
        i.setClass(context, MergeContactActivity.class);
        context.startActivity(i);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press is checked (repeat count 0). During a first login it is
        // swallowed by returning true, and any other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isFirstLogin) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false without starting anything when the set is null or both its lists are empty.
     * The automatic stage is preferred whenever the automatic list has entries, and the manual
     * stage is used only otherwise.
     */
    public static boolean launcherAutoMerge(Context context, DuplicatedContactSet set, boolean isFirstLogin) {
        boolean result = false;
        if (set != null) {
            MergeType mtype = null;
            if (set.getAutoMergeList() != null && set.getAutoMergeList().size() > 0) {
                mtype = MergeType.AUTO_MERGE;
            } else if (set.getManualMergeList() != null && set.getManualMergeList().size() > 0) {
                mtype = MergeType.HAND_MERGE;
            } else {
                return result;
            }
            Intent i = new Intent();
            i.putExtra(DATA_MERGE_TAG, set);
            i.putExtra(HAND_MERGE_TAG, mtype);
            i.putExtra(FIRST_MERGE_TAG, isFirstLogin);
            i.setClass(context, MergeContactActivity.class);
            context.startActivity(i);
            result = true;
        }
        return result;
    }
    
    public static boolean launcherAutoMerge(Context context, DuplicatedContactSet set, boolean isFirstLogin,
            Intent intent) {
        boolean result = false;
        if (set != null) {
            MergeType mtype = null;
            if (set.getAutoMergeList() != null && set.getAutoMergeList().size() > 0) {
                mtype = MergeType.AUTO_MERGE;
            } else if (set.getManualMergeList() != null && set.getManualMergeList().size() > 0) {
                mtype = MergeType.HAND_MERGE;
            } else {
                return result;
            }
            Intent i = new Intent();
            // Same Intent reuse rule as the four-argument launcherHandMerge.
            if (intent != null && intent.getBooleanExtra("isFromConversationActivity", false)) {
                i = intent;
            }
            i.putExtra(DATA_MERGE_TAG, set);
            i.putExtra(HAND_MERGE_TAG, mtype);
            i.putExtra(FIRST_MERGE_TAG, isFirstLogin);
            i.setClass(context, MergeContactActivity.class);
            context.startActivity(i);
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's resources and the manual beans' data, then empties the group
        // index, when the screen is torn down.
        if (mergeAdapter != null) {
            mergeAdapter.clearResource();
        }
        if (handMergeBean != null) {
            for (HandMergeBean bean : handMergeBean) {
                bean.clearData();
            }
            handMergeBean.clear();
        }
        if (indexGroup != null) {
            indexGroup.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MERGE_DONE:
                if (data != null) {
                    // A missing index defaults to -1, and a missing contact leaves the list
                    // untouched.
                    int groupId = data.getIntExtra("merge_detail_index", -1);
                    ContactBean contactBean = (ContactBean) data.getSerializableExtra("merge_detail_contact");
                    if (contactBean != null) {
                        // 开始处理数据
                        MergeContactBean newBean = contactBean.toMergeBean();
                        newBean.setMerged(MergeContactBean.HandMergeState.MERGED);
                        newBean.setGroupId(groupId);
                        newBean.setGroupSize(1);
                        newBean.setType(MergeContactBean.MergeLineType.UP_LINE);
                        // 修改当前界面的ListView的数据
                        if (mergeAdapter != null) {
                            List<MergeContactBean> lists = mergeAdapter.getDataCollection();
                            int size = lists.size();
                            int interIndex = -1;
                            // First pass: remembers where the group's first row sits, so the
                            // merged row can take its place.
                            for (int i = 0; i < size; i++) {
                                MergeContactBean childBean = lists.get(i);
                                if (childBean != null && childBean.getGroupId() == groupId) {
                                    interIndex = i;
                                    break;
                                }
                            }
                            // Second pass: removes every row of that group through the iterator,
                            // so the list is not changed while a for-each loop runs. Rows before
                            // the group keep their positions, which keeps interIndex valid for the
                            // insert.
                            Iterator<MergeContactBean> iterator = lists.iterator();
                            while (iterator.hasNext()) {
                                MergeContactBean childBean = iterator.next();
                                if (childBean != null && childBean.getGroupId() == groupId) {
                                    iterator.remove();
                                }
                            }
                            // Example: groups [1,1,2,2,2] with groupId 2 give interIndex 2. The
                            // three group-2 rows are removed and the merged row is inserted at 2,
                            // giving [1,1,merged 2]; setAdapter then rebuilds indexGroup.
                            lists.add(interIndex, newBean);
                            setAdapter(lists);
                        }
                    }
                }
                break;
            
            default:
                break;
        }
    }
    /**
     * 打开自动按钮
     */
    public void openAutoButton(int num) {
        if (autoMergeBtn != null) {
            if (!isOpenState) {
                isOpenState = true;
                autoMergeBtn.setTextColor(getResources().getColor(android.R.color.white));
                autoMergeBtn.setEnabled(true);
            }
            // The label is refreshed on every call, showing the auto-merge text followed by the
            // count in parentheses, such as "(3)" for num 3.
            autoMergeBtn.setText(new StringBuilder(getString(R.string.auto_merger)).append("(").append(num).append(")").toString());
        }
    }
    /**
     * 关闭自动合并按钮,判断下按钮状态看需不需要设置
     */
    public void closeAutoButton(int num) {
        if (autoMergeBtn != null) {
            if (isOpenState) {
                isOpenState = false;
                // Greys out and disables the button only on the first close. Later calls just
                // update the count in the label.
                autoMergeBtn.setTextColor(0xff999999);// 淡灰色
                autoMergeBtn.setEnabled(false);
            }
            autoMergeBtn.setText(new StringBuilder(getString(R.string.auto_merger)).append("(").append(num).append(")").toString());
        }
    }

    public static enum MergeType {
        AUTO_MERGE, HAND_MERGE;
    }

    /**
     * Example: rows [UP(g5), row(g5), UP(g8)] produce {5→0, 8→2}. Only UP_LINE rows are stored, so
     * each group maps to its header position.
     */
    private void initRelationMap(List<MergeContactBean> listData) {
        indexGroup.clear();
        int size = listData.size();
        for (int i = 0; i < size; i++) {
            MergeContactBean bean = listData.get(i);
            if (bean.getType() == MergeContactBean.MergeLineType.UP_LINE) {
                indexGroup.put(bean.getGroupId(), i);
            }
        }
    }
}
