/*
 * Binds a list of social feed entries (the Activity model) to ListView rows, one row per entry.
 * getView reuses rows through a ViewHolder and resets each widget from the entry's network type
 * string and content type. Photos and map images load through ImageLoader; when a bitmap arrives,
 * SnsImageCallBack shrinks it and only then makes the photo clickable. Clicks go to
 * FeedImageOnClickListener or ShowProfileClickListener. Most screen launches in these listeners
 * share the startToJump flag, so after one launch the gated paths do nothing until
 * setStartSend(true) is called again.
 */
package com.ralrovik.ums.sns.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.IHeadImageHolder;
import com.ralrovik.ums.contact.ui.SnsProfileActivity;
import com.ralrovik.ums.sns.ui.SnsDetailFeedProfileActivity;
import com.ralrovik.ums.sns.ui.SnsZoomControl;
import com.ralrovik.ums.sns.utils.AutoLink;
import com.ralrovik.ums.sns.utils.ShowFriendProfile;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.image.IImageCallBack;
import com.ralrovik.ums.utils.image.IImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.image.SnsImageInfo;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.util.List;

public class SnsReplayInfoAdapter extends SnsBaseAdapter {

    private Context context;
    private ListView currentListView;
    private List<Activity> feedList;
    private ListViewAddOn listViewAddOn;
    /**
     * Pixel limit from ImageUtil.dip2px for DPVALUE; SnsImageCallBack shrinks any bitmap wider or
     * taller than this before showing it.
     */
    private final int imglistsize;

    public static final int DPVALUE = 100;
    public static final String TAG = "SnsReplayInfoAdapter";

    private int pos = 0;
    /**
     * Gate shared by the profile, video and map launches: each launch sets it to false, and only
     * setStartSend turns it back on, so repeated taps start at most one screen.
     */
    private boolean startToJump = true;
    private ShowProfileClickListener showProfileListener = new ShowProfileClickListener();
    /**
     * Handler that receives the ShowFriendProfile runnable built on a background thread, so that
     * work runs on the handler's thread rather than the worker.
     */
    private Handler mHandler;

    /**
     * Resets the launch gate; callers must pass true after a launched screen returns, or later
     * profile, video and map clicks are ignored.
     */
    public void setStartSend(boolean startToVedio) {
        startToJump = startToVedio;
    }

    public SnsReplayInfoAdapter(Context context, List<Activity> feedList,
                                ListViewAddOn listViewAddOn, Handler mHandler) {
        super();
        this.context = context;
        this.feedList = feedList;
        this.listViewAddOn = listViewAddOn;
        this.mHandler = mHandler;
        // Computed once here so every row and image callback compares against the same limit.
        imglistsize = ImageUtil.dip2px(context, DPVALUE);
    }

    @Override
    public int getCount() {
        return (feedList != null) ? feedList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getFeedByPos, this does no bounds check, so an out-of-range position throws
        // IndexOutOfBoundsException from List.get.
        return (feedList != null) ? feedList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (currentListView == null) {
            // The parent is cast to ListView, so this adapter may only be attached to a ListView.
            currentListView = (ListView) parent;
        }
        ViewHolder viewHolder;
        // Out-of-range positions give null here, and the row is returned unchanged instead of
        // being bound.
        final Activity feedsBean = getFeedByPos(position);
        if (feedsBean == null) {
            return convertView;
        }
        if (convertView == null) {
            // A fresh row has its child views looked up once and stored in the holder, so recycled
            // rows skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.sns_feeds_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mainHeadImgView = (ImageView) convertView.findViewById(R.id.contact_head);
            viewHolder.status = (ImageView) convertView.findViewById(R.id.contact_status);
            viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.contact_name);
            viewHolder.signTxt = (TextView) convertView.findViewById(R.id.contact_signature);
            viewHolder.timeTxt = (TextView) convertView.findViewById(R.id.contact_talk_time);
            viewHolder.snsView = (ImageView) convertView.findViewById(R.id.rcs_image_contact);
            viewHolder.snsPhoto = (ImageView) convertView.findViewById(R.id.sns_photo);
            viewHolder.snsTheme = (TextView) convertView.findViewById(R.id.sns_theme);
            viewHolder.snsRetwitter = (RelativeLayout) convertView.findViewById(R.id.sns_retwitter_by_user_layout);
            viewHolder.snsRetwitterUserInfo = (TextView) convertView.findViewById(R.id.sns_retwitter_user);
            viewHolder.snsRetwitterView = (ImageView) convertView.findViewById(R.id.sns_retwitter_view);
            viewHolder.snsLikeLogo = (ImageView) convertView.findViewById(R.id.sns_like_logo);
            viewHolder.snsVedioShow = (ImageView) convertView.findViewById(R.id.sns_picture_img_vedio);
            viewHolder.snsCaption = (TextView) convertView.findViewById(R.id.sns_link_name);
            viewHolder.snsDescription = (TextView) convertView.findViewById(R.id.sns_description);
            viewHolder.snsCommentImg = (ImageView) convertView.findViewById(R.id.sns_direct_img);
            viewHolder.snsCommentNum = (TextView) convertView.findViewById(R.id.sns_comment_txt);
            viewHolder.snsLine = (ImageView) convertView.findViewById(R.id.sns_shadow_line);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every bound field below is set on both branches of its condition, because a recycled row
        // still shows whatever the previous entry left.
        viewHolder.snsLine.setVisibility(View.VISIBLE);
        // The entry is stored on the head image so ShowProfileClickListener can read it back on
        // click.
        viewHolder.mainHeadImgView.setTag(feedsBean);
        // Passes whether the list is currently sliding, as reported by listViewAddOn, along with
        // the entry's head image info.
        ImageLoader.getInstance().displayImage(viewHolder.mainHeadImgView,
                feedsBean.toHeadImageInfo(), listViewAddOn.isSlipping());

        /** 显示联系人名字 */
        if (!StringUtil.isNullOrEmpty(feedsBean.getDisplayname())) {
            viewHolder.nameTxt.setText(feedsBean.getDisplayname());
        } else {
            viewHolder.nameTxt.setText("");
        }

        /** 头像状态 */
        viewHolder.status.setVisibility(View.GONE);
        // The video overlay starts hidden on each bind; only SnsImageCallBack shows it, after a
        // bitmap for a video entry arrives.
        viewHolder.snsVedioShow.setVisibility(View.GONE);
        // The key is the user id joined to the entry id, e.g. user "u1" and id 42 give "u142";
        // SnsImageCallBack compares against it to detect that the row has since been recycled for
        // another entry.
        viewHolder.snsVedioShow.setTag(-11, feedsBean.getUserid() + feedsBean.getId());

        if (!StringUtil.isNullOrEmpty(feedsBean.getMessage())) {
            viewHolder.signTxt.setVisibility(View.VISIBLE);
            viewHolder.signTxt.setText(feedsBean.getMessage());
        } else {
            viewHolder.signTxt.setVisibility(View.GONE);
        }

        // Each network type string chooses its icon, the like or retweet line, and the comment
        // count; unknown types hide all of these and make the icon INVISIBLE, so it still takes up
        // space.
        if ("facebook".equals(feedsBean.getSnsType())) {
            viewHolder.snsView.setVisibility(View.VISIBLE);
            viewHolder.snsView.setImageResource(R.drawable.ico_facebook26);
            viewHolder.snsRetwitter.setVisibility(View.VISIBLE);
            // The like line appears only for a positive count, e.g. 3 gives "3 " followed by the
            // sns_like_people string in italics.
            if (feedsBean.getLikesNum() > 0) {
                viewHolder.snsLikeLogo.setVisibility(View.VISIBLE);
                viewHolder.snsRetwitterUserInfo.setVisibility(View.VISIBLE);
                viewHolder.snsLikeLogo.setImageResource(R.drawable.sns_favorited_small1);
                viewHolder.snsRetwitterUserInfo.setText(SnsStatusUtils.getMsgItalicSpan(feedsBean.getLikesNum() + " "
                        + context.getString(R.string.sns_like_people)));
            } else {
                viewHolder.snsLikeLogo.setVisibility(View.GONE);
                viewHolder.snsRetwitterUserInfo.setVisibility(View.GONE);
            }
            //comments

            viewHolder.snsCommentImg.setVisibility(View.VISIBLE);
            viewHolder.snsCommentNum.setVisibility(View.VISIBLE);
            viewHolder.snsCommentNum.setText(String.valueOf(feedsBean.getCommentNum()));

            // The row key goes on the retweet layout for this type, and the retweet icon's key is
            // cleared, so a recycled row carries no key from an entry of another type.
            viewHolder.snsRetwitter.setTag(-11, feedsBean.getUserid() + feedsBean.getId());
            viewHolder.snsRetwitterView.setTag(-11, null);
            viewHolder.snsRetwitterView.setVisibility(View.GONE);
        } else if ("twitter".equals(feedsBean.getSnsType())) {
            viewHolder.snsView.setVisibility(View.VISIBLE);
            viewHolder.snsView.setImageResource(R.drawable.ico_twitter26);
            // For this type the line shows who was retweeted, so it appears only when a target
            // display name exists; comment widgets are always hidden.
            if (!StringUtil.isNullOrEmpty(feedsBean.getToDisplayname())) {
                viewHolder.snsRetwitter.setVisibility(View.VISIBLE);
                viewHolder.snsLikeLogo.setVisibility(View.VISIBLE);
                viewHolder.snsRetwitterUserInfo.setVisibility(View.VISIBLE);
                viewHolder.snsLikeLogo.setImageResource(R.drawable.sns_forward_small);
                viewHolder.snsRetwitterUserInfo.setText(SnsStatusUtils.getMsgItalicSpan(context.getString(R.string.sns_retwitter_tips) + " " + feedsBean.getToDisplayname()));
            } else {
                viewHolder.snsRetwitter.setVisibility(View.GONE);
            }
            viewHolder.snsCommentImg.setVisibility(View.GONE);
            viewHolder.snsCommentNum.setVisibility(View.GONE);
            viewHolder.snsRetwitter.setTag(-11, null);
            viewHolder.snsRetwitterView.setTag(-11, feedsBean.getUserid() + feedsBean.getId());
            // The retweet icon appears only when the count is positive; zero or negative hides it.
            if (feedsBean.getRetweetedOrCommentable() > 0) {
                viewHolder.snsRetwitterView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.snsRetwitterView.setVisibility(View.GONE);
            }
        } else if ("vkontakte".equals(feedsBean.getSnsType())) {
            viewHolder.snsView.setVisibility(View.VISIBLE);
            viewHolder.snsView.setImageResource(R.drawable.ico_b26);
            viewHolder.snsRetwitter.setVisibility(View.VISIBLE);
            if (feedsBean.getLikesNum() > 0) {
                viewHolder.snsLikeLogo.setVisibility(View.VISIBLE);
                viewHolder.snsRetwitterUserInfo.setVisibility(View.VISIBLE);
                viewHolder.snsLikeLogo.setImageResource(R.drawable.sns_favorited_small1);
                viewHolder.snsRetwitterUserInfo.setText(SnsStatusUtils.getMsgItalicSpan(feedsBean.getLikesNum() + " "
                        + context.getString(R.string.sns_like_people)));
            } else {
                viewHolder.snsLikeLogo.setVisibility(View.GONE);
                viewHolder.snsRetwitterUserInfo.setVisibility(View.GONE);
            }

            //comments
            viewHolder.snsCommentImg.setVisibility(View.VISIBLE);
            viewHolder.snsCommentNum.setVisibility(View.VISIBLE);
            viewHolder.snsCommentNum.setText(String.valueOf(feedsBean.getCommentNum()));

            viewHolder.snsRetwitter.setTag(-11, feedsBean.getUserid() + feedsBean.getId());
            viewHolder.snsRetwitterView.setTag(-11, null);
            viewHolder.snsRetwitterView.setVisibility(View.GONE);
        } else if ("odnoklassniki".equals(feedsBean.getSnsType())) {
            viewHolder.snsView.setVisibility(View.VISIBLE);
            viewHolder.snsView.setImageResource(R.drawable.ico_od26);
            viewHolder.snsRetwitter.setVisibility(View.VISIBLE);
            viewHolder.snsLikeLogo.setVisibility(View.GONE);
            viewHolder.snsRetwitterUserInfo.setVisibility(View.GONE);
            viewHolder.snsCommentImg.setVisibility(View.VISIBLE);
            viewHolder.snsCommentNum.setVisibility(View.VISIBLE);
            viewHolder.snsCommentNum.setText(String.valueOf(feedsBean.getCommentNum()));

            viewHolder.snsRetwitter.setTag(-11, feedsBean.getUserid() + feedsBean.getId());
            viewHolder.snsRetwitterView.setTag(-11, null);
            viewHolder.snsRetwitterView.setVisibility(View.GONE);
        } else {
            viewHolder.snsRetwitter.setTag(-11, null);
            viewHolder.snsRetwitter.setVisibility(View.GONE);

            viewHolder.snsRetwitterView.setTag(-11, null);
            viewHolder.snsRetwitterView.setVisibility(View.GONE);

            viewHolder.snsView.setVisibility(View.INVISIBLE);
            viewHolder.snsCommentImg.setVisibility(View.GONE);
            viewHolder.snsCommentNum.setVisibility(View.GONE);
        }

        // The creation time is formatted relative to now by SnsStatusUtils and trimmed of
        // surrounding whitespace.
        viewHolder.timeTxt.setText(SnsStatusUtils.dateChangeStr(feedsBean.getCreateTime(), false, context).trim());

        // Content fields are filled only when the entry has a content type, or for the twitter
        // type even without one; otherwise the else branch hides them all.
        if (feedsBean.getType() != null || "twitter".equals(feedsBean.getSnsType())) {
            if (!StringUtil.isNullOrEmpty(feedsBean.getName())) {
                viewHolder.snsTheme.setVisibility(View.VISIBLE);
                viewHolder.snsTheme.setText(feedsBean.getName());
            } else {
                viewHolder.snsTheme.setVisibility(View.GONE);
            }
            if (!StringUtil.isNullOrEmpty(feedsBean.getCaption())) {
                viewHolder.snsCaption.setVisibility(View.VISIBLE);
                viewHolder.snsCaption.setText(feedsBean.getCaption());
            } else {
                viewHolder.snsCaption.setVisibility(View.GONE);
            }
            if (!StringUtil.isNullOrEmpty(feedsBean.getDescription())) {
                viewHolder.snsDescription.setVisibility(View.VISIBLE);
                viewHolder.snsDescription.setText(feedsBean.getDescription());
            } else {
                viewHolder.snsDescription.setVisibility(View.GONE);
            }
            // This check runs after the description check. A twitter feed shows only its place name
            // in snsDescription; other feeds keep the description state set above.
            if (!StringUtil.isNullOrEmpty(feedsBean.getPlaceName()) && "twitter".equals(feedsBean.getSnsType())) {
                viewHolder.snsDescription.setVisibility(View.VISIBLE);
                AutoLink.addTwMapInfo(viewHolder.snsDescription, feedsBean.getPlaceName());
            } else if ("twitter".equals(feedsBean.getSnsType()) || StringUtil.isNullOrEmpty(feedsBean.getDescription())) {
                viewHolder.snsDescription.setVisibility(View.GONE);
            }
            // Check-ins show no photo; their place, if both id and name are present, is appended
            // as a map span to the message text.
            if ("checkin".equals(feedsBean.getType())) {
                viewHolder.snsPhoto.setVisibility(View.GONE);
                apendMapInfo(feedsBean, viewHolder.signTxt);
            } else {
                // Precedence for the photo slot: a picture URL first, then a place id, then the
                // audio type, otherwise the slot is hidden.
                if (!StringUtil.isNullOrEmpty(feedsBean.getPicture())) {
                    viewHolder.snsPhoto.setVisibility(View.VISIBLE);
                    loadFeedImage(feedsBean, viewHolder.snsPhoto, viewHolder.snsVedioShow);
                    apendMapInfo(feedsBean, viewHolder.signTxt);
                } else if (!StringUtil.isNullOrEmpty(feedsBean.getPlaceId())) {
                    // For the facebook type a place without a picture is shown only as a map span
                    // in the message; other types load a static map image into the photo slot.
                    if ("facebook".equals(feedsBean.getSnsType())) {
                        viewHolder.snsPhoto.setVisibility(View.GONE);
                        apendMapInfo(feedsBean, viewHolder.signTxt);
                    } else {
                        viewHolder.snsPhoto.setVisibility(View.VISIBLE);
                        loadPlaceImage(feedsBean, viewHolder.snsPhoto, viewHolder.snsVedioShow);
                    }
                } else if ("audio".equals(feedsBean.getType())) {

                    // Audio uses a fixed drawable rather than the loader, so the tag and click
                    // listener are set here directly instead of in SnsImageCallBack.
                    viewHolder.snsPhoto.setVisibility(View.VISIBLE);
                    viewHolder.snsPhoto.setImageResource(R.drawable.sns_vedio_start);
                    viewHolder.snsPhoto.setTag(feedsBean);
                    viewHolder.snsPhoto.setOnClickListener(new FeedImageOnClickListener());

                } else {
                    viewHolder.snsPhoto.setVisibility(View.GONE);
                }
            }
            LogUtil.i(TAG, "getPlace_id : " + feedsBean.getPlaceId());
        } else {
            // With no content type on a non-twitter entry, the photo and every text block beyond
            // name, message and time are hidden.
            viewHolder.snsPhoto.setVisibility(View.GONE);
            viewHolder.snsTheme.setVisibility(View.GONE);
            viewHolder.snsDescription.setVisibility(View.GONE);
            viewHolder.snsCaption.setVisibility(View.GONE);
        }
        viewHolder.mainHeadImgView.setOnClickListener(showProfileListener);
        // A new listener is made on each bind so it captures this bind's entry; putExtra needs the
        // Activity model to be Serializable or Parcelable.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, SnsDetailFeedProfileActivity.class);
                i.putExtra("feedBean", feedsBean);
                context.startActivity(i);
            }
        });
        return convertView;
    }

    /**
     * Returns null for a null list or any index outside 0 to count minus 1, e.g. -1 or getCount()
     * itself.
     */
    public Activity getFeedByPos(int idx) {
        return (feedList != null && idx >= 0 && idx < getCount()) ? feedList.get(idx)
                : null;
    }

    /**
     * Caches a row's child views; exposing the head image through IHeadImageHolder lets code that
     * only knows that interface reach it.
     */
    private static class ViewHolder implements IHeadImageHolder {

        ImageView mainHeadImgView;
        ImageView status;
        TextView nameTxt;
        TextView signTxt;
        TextView timeTxt;
        ImageView snsView;
        ImageView snsPhoto;
        TextView snsTheme;
        RelativeLayout snsRetwitter;
        ImageView snsRetwitterView;
        TextView snsRetwitterUserInfo;
        ImageView snsLikeLogo;
        ImageView snsVedioShow;
        TextView snsCaption;
        TextView snsDescription;
        ImageView snsCommentImg;
        TextView snsCommentNum;
        ImageView snsLine;

        @Override
        public ImageView getHeadImage() {
            return mainHeadImgView;
        }

    }

    private void setPos(int pos) {
        this.pos = pos;
        LogUtil.i(TAG, "click " + pos);
    }

    private int getPos() {
        return pos;
    }

    /**
     * Acts only when both the place id and place name are non-empty; otherwise the message text
     * keeps the visibility set in getView.
     */
    private void apendMapInfo(Activity feedsBean, TextView messageText) {
        if (!StringUtil.isNullOrEmpty(feedsBean.getPlaceId()) && !StringUtil.isNullOrEmpty(feedsBean.getPlaceName())) {
            messageText.setVisibility(View.VISIBLE);
            AutoLink.addMapInfoSpan(messageText, false, feedsBean);
        }
    }

    /**
     * Loads the entry's own picture URL into the photo slot.
     */
    private void loadFeedImage(final Activity feedsInfo, final ImageView imageView, final ImageView snsVedioVew) {
        loadImage(feedsInfo, imageView, snsVedioVew, feedsInfo.getPicture());
    }

    /**
     * Loads a static map image whose URL SnsStatusUtils builds from the entry's place.
     */
    private void loadPlaceImage(final Activity feedsInfo, final ImageView imageView, final ImageView snsVedioVew) {
        String url = SnsStatusUtils.getMapPictrueUrl(feedsInfo);
        LogUtil.i(TAG, "getMapPictrueUrl : " + url);
        loadImage(feedsInfo, imageView, snsVedioVew, url);
    }

    private void loadImage(final Activity feedsInfo, final ImageView imageView, final ImageView snsVedioVew, String url) {
        // The listener is cleared first so a recycled photo view cannot open the previous entry
        // while the new image is loading; SnsImageCallBack sets it again on success.
        imageView.setOnClickListener(null);
        // The image info carries entry id, user id, type and URL, and gets a callback bound to
        // this entry and its video overlay.
        SnsImageInfo imageInfo = new SnsImageInfo(feedsInfo.getId(),
                feedsInfo.getUserid(), feedsInfo.getSnsType(), url);
        imageInfo.setCallback(new SnsImageCallBack(feedsInfo, snsVedioVew));
        ImageLoader.getInstance().displayImage(imageView, imageInfo,
                listViewAddOn.isSlipping());
    }

    /**
     * Opens the entry's place as a map URL, gated by startToJump like the other launches.
     */
    private void startToShowPlace(Activity feedsInfo) {
        if (startToJump) {
            startToJump = false;

            String url = SnsStatusUtils.getToGoogleMapUrl(feedsInfo, "");
            LogUtil.i(TAG, "url ==" + url);
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(0);
            // The intent names the maps app's activity directly; if that app is missing, the catch
            // below sends the same URI as a plain VIEW intent so the system picks a handler.
            it.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            try {
                context.startActivity(it);
            } catch (ActivityNotFoundException e) {// 没有GoogleMap客户端
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(i);
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles clicks on the photo slot; the entry comes from the view's tag, so the tag must be
     * set before this listener is attached.
     */
    class FeedImageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Activity feedsInfo = (Activity) v.getTag();

            // Branches are tried in order: check-in, video with a source, audio with a source,
            // picture, then place id. For example, a video entry with a null source but a picture
            // opens the zoom screen.
            if (!StringUtil.isNullOrEmpty(feedsInfo.getType()) && "checkin".equals(feedsInfo.getType())) {
                startToShowPlace(feedsInfo);
            } else if (!StringUtil.isNullOrEmpty(feedsInfo.getType()) && feedsInfo.getType().equals("video")
                    && feedsInfo.getSource() != null) {
                // Only the video branch and the map launch use the gate; the audio and zoom
                // launches run on every click.
                if (startToJump) {
                    startToJump = false;
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri contenturi = Uri.parse(feedsInfo.getSource());
                    intent.setData(contenturi);
                    context.startActivity(intent);
                    LogUtil.i(TAG, "sns_picture_img_vedio getSource :"
                            + feedsInfo.getSource());
                }
            } else if (!StringUtil.isNullOrEmpty(feedsInfo.getType()) && feedsInfo.getType().equals("audio")
                    && feedsInfo.getSource() != null) {
                // Audio sources are opened as a VIEW intent with the video/mp4 type.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setType("video/mp4");
                Uri contentUri = Uri.parse(feedsInfo.getSource());
                intent.setDataAndType(contentUri, "video/mp4");
                context.startActivity(intent);
            } else if (!StringUtil.isNullOrEmpty(feedsInfo.getPicture())) {
                Intent i = new Intent(context, SnsZoomControl.class);
                i.putExtra("photoString", feedsInfo);
                context.startActivity(i);
            } else if (!StringUtil.isNullOrEmpty(feedsInfo.getPlaceId())) {
                startToShowPlace(feedsInfo);
            }

        }

    }

    /**
     * Handles head image clicks by opening the profile that matches the entry's user id; an
     * untagged view does nothing.
     */
    private class ShowProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Activity feedBean = (Activity) v.getTag();
            if (feedBean != null) {
                if (startToJump) {
                    startToJump = false;
                    final String userid = feedBean.getUserid();
                    // When the value from getMySNSID contains the entry's user id, the entry is
                    // treated as the user's own and opens SnsProfileActivity for that network
                    // type.
                    if (SNSManager.getInstence().getMySNSID().contains(userid)) {
                        Intent intent = new Intent();
                        intent.setClass(context, SnsProfileActivity.class);
                        intent.putExtra("sns_type", feedBean.getSnsType());
                        context.startActivity(intent);
                    } else {
                        // Other users need a database lookup from user id to contact id, which
                        // runs on a new thread; the result goes back through mHandler, so
                        // ShowFriendProfile runs on the handler's thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String cId = ThirdFriendLinkDbHelper.getInstance(null)
                                        .queryContactIDByThirdFriendId(userid);
                                mHandler.post(new ShowFriendProfile(cId, userid,
                                        context, feedBean));
                            }
                        }).start();
                    }

                }
            }
        }
    }

    /**
     * Receives loader results for one entry and one video overlay view; both are fixed at
     * construction, so a row recycled meanwhile is detected by the overlay's key.
     */
    class SnsImageCallBack implements IImageCallBack {
        private ImageView snsVedioView;
        private Activity feedsInfo;

        public SnsImageCallBack(Activity feedInfo, ImageView snsVedioView) {
            this.feedsInfo = feedInfo;
            this.snsVedioView = snsVedioView;
        }

        @Override
        public void showImage(Object widget, Bitmap bitmap) {
            // A null bitmap changes nothing, so the photo keeps its previous content and stays
            // without a click listener.
            if (bitmap != null) {
                String userKey = feedsInfo.getUserid() + feedsInfo.getId();
                // The overlay is touched only when its key still equals this entry's user id plus
                // id; a mismatch means the row now shows another entry and its overlay is left
                // alone.
                if (snsVedioView.getTag(-11) != null && snsVedioView.getTag(-11).equals(userKey)) {
                    if ("video".equals(feedsInfo.getType())) {
                        snsVedioView.setVisibility(View.VISIBLE);
                    } else {
                        snsVedioView.setVisibility(View.GONE);
                    }
                }
                ImageView imageView = (ImageView) widget;
                // Either side over the limit triggers a thumbnail; e.g. with a 200 px limit, a
                // 400x150 bitmap is shrunk while a 180x180 one is set as is.
                if (bitmap.getWidth() > imglistsize
                        || bitmap.getHeight() > imglistsize) {
                    imageView.setImageBitmap(ImageUtil.getThumbnailToBitmap(bitmap, imglistsize));
                } else {
                    imageView.setImageBitmap(bitmap);
                }
                // The tag and listener are set only once a real image is showing, which is what
                // makes the photo clickable.
                imageView.setTag(feedsInfo);
                imageView.setOnClickListener(new FeedImageOnClickListener());

            }
        }

        @Override
        public void showDefaultImage(Object widget, IImageInfo imageInfo) {
            ImageView imageView = (ImageView) widget;
            imageView.setImageResource(imageInfo.getDefaultResourceID());
        }

    }

}
