/*
 * Shows a list of contact groups read from the local group database, lets the user pick one, and
 * hands the choice back to the calling screen. onCreate reads the original group name and a
 * contact id from the intent, builds the rows, and marks the row whose name matches the original
 * group. A row click moves that mark and records the chosen name. On save with no contact id, the
 * chosen group's id and name are returned at once. Otherwise a membership request is sent for that
 * contact, and the activity waits for actionSuccess or actionFailure before it closes.
 */
package com.ralrovik.ums.contact.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.ContactGroupManager;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.ContactGroup;
import com.ralrovik.ums.more.setting.model.ListItemEntity;
import com.ralrovik.ums.utils.CreateListItem;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactGroupDbHelper;
import com.ralrovik.ums.utils.db.ReplyDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces, so title-button clicks and group-manager results both come
 * back to this activity.
 */
public class ChoseGroupActivity extends BaseActivity implements
        ActionHandlerListener, OnClickListener {
    // 1.控件变量的声明
    private TextView centerTextView;// 标题中间的textview
    private Button rightButton;// 标题右侧的Button
    private Button leftButton;// 标题左侧的Button
    private LinearLayout allGroupListLayout;
    private LinearLayout friendChooseGroupMainLay;
    private LinearLayout titleLay;
    private ProgressDialog waitingPd;

    // 2.服务对象的声明
    private String groupOfName;
    private String contactId;
    /**
     * Starts out holding the contact id copied in onCreate. It is overwritten only when
     * saveGroupInfo finds a group whose name equals the selection, and actionSuccess returns
     * whatever it holds then.
     */
    private String currentSelectGroupId;
    private String currentSelectGroupName;
    /**
     * Holds every group from the database, including any that createGroupList leaves off the
     * screen. saveGroupInfo looks ids up by name in this list.
     */
    private List<ContactGroup> friendGroup;
    private List<ListItemEntity> groupsData;

    // 3.其他变量声明
    private OnClickListener listen = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clears the marker on every RelativeLayout row first, so after the click only the
            // clicked row shows one.
            for (int i = 0; i < allGroupListLayout.getChildCount(); i++) {
                View viewChild = allGroupListLayout.getChildAt(i);
                if (viewChild instanceof RelativeLayout) {
                    viewChild.findViewById(R.id.list_item_right_img)
                            .setVisibility(View.INVISIBLE);
                }
            }

            v.findViewById(R.id.list_item_right_img).setVisibility(
                    View.VISIBLE);
            currentSelectGroupName = ((TextView) v
                    .findViewById(R.id.list_item_left_txt)).getText().toString()
                    .trim();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friend_choose_friendgroup);
        // 获取intent中的数据
        Intent intent = this.getIntent();
        groupOfName = intent.getStringExtra("groupOfName");
        contactId = intent.getStringExtra("contactId");
        // 将选择的组别的(id与名称)都设置为当前原始组别的id和名称
        currentSelectGroupName = groupOfName;
        currentSelectGroupId = contactId;
        waitingPd = new ProgressDialog(ChoseGroupActivity.this);
        // initLayout must run before setImage, setInitGroupDate and setListener, because they use
        // the view fields it fills in.
        initLayout();
        setImage();
        setInitGroupDate();
        setListener();
    }

    private void setImage() {

        friendChooseGroupMainLay
                .setBackgroundResource(R.drawable.relaxation_rcs_setting_bg);
        titleLay.setBackgroundResource(R.drawable.relaxation_rcs_title);
        leftButton.setBackgroundResource(R.drawable.relaxation_title_left_button);
        rightButton.setBackgroundResource(R.drawable.relaxation_title_right_button);
    }

    private void setListener() {

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * 根据id找到控件
     */
    private void initLayout() {
        this.centerTextView = (TextView) findViewById(R.id.title_txt);
        this.rightButton = (Button) findViewById(R.id.title_right_btn);
        this.leftButton = (Button) findViewById(R.id.title_left_btn);
        this.friendChooseGroupMainLay = (LinearLayout) findViewById(R.id.friend_choose_group_main_lay);
        this.titleLay = (LinearLayout) findViewById(R.id.title_linearlayout_bg);
        this.allGroupListLayout = (LinearLayout) findViewById(R.id.friendgroup_layout);
    }

    /**
     * 设置主界面
     */
    private void setInitGroupDate() {
        String centerTitleString = this.getResources().getString(R.string.choose);
        centerTextView.setText(centerTitleString);
        centerTextView.setVisibility(View.VISIBLE);
        String leftTitleString = this.getResources().getString(R.string.back);
        leftButton.setText(leftTitleString);
        leftButton.setVisibility(View.VISIBLE);
        String rightTitleString = this.getResources().getString(R.string.save);
        rightButton.setText(rightTitleString);
        rightButton.setVisibility(View.VISIBLE);

        // Must come before setAdapter, because it builds groupsData.
        createGroupList();

        CreateListItem.setAdapter(this, R.layout.list_select_item,
                allGroupListLayout, groupsData, listen, false);
        // Runs after setAdapter so the row views it walks already exist.
        setChoseImage();
    }

    private void setChoseImage() {
        for (int i = 0; i < allGroupListLayout.getChildCount(); i++) {
            View viewChild = allGroupListLayout.getChildAt(i);
            if (viewChild instanceof RelativeLayout) {
                TextView select = (TextView) viewChild
                        .findViewById(R.id.list_item_left_txt);
                // Rows are matched on their trimmed text, not on an id, so every row named like
                // groupOfName gets the marker.
                if (groupOfName.equals(select.getText().toString().trim())) {
                    viewChild.findViewById(R.id.list_item_right_img)
                            .setVisibility(View.VISIBLE);
                } else {
                    viewChild.findViewById(R.id.list_item_right_img)
                            .setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 得到好友组列表
     */
    private void getGroupDate() {
        ContactGroupDbHelper dbHelper = ContactGroupDbHelper
                .getInstance(ChoseGroupActivity.this);
        friendGroup = dbHelper.queryAllFriendGroup();
    }

    /**
     * 1.遍历所有的组,准备listview的数据 2.添加数据到listview中的list中
     */
    private void createGroupList() {
        // Reply ids are read once, before the loop. They are used only when currentPage is
        // "groupReply".
        List<String> replyId = ReplyDbHelper.getInstance().getAllId();
        getGroupDate();
        groupsData = new ArrayList<ListItemEntity>();
        for (int i = 0; i < friendGroup.size(); i++) {
            // Example: with currentPage "groupReply", reply ids ["3"] and groups with ids "0", "3"
            // and "5", only group "5" is added. "3" is skipped as a reply id, and "0" is always
            // skipped on that page.
            if ("groupReply".equals(getIntent().getStringExtra("currentPage"))) {
                boolean idExist = false;
                for (String id : replyId) {
                    if (friendGroup.get(i).getGroupId().equals(id)) {
                        idExist = true;
                        break;
                    }
                }
                if (idExist || friendGroup.get(i).getGroupId().equals("0")) {
                    continue;
                }

            }
            String itemName = friendGroup.get(i).getGroupName();
            // Each row stores only the group name, which is why saveGroupInfo has to map names
            // back to ids.
            ListItemEntity listItem = new ListItemEntity(itemName, 0, R.drawable.aas_login_spinner_selected, "");
            groupsData.add(listItem);
        }
    }

    /**
     * 执行改变组的操作
     * 1.比较选择的组和原始的组的名称
     * 2.不相等时,将选择的组的相关数据返回到上一个界面
     * 3.相等时,提示不做方面的操作
     */
    public void saveGroupInfo() {
        Intent intent = new Intent();
        String fromGroupId = "";
        String toGroupId = "";
        // 如果不是来自联系人界面，不做修改操作
        if (StringUtil.isNullOrEmpty(contactId)) {
            if (!groupOfName.equals(currentSelectGroupName)) {
                // If several groups share the chosen name, the last one's id wins. If none
                // matches, "groupId" is returned as an empty string.
                for (int i = 0; i < friendGroup.size(); i++) {
                    String itemName = friendGroup.get(i).getGroupName();
                    if (itemName.equals(currentSelectGroupName)) {
                        toGroupId = friendGroup.get(i).getGroupId();
                        currentSelectGroupId = toGroupId;
                    }
                }
                intent.putExtra("groupId", toGroupId);
                intent.putExtra("groupName", currentSelectGroupName);
                setResult(RESULT_OK, intent);
                this.finish();
            }else {
                // An unchanged selection still closes with a result when the intent carried any
                // currentPage value. In that case the group id is always "0", whatever group was
                // chosen.
                if(getIntent().getStringExtra("currentPage") != null){
                    intent.putExtra("groupId", "0");
                    intent.putExtra("groupName", currentSelectGroupName);
                    setResult(RESULT_OK, intent);
                    this.finish();
                }else{
                    Toast.makeText(this, R.string.group_nochange_tip,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // A contact is being moved, so both ends are looked up by name. fromGroupId is only
            // used in the log line below.
            if (!groupOfName.equals(currentSelectGroupName)) {
                for (int i = 0; i < friendGroup.size(); i++) {
                    String itemName = friendGroup.get(i).getGroupName();
                    if (itemName.equals(groupOfName)) {
                        fromGroupId = friendGroup.get(i).getGroupId();
                    } else if (itemName.equals(currentSelectGroupName)) {
                        toGroupId = friendGroup.get(i).getGroupId();
                        currentSelectGroupId = toGroupId;
                    }
                }
                List<String> contactList = new ArrayList<String>();
                contactList.add(contactId);
                LogUtil.i("TAG", "contactId:" + contactId + "fromGroupId:"
                        + fromGroupId + "toGroupId:" + toGroupId + " "
                        + currentSelectGroupName);
                // 发送移动到组的网络请求
                ContactGroupManager.getInstence().manageMembership(
                        contactList, toGroupId, this);
                // The dialog stays up until one of those callbacks dismisses it, or until the user
                // cancels it.
                showProgressDislog();
                LogUtil.v("out", "save group data....");
            }else {
                if(getIntent().getStringExtra("currentPage") != null){
                    intent.putExtra("groupId", "0");
                    intent.putExtra("groupName", currentSelectGroupName);
                    setResult(RESULT_OK, intent);
                    this.finish();
                }else{
                    Toast.makeText(this, R.string.group_nochange_tip,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 显示等待dialog
     */
    private void showProgressDislog() {
        waitingPd.setTitle(R.string.operate_wait);
        waitingPd.setMessage(getResources().getString(R.string.operate_wait_msg));
        // Because the dialog is cancelable, it may already be gone when a callback arrives, so
        // both callbacks check isShowing before dismissing it.
        waitingPd.setCancelable(true);
        waitingPd.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // ActionHandlerListener
    @Override
    public void actionSuccess(ActionHandlerListener.ActionTypes action, String msg) {
        // All four membership action types are handled the same way, so whichever one the manager
        // reports, the caller gets the same result.
        switch (action) {
            // 成功从其他组移动到当前组
            case MOVE_CONTACT_LIST_FROM_GROUP:
            case ADD_CONTACT_LIST_TO_GROUP:
            case MOVE_CONTACT_BETWEEN_GROUP:
            case MANAGE_CONTACT_MEMBERSHIP: {
                if (waitingPd.isShowing()) {
                    waitingPd.dismiss();
                }
                Toast.makeText(ChoseGroupActivity.this, R.string.group_change_succ_tip,
                        Toast.LENGTH_SHORT).show();
                // 通知修改了单个联系人组
                NotifyActionManager.getInstence().changeContactAction(4);
                Intent intent = new Intent();
                // Returns the id saveGroupInfo resolved for the chosen name. If no name matched,
                // this is still the contact id set in onCreate.
                intent.putExtra("groupId", currentSelectGroupId);
                intent.putExtra("groupName", currentSelectGroupName);
                setResult(RESULT_OK, intent);
                this.finish();
                break;
            }
            // A skin change can arrive through either callback, and both just reapply the
            // backgrounds.
            case CHANGE_SKIN:
                setImage();
                break;
            default:
                break;
        }
    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType,
                              String errorMsg) {
        // A failed move only dismisses the dialog and shows a tip. The activity stays open, so the
        // user can pick again and retry.
        switch (action) {
            // 失败从其他组移动到当前组
            case MOVE_CONTACT_LIST_FROM_GROUP:
            case ADD_CONTACT_LIST_TO_GROUP:
            case MOVE_CONTACT_BETWEEN_GROUP:
            case MANAGE_CONTACT_MEMBERSHIP:
                if (waitingPd.isShowing()) {
                    waitingPd.dismiss();
                }
                Toast.makeText(ChoseGroupActivity.this, R.string.group_change_fail_tip,
                        Toast.LENGTH_SHORT).show();
                break;
            case CHANGE_SKIN:
                setImage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The left title button closes without setting a result. The right one runs saveGroupInfo,
        // which may close the screen at once or only after a callback arrives.
        switch (id) {
            case R.id.title_left_btn:
                this.finish();
                break;
            case R.id.title_right_btn:
                saveGroupInfo();
                break;
            default:
                break;
        }
    }
}
