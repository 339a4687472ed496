/*
 * System settings menu with rows for the version, the package and an update check. init binds the
 * rows and the back button to this activity, and onClick dispatches by view id: back finishes, the
 * version row opens SettingAboutActivity, the package row opens SettingComboActivity, and the
 * update row starts a CheckUpdate with the CHECK_APK_VERSION action. showDialog is public and
 * builds a non-cancellable update prompt whose message depends on whether the update is mandatory.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.packageset.ui.SettingComboActivity;
import com.ralrovik.ums.utils.CheckUpdate;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

public class SettingSystemActivity extends BaseActivity implements OnClickListener {
    private RelativeLayout packagLayout;
    private Button leftBtn;
    private RelativeLayout versionLayout;
    private RelativeLayout checkUpdateLayout;
    /**
     * Replaced by a new CheckUpdate each time the update row is tapped.
     */
    private CheckUpdate post ;
    private Toast toast ;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_system_layout);
        init();
    }

    /*
     *@see com.ralrovik.ums.base.BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        leftBtn = (Button) findViewById(R.id.title_left_btn);
        ((TextView) findViewById(R.id.title_txt)).setText(R.string.setting);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText(R.string.back);
        versionLayout = (RelativeLayout) findViewById(R.id.setting_settings_version);
        packagLayout = (RelativeLayout) findViewById(R.id.setting_settings_package);
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.setting_settings_update_version);
        leftBtn.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        packagLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
    }

    /*
     *@see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.title_left_btn){
            finish();
        }else if(v.getId() == R.id.setting_settings_version){
            Intent intent = new Intent(this, SettingAboutActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.setting_settings_package){
            Intent intent = new Intent(this, SettingComboActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.setting_settings_update_version){
            post = new CheckUpdate();
            post.start(ActionHandlerListener.ActionTypes.CHECK_APK_VERSION);
        }
    }

    /**
     * isMustUpdate only selects which of the two messages is shown; the title and buttons are the
     * same either way.
     */
    public void showDialog(boolean isMustUpdate){

        String title=  getResources().getString(R.string.new_version_title);
        String message=null;
        if(isMustUpdate){
            message = getResources().getString(R.string.new_version_force_update);
        }else{
            message = getResources().getString(R.string.new_version_for_update);
        }

        // AlertDialog buttons dismiss the dialog when pressed, and their handlers here run no
        // further code.
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();



        // Consuming the back and search keys, together with setCancelable(false), leaves the two
        // buttons as the way to close the dialog.
        dialog.setOnKeyListener((OnKeyListener) new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return false;
            }
        });
        dialog.setCancelable(false);
        dialog.show();

    }

}
