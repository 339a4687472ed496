/*
 * Lets the user set the chat background in one of three ways: by opening ChooseImageActivity, by
 * picking an image from the gallery, or by taking a camera photo. The gallery and camera are
 * started for a result with request codes 1000 and 1001. onActivityResult turns the returned URI
 * into a file path through ConversationActivity.getPathFromUri and saves that path with
 * SettingSharedPrefrences.setChatBg. onCreate must call initView before addListener, because the
 * listeners are attached to the views that initView looks up.
 */
package com.ralrovik.ums.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;
import com.ralrovik.ums.onebox.ui.ConversationActivity;

public class SettingChatBackActivity extends BaseActivity implements View.OnClickListener{
    private Button titleBackBtn;
    private TextView titleTxt;
    private LinearLayout chooseLay;
    private LinearLayout existLay;
    private LinearLayout takeLay;
    /**
     * Created in initView and used only by showLocalPic to save the chosen image path.
     */
    private SettingSharedPrefrences prefrences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_chat_background);
        initView();
        // Must follow initView; before it the view fields are null.
        addListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titleBackBtn = (Button)findViewById(R.id.title_left_btn);
        titleBackBtn.setVisibility(View.VISIBLE);
        titleBackBtn.setText(R.string.back);
        titleTxt = (TextView)findViewById(R.id.title_txt);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(R.string.more_chat_background);

        chooseLay = (LinearLayout) findViewById(R.id.more_choose_imag_lay);
        existLay = (LinearLayout) findViewById(R.id.more_exist_imag_lay);
        takeLay = (LinearLayout) findViewById(R.id.more_take_photo_lay);
        prefrences = new SettingSharedPrefrences(SettingChatBackActivity.this);
    }

    private void addListener() {
        titleBackBtn.setOnClickListener(this);
        chooseLay.setOnClickListener(this);
        existLay.setOnClickListener(this);
        takeLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Only the four ids wired in addListener reach here; any other id falls through and does
        // nothing.
        switch (view.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.more_choose_imag_lay:
                // Started without a request code, so onActivityResult never sees a result from
                // this screen.
                intent = new Intent(SettingChatBackActivity.this, ChooseImageActivity.class);
                startActivity(intent);
                break;
            case R.id.more_exist_imag_lay:
                chooseImage();
                break;
            case R.id.more_take_photo_lay:
                takePhoto();
                break;
        }
    }

    /**选择已有的壁纸
     * 
     */
    private void chooseImage() {
        Intent intents = new Intent(Intent.ACTION_PICK);
        intents.setType("image/*");
        // Code 1000 is the value onActivityResult matches for a gallery pick.
        startActivityForResult(intents, 1000);
    }
    
    /**
     * 用户拍照使用相机
     */
    private void takePhoto(){
        Intent intents = new Intent();
        intents.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // Code 1001 is the value onActivityResult matches for a camera result; both codes are then
        // handled the same way.
        startActivityForResult(intents, 1001);
    }

	@Override
	protected void startGA() {
		GAHelper.getInstance().activityStart(this);
	}

	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery (1000) and camera (1001) results are stored alike. A null data intent, as when
        // the picker or camera returns nothing, leaves the stored background unchanged.
        if(requestCode == 1000 || requestCode == 1001)
        {
            if(data!=null)
            {
                showLocalPic(data);                
            }       
        }
    }
    
    /**
     * resultCode is not checked, so any non-null data intent is turned into a path and stored as
     * returned by getPathFromUri.
     */
    private void showLocalPic(Intent data) {
        Uri uri = data.getData();
        String imagePath = ConversationActivity.getPathFromUri(uri);
        prefrences.setChatBg(imagePath);
    }
}
