/*
 * Shows one social-network feed item inside a host screen with a title counter, reply,
 * like/retweet and new-post buttons. The launching intent supplies the position, the total count,
 * a profile flag and the feed bean. The detail view is hosted as a child activity through the
 * local activity manager, and the button set is chosen from the feed's network type. Like, unlike
 * and retweet requests are sent through the network controllers with this screen as listener, and
 * the results return through actionSuccess or actionFailure. Those callbacks re-enable the middle
 * button, update the like flag and notify the hosted child through FeedInfoChange.
 */
package com.ralrovik.ums.sns.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivityGroup;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.GetLikes;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.PostText;
import com.ralrovik.ums.utils.transport.sns.service.FacebookController;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as both the result listener for network actions and the click handler for every button it
 * registers, so each callback switches on the action type or the view id.
 */
public class SnsFeedsActivity extends BaseActivityGroup implements ActionHandlerListener,
        View.OnClickListener {

    public static final String TAG = "SnsFeedsActivity";

    /**
     * Duration in milliseconds applied to both switch animations, overriding whatever the
     * animation resources declare.
     */
    public static final int ANIM_RATE = 200;

    /**
     * UP and DOWN are the direction codes passed from onClick through beforeFeed and switchToNext
     * to toNextAnimation; any other value, such as the 0 used in onCreate, starts no animation.
     */
    private static final int UP = 10;

    private static final int DOWN = 11;

    public static final String AL_SHOW = "already_show";
    public static final String NEXT = "next";

    /**
     * Tag of the child activity currently hosted, or null before the first switch; startActivity
     * uses it to tear down the previous child.
     */
    private String beforeTag;

    /**
     * Zero-based index of the shown feed; the title shows it one higher, and navigation keeps it
     * within 0 to snsNUM - 1.
     */
    private int pos = 0;

    /**
     * Total number of feeds, used as the title denominator and as the upper bound when moving
     * down.
     */
    private int snsNUM = 0;

    private boolean isProfile = false;

    /**
     * Maps a child tag to its decor view; because the previous entry is removed on every switch,
     * it holds at most one view after a switch.
     */
    private Map<String, View> views = new HashMap<String, View>();

    // Animations for switching the feed view
    private Animation upAction;

    private Animation downAction;

    private Button titleAllSnsBtn;

    private TextView titleTxt;

    private RelativeLayout titleLay;

    private RelativeLayout snsNewFeedMainlay; // Main layout

    private LinearLayout snsFeedsProfileShowView; // Container for the feed view

    private ImageButton snsLeftBtn; // comment

    private ImageButton snsMiddleBtn; // favorite ; retweet

    private ImageButton snsRightBtn; // new feed

    private ImageView titleBtnUp;

    private ImageView titleBtnDown;

    /**
     * The feed being shown; it decides which buttons appear, is sent to the hosted child and the
     * editor, and its like flag is updated by the like callbacks.
     */
    private Activity feedsInfoID;

    private PostText postText;

    private GetLikes getlike;

    /**
     * The hosted child, kept only when it implements FeedInfoChange; it is replaced on every
     * switch.
     */
    private FeedInfoChange feedInfoChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sns_feeds_profile);

        // Missing extras fall back to position 0, count 0, not a profile, and a null feed.
        pos = getIntent().getIntExtra("sns_feeds_info", 0);
        snsNUM = getIntent().getIntExtra("sns_feeds_num", 0);
        isProfile = getIntent().getBooleanExtra("sns_other_profile", false);
        feedsInfoID = (Activity) getIntent().getSerializableExtra("feedBean");

        // The views must be looked up before setImage, changeByTypeShow and setTitleNum, since all
        // of them dereference these fields.
        initView();
        setImage();

        // With no feed bean this requests finish(), but the remaining onCreate steps still run.
        changeByTypeShow();

        setTitleNum(pos);

        // Type 0 matches neither UP nor DOWN, so no animation is started; this matters because
        // upAction and downAction are loaded only after this call.
        switchToNext(0);

        upAction = AnimationUtils.loadAnimation(SnsFeedsActivity.this, R.anim.push_top_in);
        upAction.setDuration(ANIM_RATE);
        downAction = AnimationUtils.loadAnimation(SnsFeedsActivity.this, R.anim.push_bottom_in);
        downAction.setDuration(ANIM_RATE);

        initListener();
    }

    private void setImage() {
        snsNewFeedMainlay.setBackgroundResource(R.drawable.relaxation_rcs_setting_bg);
        titleLay.setBackgroundResource(R.drawable.relaxation_rcs_title);
        titleAllSnsBtn.setBackgroundResource(R.drawable.relaxation_title_left_button);
    }

    private void initView() {
        snsNewFeedMainlay = (RelativeLayout) findViewById(R.id.sns_profile_linearlayout_bg);
        snsFeedsProfileShowView = (LinearLayout) findViewById(R.id.sns_feed_profile_show_view);

        titleLay = (RelativeLayout) findViewById(R.id.sns_feeds_profile_title);

        titleAllSnsBtn = (Button) findViewById(R.id.title_left_btn);
        titleAllSnsBtn.setVisibility(View.VISIBLE);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setVisibility(View.VISIBLE);

        titleBtnUp = (ImageView) findViewById(R.id.onebox_up_btn);
        titleBtnDown = (ImageView) findViewById(R.id.onebox_down_btn);
        titleBtnUp.setVisibility(View.GONE);
        titleBtnDown.setVisibility(View.GONE);

        snsLeftBtn = (ImageButton) findViewById(R.id.sns_comment_btn);
        snsRightBtn = (ImageButton) findViewById(R.id.sns_like_btn);
        snsMiddleBtn = (ImageButton) findViewById(R.id.sns_middle_btn);

    }

    /**
     * Chooses which action buttons show, and with which icons, from the feed's network type; a
     * type that matches none of the four branches leaves the buttons as they were.
     */
    private void changeByTypeShow() {
        if (feedsInfoID != null) {

            if ("facebook".equals(feedsInfoID.getSnsType())) {
                // For Facebook, a positive retweetedOrCommentable value or a "notify" type hides
                // both reply and like.
                if (feedsInfoID.getRetweetedOrCommentable() > 0) {// comments and likes not allowed
                    snsMiddleBtn.setVisibility(View.GONE);
                    snsLeftBtn.setVisibility(View.GONE);
                } else if ("notify".equals(feedsInfoID.getType())) {
                    snsMiddleBtn.setVisibility(View.GONE);
                    snsLeftBtn.setVisibility(View.GONE);
                } else {
                    snsMiddleBtn.setVisibility(View.VISIBLE);
                    // A positive like flag shows the liked icon, so the next middle click sends an
                    // unlike.
                    if (feedsInfoID.getIslike() > 0) {
                        snsMiddleBtn.setImageResource(R.drawable.sns_favorited_on);
                    } else {
                        snsMiddleBtn.setImageResource(R.drawable.sns_like_on);
                    }
                    snsLeftBtn.setVisibility(View.VISIBLE);
                    snsLeftBtn.setImageResource(R.drawable.sns_reply_on);
                }

            } else if ("twitter".equals(feedsInfoID.getSnsType())) {
                snsMiddleBtn.setVisibility(View.VISIBLE);
                snsMiddleBtn.setImageResource(R.drawable.sns_forward_on);
                snsLeftBtn.setVisibility(View.VISIBLE);
                snsLeftBtn.setImageResource(R.drawable.sns_reply_tw);

            } else if ("odnoklassniki".equals(feedsInfoID.getSnsType())) {
                snsLeftBtn.setVisibility(View.VISIBLE);
                snsLeftBtn.setImageResource(R.drawable.sns_reply_on);
                snsMiddleBtn.setVisibility(View.GONE);

            } else if ("vkontakte".equals(feedsInfoID.getSnsType())) {
                snsMiddleBtn.setVisibility(View.VISIBLE);
                if (feedsInfoID.getIslike() > 0) {
                    snsMiddleBtn.setImageResource(R.drawable.sns_favorited_on);
                } else {
                    snsMiddleBtn.setImageResource(R.drawable.sns_like_on);
                }
                snsLeftBtn.setVisibility(View.VISIBLE);
                snsLeftBtn.setImageResource(R.drawable.sns_reply_on);
            }
        } else {
            LogUtil.i("sns", "SnsFeedsActivity no data!!!! pos :" + pos + " isProfile :"
                    + isProfile);
            SnsFeedsActivity.this.finish();
        }

    }

    /**
     * Both animation listeners have empty bodies, so finishing an animation triggers nothing
     * further.
     */
    private void initListener() {
        titleAllSnsBtn.setOnClickListener(this);
        snsMiddleBtn.setOnClickListener(this);
        snsLeftBtn.setOnClickListener(this);
        snsRightBtn.setOnClickListener(this);

        upAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        downAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void actionSuccess(ActionTypes action, String msg) {
        switch (action) {
            case CHANGE_SKIN:
                setImage();
                break;
            case RETWEET:
                // Restores the normal retweet icon that replaced the pending icon set in onClick.
                snsMiddleBtn.setImageResource(R.drawable.sns_forward_on);
                snsMiddleBtn.setEnabled(true);
                Toast.makeText(SnsFeedsActivity.this,
                        getString(R.string.sns_retwitter_success), Toast.LENGTH_SHORT).show();
                if (feedInfoChange != null) {
                    feedInfoChange.changeRetwitterInfo();
                }
                break;
            case F_BLOCK_LIKES:
                snsMiddleBtn.setImageResource(R.drawable.sns_favorited_on);
                snsMiddleBtn.setEnabled(true);
                // Stores the new like state so the next middle click sends delLikes instead of
                // setCommentLike; the hosted child is told to raise its count.
                feedsInfoID.setIslike(1);
                if (feedInfoChange != null) {
                    feedInfoChange.changeLikeNum(true);
                }
                break;
            case F_DEL_LIKE:
                snsMiddleBtn.setImageResource(R.drawable.sns_like_on);
                snsMiddleBtn.setEnabled(true);
                // Clears the like state so the next middle click likes again; the child is told to
                // lower its count.
                feedsInfoID.setIslike(0);
                if (feedInfoChange != null) {
                    feedInfoChange.changeLikeNum(false);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
        switch (action) {
            case RETWEET:
                snsMiddleBtn.setImageResource(R.drawable.sns_forward_on);
                snsMiddleBtn.setEnabled(true);
                if (postText != null) {
                    // postText is the object handed to retweet in onClick; a result code of 200003
                    // selects the sns_retwittered message, and any other code, or a null postText,
                    // shows sns_retwitter_failed.
                    if (200003L == postText.getResultCode()) {
                        Toast.makeText(SnsFeedsActivity.this,
                                getString(R.string.sns_retwittered), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(SnsFeedsActivity.this,
                                getString(R.string.sns_retwitter_failed), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(SnsFeedsActivity.this,
                            getString(R.string.sns_retwitter_failed), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case F_BLOCK_LIKES:
                snsMiddleBtn.setImageResource(R.drawable.sns_like_on);
                snsMiddleBtn.setEnabled(true);
                break;
            case F_DEL_LIKE:
                snsMiddleBtn.setImageResource(R.drawable.sns_favorited_on);
                snsMiddleBtn.setEnabled(true);
                break;
            default:
                break;

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                SnsFeedsActivity.this.finish();
                break;
            case R.id.sns_comment_btn:
                // Logs the tag of the currently hosted child.
                LogUtil.i(TAG, "( " + beforeTag + " )");
                if (feedsInfoID != null) {
                    if ("facebook".equals(feedsInfoID.getSnsType())) {
                        // Twitter opens the editor in "replay_feed" mode, and the other three
                        // networks use "comment_feed".
                        startEditFeeds("comment_feed", pos, isProfile);
                    } else if ("twitter".equals(feedsInfoID
                            .getSnsType())) {
                        startEditFeeds("replay_feed", pos, isProfile);
                    } else if ("vkontakte".equals(feedsInfoID.getSnsType())) {
                        startEditFeeds("comment_feed", pos, isProfile);
                    } else if ("odnoklassniki".equals(feedsInfoID.getSnsType())) {
                        startEditFeeds("comment_feed", pos, isProfile);
                    }
                }
                break;
            case R.id.sns_middle_btn:
                LogUtil.i(TAG, "( " + beforeTag + " )");
                if (feedsInfoID != null) {
                    if ("facebook".equals(feedsInfoID.getSnsType())) {
                        // A fresh GetLikes is passed with each request, so a result from an
                        // earlier click is not reused.
                        getlike = new GetLikes();
                        // The stored like flag picks the call: a positive value sends delLikes,
                        // and otherwise setCommentLike.
                        if (feedsInfoID.getIslike() > 0) {
                            // UNLIKE
                            FacebookController.getInstance().delLikes(SnsFeedsActivity.this,
                                    feedsInfoID.getId(),
                                    getlike);
                        } else {
                            // LIKE
                            FacebookController.getInstance().setCommentLike(
                                    SnsFeedsActivity.this, feedsInfoID.getId(), getlike);
                        }
                        // The button stays disabled until actionSuccess or actionFailure
                        // re-enables it, which blocks repeated requests while one is pending.
                        snsMiddleBtn.setEnabled(false);

                    } else if ("twitter".equals(feedsInfoID
                            .getSnsType())) {
                        postText = new PostText();
                        TwitterController.getInstance().retweet(SnsFeedsActivity.this,
                                feedsInfoID.getId(),
                                postText);
                        // The pending icon stays until either callback sets sns_forward_on again.
                        snsMiddleBtn.setImageResource(R.drawable.sns_forward);
                        snsMiddleBtn.setEnabled(false);
                    }
                }
                break;
            case R.id.sns_like_btn:
                // Opens the composer in "new_feed" mode without the current feed.
                Intent i = new Intent(SnsFeedsActivity.this, SnsNewFeedActivity.class);
                i.putExtra("sns_feeds", "new_feed");
                startActivity(i);
                break;
            case R.id.onebox_up_btn:
                // Moves up only when not at the first item; at pos 0 the click does nothing.
                if (pos > 0) {
                    pos = pos - 1;
                    beforeFeed(UP);
                }

                break;
            case R.id.onebox_down_btn:
                // With snsNUM 5, pos can reach 4 at most; with snsNUM 0 the test 0 < -1 fails and
                // nothing moves.
                if (pos < snsNUM - 1) {
                    pos = pos + 1;
                    beforeFeed(DOWN);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the position as the child tag, so pos 3 hosts the detail screen under tag "3".
     */
    private void switchToNext(int type) {
        SnsFeedsActivity.this.startActivity(String.valueOf(pos),
                new Intent(SnsFeedsActivity.this, SnsDetailFeedProfileActivity.class), type);
    }

    /**
     * Refreshes the buttons and the counter for the new position before hosting the next child
     * with the given direction.
     */
    private void beforeFeed(int type) {
        changeByTypeShow();
        setTitleNum(pos);

        switch (type) {
            case UP:
                SnsFeedsActivity.this.switchToNext(UP);

                break;
            case DOWN:
                SnsFeedsActivity.this.switchToNext(DOWN);

                break;
            default:
                break;
        }

    }

    private void setTitleNum(int i) {
        // Builds a one-based counter, so pos 2 of 5 feeds reads "3/5".
        titleTxt.setText(new StringBuilder(String.valueOf(i + 1)).append("/").append(snsNUM)
                .toString());
    }

    /**
     * The editor takes the shown feed under "sns_feeds_info"; feedsID, the list position, is not
     * passed on.
     */
    protected void startEditFeeds(String type, int feedsID, boolean bIsProfile) {
        Intent i = new Intent(this, SnsNewFeedActivity.class);
        i.putExtra("sns_feeds", type);
        i.putExtra("sns_feeds_info", feedsInfoID);
        i.putExtra("sns_profile", bIsProfile);
        SnsFeedsActivity.this.startActivity(i);
    }

    /**
     * Lets the hosted detail child refresh its retweet and like display after a result arrives
     * here.
     */
    public interface FeedInfoChange {
        void changeRetwitterInfo();

        void changeLikeNum(boolean isLike);
    }

    /**
     * Replaces the hosted child: it hides and forgets the previous view, destroys its activity,
     * then starts the new one and puts its window into the container.
     */
    private void startActivity(String tag, Intent intent, int type) {
        View beforeView = null;

        // Begin Remove current tag
        if (null != beforeTag) {
            beforeView = views.get(beforeTag);
            if (null != beforeView) {
                beforeView.setVisibility(View.GONE);
            }
            // Destroying the previous tag and then removing all activities leaves the new child as
            // the only one hosted.
            views.remove(beforeTag);
            getLocalActivityManager().destroyActivity(beforeTag, true);
            getLocalActivityManager().removeAllActivities();
        }

        // End Remove current tag

        if (null != intent) {

            LogUtil.i("SnsFeedsActivity", "-------start view");
            // The hosted child receives the feed, the position and profile flag through these extras.
            intent.putExtra("feedBean", feedsInfoID);
            intent.putExtra("sns_isProfile", isProfile);
            intent.putExtra("sns_pos", pos);
            // The returned window's decor view is the content that gets shown in the feed
            // container.
            Window window = getLocalActivityManager().startActivity(tag, intent);

            // Re-runs the button setup once a child is current, so the buttons reflect the feed
            // that was sent to it.
            if (getLocalActivityManager().getCurrentActivity() != null) {
                // Only a hosted activity that implements FeedInfoChange is kept; for any other,
                // feedInfoChange stays null, which is why the result callbacks check it.
                feedInfoChange = getLocalActivityManager().getCurrentActivity() instanceof FeedInfoChange
                        ? (FeedInfoChange) getLocalActivityManager().getCurrentActivity() : null;
                changeByTypeShow();
            }

            // Recorded before the view is attached, so the next call tears down this child.
            beforeTag = tag;
            if (null != window) {
                View currentView = window.getDecorView();
                if (currentView != null) {
                    // Detaches the old decor view from its parent when the new window brought a
                    // different view.
                    if (beforeView != null && !currentView.equals(beforeView)) {
                        if (beforeView.getParent() != null) {
                            ((ViewGroup) beforeView.getParent()).removeView(beforeView);
                        }
                    }

                    // The animation starts before the view is made visible and attached, so it
                    // plays from the first frame shown.
                    toNextAnimation(type, currentView);
                    views.put(tag, currentView);
                    currentView.setVisibility(View.VISIBLE);
                    currentView.setFocusableInTouchMode(true);
                    ((ViewGroup) currentView)
                            .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    // A view can have only one parent and addView throws if it already has one, so
                    // it is added only when unparented.
                    if (currentView.getParent() == null) {
                        snsFeedsProfileShowView.addView(currentView,
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.FILL_PARENT,
                                        LinearLayout.LayoutParams.FILL_PARENT));
                    }

                    // Focus moves to the new content so its children can take key input, which
                    // FOCUS_AFTER_DESCENDANTS allows.
                    currentView.requestFocus();
                }
            }
        }
    }

    private void toNextAnimation(int type, View v) {
        // Clears any running animation first so a quick second switch starts cleanly from the new
        // animation.
        v.clearAnimation();
        switch (type) {
            case UP:
                v.startAnimation(upAction);
                break;
            case DOWN:
                v.startAnimation(downAction);
                break;
            default:
                break;
        }
    }

}
