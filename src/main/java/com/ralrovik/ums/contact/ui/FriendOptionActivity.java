/*
 * Shows the profile of one third-party friend and lets the user either create a new contact or
 * pick an existing one to link it to. onCreate reads the service type, friend id and the
 * isSNS/isIM flags from the launching intent and wires the views. It then starts one of two
 * AsyncTasks, which load a ThirdServiceFriend from the database off the main thread and fill in
 * the name and head image in onPostExecute. Both link choices start a child screen with the same
 * request code. Whatever result that screen returns is passed straight back to this activity's
 * caller, and this activity then finishes.
 */
package com.ralrovik.ums.contact.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.FaceBookProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.OnesProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkProfile;

public class FriendOptionActivity extends BaseActivity implements
        OnClickListener, ActionHandlerListener {
    /**
     * Request code shared by both link choices; onActivityResult does not check it, so either
     * child's result is handled the same way.
     */
    private static final int LINK_CONTACT = 10;
    private Button titleBackBtn;
    private TextView titleTxt;
    private ImageView headView;
    private TextView nameView;
    private View createLayout;
    private View selectLayout;

    private String serviceType;
    private String thirdid;
    private FaceBookProfile faceBookProfile;
    private OdProfile odProfile;
    private OnesProfile twitterProfile;
    private VkProfile vkProfile;
    private ThirdServiceFriend profile;

    private boolean isSNS;
    private boolean isIM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friend_option);

        // getExtras() is dereferenced directly, so the launching intent must carry extras; the two
        // flags default to false when absent.
        serviceType = getIntent().getExtras().getString(
                "snstype_link_contact");
        thirdid = getIntent().getExtras().getString("thirdid");
        isSNS = getIntent().getExtras().getBoolean("isSNS", false);
        isIM = getIntent().getExtras().getBoolean("isIM", false);

        initView();
        setListner();

        // isSNS wins if both flags are set; with neither set no profile is loaded, and the name
        // and head image stay as the layout defines them.
        if (isSNS) {
            new LoadSnsProfile().execute(null, null, null);
        } else if (isIM) {
            new LoadProfileTast().execute(null, null, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopTiming("LinkToContact");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();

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
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.createlayout:
                // The create screen gets a boolean true under "snstype_link_contact", while the
                // select screen below gets the service type string under the same key.
                Intent intent = new Intent(FriendOptionActivity.this,
                        AddContactActivity.class);
                intent.putExtra("snstype_link_contact", true);
                startActivityForResult(intent, LINK_CONTACT);
                break;
            case R.id.selectlayout:
                Intent intentt = new Intent(FriendOptionActivity.this,
                        ContactTabActivity.class);
                intentt.putExtra("snstype_link_contact",
                        serviceType);
                startActivityForResult(intentt, LINK_CONTACT);
                break;
            default:
                break;
        }
    }

    private void initView() {
        this.titleBackBtn = (Button) this.findViewById(R.id.title_left_btn);
        titleBackBtn.setVisibility(View.VISIBLE);
        titleBackBtn.setText(R.string.back);
        this.titleTxt = (TextView) this.findViewById(R.id.title_txt);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(R.string.sns_friend_profile_link_another);

        headView = (ImageView) this.findViewById(R.id.my_image);
        nameView = (TextView) this.findViewById(R.id.my_name);

        createLayout = this.findViewById(R.id.createlayout);
        selectLayout = this.findViewById(R.id.selectlayout);
    }

    /**
     * Blocking lookup by friend id and service type, called only from
     * LoadProfileTast.doInBackground; the result lands in the shared profile field that refreshIM
     * later reads on the main thread.
     */
    private void loadIMData() {
        profile = ThirdServiceFriendDbHelper.getInstance(
                RalroVikDroid.getContext()).queryThirdFriendByFriendId(thirdid,
                serviceType);

    }

    /**
     * Touches views, so it must run on the main thread; with a null profile nothing changes. The
     * name comes from the display name and the head image from the stored photo URL.
     */
    private void refreshSNS() {
        if (profile != null) {
            nameView.setText(profile.getDisplayName());
            setHeadInfo(serviceType, profile.getPhotoUrl());
        }
    }

    /**
     * The label prefers data1 and falls back to the display name, leaving the text unchanged when
     * both are empty. The head image is requested even with no profile, keyed only by friend id
     * and service type with no URL, at 64 dp per side.
     */
    private void refreshIM() {
        if (profile != null) {
            if (!StringUtil.isNullOrEmpty(profile.getData1())) {
                nameView.setText(profile.getData1());
            } else if (!StringUtil.isNullOrEmpty(profile.getDisplayName())) {
                nameView.setText(profile.getDisplayName());
            }
        }

        HeadImageInfo imageInfo = new HeadImageInfo(thirdid, serviceType);
        int photoSize = ImageUtil.dip2px(RalroVikDroid.getContext(), 64);
        imageInfo.setDecorator(new ImageDecorator(photoSize, photoSize, 5));
        ImageLoader.getInstance().displayImage(headView, imageInfo);
    }

    private void setListner() {
        titleBackBtn.setOnClickListener(this);
        createLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
    }

    /**
     * IM path: the query runs in doInBackground and the view update in onPostExecute, so profile
     * is written before it is read.
     */
    class LoadProfileTast extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            loadIMData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshIM();
        }

    }

    /**
     * SNS path: runs the same query as loadIMData, but the result is shown by refreshSNS, which
     * uses the stored photo URL.
     */
    class LoadSnsProfile extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            profile = ThirdServiceFriendDbHelper.getInstance(
                    RalroVikDroid.getContext()).queryThirdFriendByFriendId(
                    thirdid, serviceType);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshSNS();
        }

    }

    /**
     * Builds a head-image request keyed by friend id and service type with an explicit URL, scaled
     * to a square of 64 dp converted to pixels, and turns caching off for this image.
     */
    private void setHeadInfo(String snsType, String thumbnailUrl) {
        HeadImageInfo imageInfo = new HeadImageInfo(thirdid, snsType);
        imageInfo.setUrl(thumbnailUrl);
        int photoSize = ImageUtil.dip2px(RalroVikDroid.getContext(), 64);
        imageInfo.setDecorator(new ImageDecorator(photoSize, photoSize, 5));
        imageInfo.setNeedCache(false);
        ImageLoader.getInstance().displayImage(headView, imageInfo);
    }

    @Override
    public void actionSuccess(ActionTypes action, String msg) {
        refreshSNS();

    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType,
                              String errorMsg) {

    }

}
