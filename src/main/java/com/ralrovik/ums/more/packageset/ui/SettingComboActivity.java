/*
 * Shows the available service packages as a list, marks the ones the user has ordered, and opens a
 * profile screen for the entry that is tapped. If the SettingProperty flag says packages are
 * already set, both lists are read from the local package tables. Otherwise a progress dialog is
 * shown and PackageViewManager runs two queries in sequence, reporting back through actionSuccess
 * and actionFailure. Every path ends by refreshing packageData from the tables and calling
 * setAdapter, which rebuilds the list and fills intPkg with the positions of the ordered packages.
 */
package com.ralrovik.ums.more.packageset.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.SettingProperty;
import com.ralrovik.ums.more.packageset.logic.PackageViewManager;
import com.ralrovik.ums.more.packageset.model.PackageServiceData;
import com.ralrovik.ums.more.packageset.model.ServOrderation;
import com.ralrovik.ums.onebox.model.SrvPkgInfo;
import com.ralrovik.ums.utils.BindDataUtil;
import com.ralrovik.ums.utils.CreateListItem;
import com.ralrovik.ums.utils.db.ServerPackageDbHelper;
import com.ralrovik.ums.utils.db.UserPackageDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * Package class:查询现有的套餐信息
 * 
 * 
 */
public class SettingComboActivity extends BaseActivity implements ActionHandlerListener,
        View.OnClickListener {

    private static final String TAG = "SettingComboActivity";

    /**
     * Request code for SettingComboProfileActivity; onActivityResult only reacts to results
     * carrying this code.
     */
    private static final int TO_PROFILE = 112;

    private TextView titleTxt = null;

    private Button backBtn;

    private LinearLayout comboLayout;

    private LinearLayout titleBackground;

    private LinearLayout settingComboBackground;

    private List<Map<String, Object>> comboList;

    private List<ServOrderation> servOrderation;

    private List<SrvPkgInfo> srvPkgInfos;

    /**
     * Holds the two lists that setAdapter renders; callers refresh it from the database helpers
     * before each redraw.
     */
    private PackageServiceData packageData;

    private ServerPackageDbHelper serverDb;

    private UserPackageDbHelper userDb;

    private ProgressDialog pdialog;

    /**
     * Positions in srvPkgInfos of the packages the user has ordered, passed to CreateListItem to
     * mark those rows.
     */
    private List<Integer> intPkg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_combo);
        init();
        addListener();
        // queryData may call initData itself on the local path, and initData creates intPkg, which
        // setAdapter clears and fills, so intPkg must exist before the first redraw.
        queryData();
        initData();
    }

    /**
     * 初始化布局等
     */
    private void init() {
        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText(R.string.combo_title);
        backBtn = (Button) findViewById(R.id.title_left_btn);
        backBtn.setText(getResources().getString(R.string.back));
        backBtn.setVisibility(View.VISIBLE);
        comboLayout = (LinearLayout) findViewById(R.id.setting_combo_linear);
        titleBackground = (LinearLayout) findViewById(R.id.title_linearlayout_bg);
        settingComboBackground = (LinearLayout) findViewById(R.id.setting_combo_bg);
        serverDb = ServerPackageDbHelper.getInstance();
        userDb = UserPackageDbHelper.getInstance();
        packageData = new PackageServiceData();
        // The list stays hidden until setAdapter finds at least one server package.
        comboLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化数据.
     */
    private void initData() {
        intPkg = new ArrayList<Integer>();
        if (packageData.getSrvPkgInfos().isEmpty()) {
            srvPkgInfos = serverDb.queryAllServerPackage();
            servOrderation = userDb.queryAllUserPackage();
        }
        // setAdapter reads from packageData, not from the fields loaded above, so the list stays
        // hidden while packageData is still empty.
        setAdapter();
    }

    /**
     * 适配视图数据.
     */
    private void setAdapter() {

        // The fields are overwritten with packageData's lists so the matching loop below and the
        // rendered rows use the same order.
        srvPkgInfos = packageData.getSrvPkgInfos();
        servOrderation = packageData.getServOrderations();
        if (!packageData.getSrvPkgInfos().isEmpty()) {
            comboLayout.setVisibility(View.VISIBLE);
            // Builds one row per server package, each using the same left icon and the same right
            // triangle icon.
            String[] comboName = new String[packageData.getSrvPkgInfos().size()];
            int[] leftImgsInt = new int[packageData.getSrvPkgInfos().size()];
            int[] rightImgsInt = new int[packageData.getSrvPkgInfos().size()];
            for (int i = 0; i < comboName.length; i++) {
                comboName[i] = packageData.getSrvPkgInfos().get(i).getServiceName();
                leftImgsInt[i] = R.drawable.rcs_package_config_left_img;
                rightImgsInt[i] = R.drawable.onebox_triangle;
            }
            comboList = BindDataUtil.createData(comboName, null, leftImgsInt, rightImgsInt);
            intPkg.clear();
            // Records index j of every server package whose service ID equals an ordered service
            // ID. For example, with server packages A, B and C and ordered C, intPkg becomes [2].
            // An ordered ID listed twice adds its index twice, and an ordered ID with no match
            // adds nothing.
            for (int i = 0; i < servOrderation.size(); i++) {
                for (int j = 0; j < srvPkgInfos.size(); j++) {
                    if (servOrderation.get(i).getServiceID()
                            .equals(srvPkgInfos.get(j).getServiceID())) {
                        intPkg.add(j);
                    }
                }
            }
            CreateListItem.setAdapter(this, comboLayout, comboList, BindDataUtil.from, this,
                    R.layout.package_list_item, intPkg);
        } else {
            comboLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 请求查询所有套餐信息和用户已经订购的套餐信息.
     */
    private void queryData() {
        Log.d(TAG, " begin request : ");
        // The flag is set only after a successful user-package query, so once it is set the local
        // tables are used instead of the network.
        if (!SettingProperty.getInstance().isPackageSet()) {
            showDialog();
            PackageViewManager manager = new PackageViewManager();
            // Results come back through actionSuccess or actionFailure, which dismiss the dialog.
            manager.querySubPkg(this);
        } else {
            packageData.setServOrderations(userDb.queryAllUserPackage());
            packageData.setSrvPkgInfos(serverDb.queryAllServerPackage());
            initData();
        }
    }

    /**
     * 显示progressDialog.
     */
    private void showDialog() {
        pdialog = new ProgressDialog(this);
        pdialog.setIndeterminate(true);
        pdialog.setMessage(getString(R.string.onebox_main_progress_dialog_message));
        pdialog.setCancelable(true);
        pdialog.show();
    }

    private void addListener() {
        backBtn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        // The tapped row's view ID is the only data passed to the profile screen.
        intent.putExtra("viewId", v.getId());
        intent.setClass(SettingComboActivity.this, SettingComboProfileActivity.class);
        startActivityForResult(intent, TO_PROFILE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void actionSuccess(ActionTypes action, String msg) {

        switch (action) {
            // A successful package-info query is followed by the user-package query, and the
            // dialog stays open until that second query finishes.
            case QUERY_PACKAGE_INFO:
                packageData.setServOrderations(userDb.queryAllUserPackage());
                packageData.setSrvPkgInfos(serverDb.queryAllServerPackage());
                PackageViewManager manager = new PackageViewManager();
                manager.queryUserPkgInfo(this);
                break;

            case QUERY_USER_PACKAGE:
                // Marks the packages as set, so later visits skip the network queries in
                // queryData.
                SettingProperty.getInstance().setPackageSet(true);
                packageData.setServOrderations(userDb.queryAllUserPackage());
                packageData.setSrvPkgInfos(serverDb.queryAllServerPackage());
                setAdapter();
                if (pdialog != null) {
                    pdialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {

        switch (action) {
            // The first query failed, so the user-package query never runs and the list is left as
            // it was.
            case QUERY_PACKAGE_INFO:
                if (pdialog != null) {
                    pdialog.dismiss();
                }
                Toast.makeText(this, getResources().getString(R.string.unable_to_down_new_version),
                        Toast.LENGTH_SHORT).show();
                break;

            case QUERY_USER_PACKAGE:
                // Even when this query fails, the list is rebuilt from whatever the local tables
                // hold. The set flag is left false, so the next visit queries again.
                packageData.setServOrderations(userDb.queryAllUserPackage());
                packageData.setSrvPkgInfos(serverDb.queryAllServerPackage());
                setAdapter();
                if (pdialog != null) {
                    pdialog.dismiss();
                }
                Toast.makeText(this, getResources().getString(R.string.unable_to_down_new_version),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == TO_PROFILE) {

            // Only RESULT_OK causes a reload from the tables and a redraw. Any other result leaves
            // the list unchanged.
            if (resultCode == RESULT_OK) {
                packageData.setServOrderations(userDb.queryAllUserPackage());
                packageData.setSrvPkgInfos(serverDb.queryAllServerPackage());
                setAdapter();
                if (pdialog != null) {
                    pdialog.dismiss();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
