/*
 * Binds a list of social-network feed records to the rows of a ListView. Each row shows or hides
 * its icons, counts, texts, pictures and audio controls based on the record's network name and
 * post type. getView inflates a row once, caches its child views in a ViewHolder, and on every
 * bind resets or refills each child because rows are recycled. Rows carry the record's user id
 * joined with its id under tag key -11; the image callbacks, markRetwitter and markLikeNum use
 * this label to find the row still showing a given record. The list is held by reference and
 * changed in place by the add, delete and update methods, none of which call notifyDataSetChanged.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.IHeadImageHolder;
import com.ralrovik.ums.contact.ui.SnsProfileActivity;
import com.ralrovik.ums.sns.ui.SnsFeedsActivity;
import com.ralrovik.ums.sns.ui.SnsNewFeedActivity;
import com.ralrovik.ums.sns.ui.SnsZoomControl;
import com.ralrovik.ums.sns.utils.AutoLink;
import com.ralrovik.ums.sns.utils.ShowFriendProfile;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.sns.view.MutiPicLayout;
import com.ralrovik.ums.sns.view.SNSQuickActionItem;
import com.ralrovik.ums.sns.view.SNSQuickBar;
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
import com.ralrovik.ums.utils.transport.sns.model.MediaItem;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.SnsAudioPlayerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SnsAdapter extends SnsBaseAdapter {
	public static final String TAG = "SnsAdapter";
	public static final int HISTROY_ME = 0xff008040;
	/**
	 * Number of characters kept when a text is longer than MSG_LENGTH. 197 plus the
	 * three-character "..." gives 200, so a cut text is exactly MSG_LENGTH long.
	 */
	public static final int SIGN_WIDTH = 197;
	/**
	 * Index put into the SnsFeedsActivity intent and passed to the like and retweet callbacks
	 * built by buildPw; it is read through getPos.
	 */
	private int pos = 0;
	/**
	 * Quick-action bar that every listener built in buildPw dismisses before it acts.
	 */
	private SNSQuickBar action;
	private SNSQuickActionItem commentFeeds;
	private SNSQuickActionItem viewFeeds;
	private SNSQuickActionItem replayFeeds;
	private SNSQuickActionItem reTwitter;
	private SNSQuickActionItem likeFeeds;
	private ListViewAddOn listViewAddOn;
	/**
	 * Backing list of feed records, held by reference, so the caller's list and this adapter see
	 * the same changes.
	 */
	private List<Activity> snsContactList;
	/**
	 * The constructor's context, cast to SendQuickRequest. The like and retweet actions from
	 * buildPw are handed to it.
	 */
	private SendQuickRequest sendRetwitter;
	/**
	 * One shared listener serves every row's head image; it reads the record from the clicked
	 * view's tag.
	 */
	private ShowProfileClickListener showProfileListener = new ShowProfileClickListener();
	private Context context;

	/**
	 * Taken from getView's parent on the first bind and never replaced. markRetwitter and
	 * markLikeNum do nothing until it is set.
	 */
	private ListView currentListView;

	public static final int IMAGE_DPVALUE = 80;
	
	/**
	 * Static, so each constructor call overwrites it for every adapter. It is the size limit given
	 * to feed pictures, halved when the row shows a caption or name.
	 */
	public static int itemwidth = 0;

	/**
	 * Computed once at class load, so RalroVikDroid.getContext() must already be available before
	 * this class is first used.
	 */
	public static final float DISPLAYW = RalroVikDroid.getContext()
			.getResources().getDisplayMetrics().widthPixels;
	public static final int NAME_DPVALUE = 100;

	public static final int WIDTH_DPVALUE = 140;
	/**
	 * Width given to the name text when it beats MIN_W. It subtracts 100 converted by dip2px, then
	 * 140 as raw pixels. For example, on a 720-pixel-wide screen where dip2px turns 100 into 200,
	 * NAME_W is 720 - 200 - 140 = 380.
	 */
	public static final int NAME_W = (int) DISPLAYW
			- ImageUtil.dip2px(RalroVikDroid.getContext(), NAME_DPVALUE)
			- WIDTH_DPVALUE;
	/**
	 * 140 converted by dip2px. getView overrides the name width only when NAME_W exceeds this, so
	 * narrow screens keep the layout's own width.
	 */
	public static final int MIN_W = ImageUtil.dip2px(
			RalroVikDroid.getContext(), WIDTH_DPVALUE);
	public static final int AUDIO_WIDTH = 100;
	
	/**
	 * Guard shared by the profile, map and video clicks. Each clears it before launching, so
	 * repeated taps start only one screen; only setStartToVedio sets it back.
	 */
	private boolean startToJump = true;
	
	/**
	 * The audio record last passed to playAudio. FeedImageOnClickListener compares a clicked
	 * record against it to stop and reset the previous track.
	 */
	public Activity currentPlayer;
	
	/**
	 * Receives the friend-profile runnable posted from the background database lookup in
	 * ShowProfileClickListener.
	 */
	private Handler mHandler;
	
	/**
	 * Sets the shared startToJump guard; callers pass true to allow the next navigating click.
	 */
	public void setStartToVedio(boolean startToVedio) {
		this.startToJump = startToVedio;
	}

	/**
	 * The context must be an android.app.Activity that also implements SendQuickRequest, or the
	 * casts below throw ClassCastException. itemwidth is the decor view's current width less 80
	 * converted by dip2px.
	 */
	public SnsAdapter(Context context, List<Activity> snsList,
			ListViewAddOn listViewAddOn,Handler mHandler) {
		this.context = context;
		snsContactList = snsList;
		sendRetwitter = (SendQuickRequest) context;
		this.listViewAddOn = listViewAddOn;
		this.mHandler = mHandler;
		itemwidth = ((android.app.Activity) context).getWindow().getDecorView()
				.getWidth()
				- ImageUtil.dip2px(context, IMAGE_DPVALUE);
	}

	public static final int MSG_LENGTH = 200;
	/**
	 * Callback the hosting activity implements. The quick-action like and retweet clicks pass it
	 * the record, or its id, together with the pos index.
	 */
	public static interface SendQuickRequest {
		void sendRetwitter(String id, int pos);

		void sendIsLike(Activity bean, int pos);
	}

	/**
	 * SECONDS turns milliseconds into seconds for the video age check. SIXTY and TEN format audio
	 * durations as minutes and two-digit seconds.
	 */
	public static final int SECONDS = 1000;
	public static final int SIXTY = 60;
	public static final int TEN = 10;
	public static final int THIRTY = 30;
	public static final int TWO = 2;

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return (snsContactList != null ? snsContactList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Not range-checked, unlike getFeedByPos, which returns null for an out-of-range index.
		return (snsContactList != null ? snsContactList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they shift when addPrepageFeedsList inserts records at the
		// front.
		return position;
	}



	/**
	 * Binds one record. When the position has no record, convertView is returned as given.
	 * Otherwise a row is inflated when needed and each child is shown, hidden or filled from the
	 * record. Every branch below has to set each view it touches, because a recycled row still
	 * holds the previous record's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The parent is kept as the list in which markRetwitter and markLikeNum look for live
		// rows.
		if (this.currentListView == null) {
			this.currentListView = (ListView) parent;
		}
		final Activity feedsBean = getFeedByPos(position);
		if (feedsBean != null) {
			if (convertView == null) {
				int layout_id = R.layout.sns_feeds_list_item;
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layout_id, null);
				viewHolder = new ViewHolder();

				viewHolder.mainHeadImgView = (ImageView) convertView
						.findViewById(R.id.contact_head);
				viewHolder.status = (ImageView) convertView
						.findViewById(R.id.contact_status);
				viewHolder.nameTxt = (TextView) convertView
						.findViewById(R.id.contact_name);
				// The name width is overridden only when the computed width is larger than the
				// minimum; otherwise the layout's width stays.
				if (NAME_W > MIN_W) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.nameTxt
							.getLayoutParams();
					lp.width = NAME_W;
					viewHolder.nameTxt.setLayoutParams(lp);
				}
				viewHolder.signTxt = (TextView) convertView
						.findViewById(R.id.contact_signature);
				viewHolder.timeTxt = (TextView) convertView
						.findViewById(R.id.contact_talk_time);
				viewHolder.snsView = (ImageView) convertView
						.findViewById(R.id.rcs_image_contact);

				viewHolder.snsPhoto = (ImageView) convertView
						.findViewById(R.id.sns_photo);
				viewHolder.snsTheme = (TextView) convertView
						.findViewById(R.id.sns_theme);
				viewHolder.snsRetwitter = (RelativeLayout) convertView
						.findViewById(R.id.sns_retwitter_by_user_layout);
//				retwitter info
				viewHolder.snsRetwitterUserInfo = (TextView) convertView
						.findViewById(R.id.sns_retwitter_user);
				viewHolder.snsRetwitterView = (ImageView) convertView
						.findViewById(R.id.sns_retwitter_view);
				viewHolder.snsLikeLogo = (ImageView) convertView
						.findViewById(R.id.sns_like_logo);
				viewHolder.snsVedioShow = (ImageView) convertView
						.findViewById(R.id.sns_picture_img_vedio);
				viewHolder.snsCaption = (TextView) convertView
						.findViewById(R.id.sns_link_name);
				viewHolder.snsDescription = (TextView) convertView
						.findViewById(R.id.sns_description);
				viewHolder.snsCommentImg = (ImageView) convertView
						.findViewById(R.id.sns_direct_img);
				viewHolder.snsCommentNum = (TextView) convertView
						.findViewById(R.id.sns_comment_txt);
				viewHolder.snsLine = (ImageView) convertView
						.findViewById(R.id.sns_shadow_line);
//				audio
				viewHolder.audioName = (TextView) convertView
						.findViewById(R.id.sns_audio_name);
				viewHolder.audioArtist = (TextView) convertView
						.findViewById(R.id.sns_audio_artist);
				viewHolder.audioTime = (TextView) convertView
						.findViewById(R.id.sns_audio_time);				
				viewHolder.audiobar = (SeekBar) convertView
						.findViewById(R.id.audio_seekbar);
				// The bar is later filled from getAudioPlayPercent, so 100 is a full bar.
				viewHolder.audiobar.setMax(100);
				viewHolder.snsVkReImg = (ImageView) convertView
						.findViewById(R.id.sns_vk_reac);
				viewHolder.snsVkReNum = (TextView) convertView
						.findViewById(R.id.sns_vk_reac_txt);
				viewHolder.snsAudioImg = (ImageView) convertView
						.findViewById(R.id.sns_audio_img);
				viewHolder.mutiPicLayout = (MutiPicLayout) convertView
						.findViewById(R.id.sns_muti_photo);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
//			reset the audio views
			viewHolder.mainHeadImgView.setTag(feedsBean);
			viewHolder.audioName.setVisibility(View.GONE);
			viewHolder.audioArtist.setVisibility(View.GONE);
			viewHolder.audioTime.setVisibility(View.GONE);
			viewHolder.audiobar.setVisibility(View.GONE);
			viewHolder.snsAudioImg.setVisibility(View.GONE);
			
			// The audio button's tag and listener are cleared so a row recycled from an audio
			// record cannot toggle that record; the audio branch below sets both again.
			viewHolder.snsAudioImg.setTag(null);
			viewHolder.snsAudioImg.setOnClickListener(null);
			// The head view's tag, set above, holds this record for ShowProfileClickListener. The
			// image loader is told whether the list is scrolling through isSlipping.
			ImageLoader.getInstance().displayImage(
					viewHolder.mainHeadImgView, feedsBean.toHeadImageInfo(),
					listViewAddOn.isSlipping());

			if (!StringUtil.isNullOrEmpty(feedsBean.getDisplayname())) {
				viewHolder.nameTxt.setText(feedsBean.getDisplayname());
			} else {
				// A single space keeps a line for the name when the record has none.
				viewHolder.nameTxt.setText(" ");
			}
			viewHolder.status.setVisibility(View.GONE);
			viewHolder.snsVedioShow.setVisibility(View.GONE);
			// The video marker starts hidden and is labelled with user id plus record id.
			// SnsImageCallBack reveals it only if the label still matches when the picture
			// arrives, so a recycled row never shows another record's marker.
			viewHolder.snsVedioShow.setTag(-11,feedsBean.getUserid()+ feedsBean.getId());
			
			
			if (!(StringUtil.isNullOrEmpty(feedsBean.getMessage()))) {
				viewHolder.signTxt.setVisibility(View.VISIBLE);
				String message = feedsBean.getMessage();
				// A message over 200 characters is cut to 197 plus "...": a 250-character message
				// shows as 200 characters.
				if (message.length() > MSG_LENGTH) {
					viewHolder.signTxt.setText(message.substring(0, SIGN_WIDTH)
							+ "...");
				} else {
					viewHolder.signTxt.setText(message);
				}
			} else {
				viewHolder.signTxt.setVisibility(View.GONE);
			}
			
			// A story replaces the message set above for odnoklassniki, and is put in front of it
			// for facebook and vkontakte. Other networks ignore the story.
			if(!StringUtil.isNullOrEmpty(feedsBean.getStory())){
				if("odnoklassniki".equals(feedsBean.getSnsType())){
					viewHolder.signTxt.setVisibility(View.VISIBLE);
					String message = feedsBean.getStory();
					if (message.length() > MSG_LENGTH) {
						viewHolder.signTxt.setText(message.substring(0, SIGN_WIDTH)
								+ "...");
					} else {
						viewHolder.signTxt.setText(message);
					}
				}else if("facebook".equals(feedsBean.getSnsType())
						|| "vkontakte".equals(feedsBean.getSnsType())){
					viewHolder.signTxt.setVisibility(View.VISIBLE);
					String text = "";
					if(!StringUtil.isNullOrEmpty(feedsBean.getMessage())){
						text = "\n"+feedsBean.getMessage();
					}
					// For example, story "A shared a link" and message "Look" give "A shared a
					// link\nLook"; with no message the story stands alone.
					text = feedsBean.getStory() + text;
					if (text.length()> MSG_LENGTH) {
						viewHolder.signTxt.setText(text.substring(0, SIGN_WIDTH)
								+ "...");
					} else {
						viewHolder.signTxt.setText(text);
					}
				}
			}
			
			// Each network branch sets the network icon, the like or retweet line, the comment
			// count and the -11 labels. Facebook, vkontakte and odnoklassniki label snsRetwitter,
			// while twitter labels snsRetwitterView instead. This decides which of markLikeNum and
			// markRetwitter can find the row.
			if ("facebook".equals(feedsBean.getSnsType())) {
				viewHolder.snsView.setVisibility(View.VISIBLE);
				viewHolder.snsView.setImageResource(R.drawable.ico_facebook26);
				viewHolder.snsRetwitter.setVisibility(View.VISIBLE);
				
				if (feedsBean.getLikesNum() > 0) {
					viewHolder.snsLikeLogo.setVisibility(View.VISIBLE);
					viewHolder.snsRetwitterUserInfo.setVisibility(View.VISIBLE);
					viewHolder.snsLikeLogo
							.setImageResource(R.drawable.sns_favorited_small1);
					viewHolder.snsRetwitterUserInfo.setText(SnsStatusUtils
							.getMsgItalicSpan(feedsBean.getLikesNum()
									+ context
											.getString(R.string.sns_like_people)));
				}else {
					viewHolder.snsLikeLogo.setVisibility(View.GONE);
					viewHolder.snsRetwitterUserInfo.setVisibility(View.GONE);
				}
				
				
				viewHolder.snsCommentImg.setVisibility(View.VISIBLE);
				viewHolder.snsCommentNum.setVisibility(View.VISIBLE);
				viewHolder.snsCommentNum.setText(String.valueOf(feedsBean
						.getCommentNum()));
				viewHolder.snsRetwitter.setTag(-11,feedsBean.getUserid()+ feedsBean.getId());
				viewHolder.snsRetwitterView.setTag(-11,null);
				viewHolder.snsRetwitterView.setVisibility(View.GONE);
				viewHolder.snsVkReImg.setVisibility(View.GONE);
				viewHolder.snsVkReNum.setVisibility(View.GONE);
			} else if ("twitter".equals(feedsBean.getSnsType())) {
				viewHolder.snsView.setVisibility(View.VISIBLE);
				viewHolder.snsView.setImageResource(R.drawable.ico_twitter26);
				
				// A twitter row shows the retweet line only when the record names another user.
				// The separate retweet icon follows getRetweetedOrCommentable.
				if (!StringUtil.isNullOrEmpty(feedsBean.getToDisplayname())) {
					viewHolder.snsRetwitter.setVisibility(View.VISIBLE);
					viewHolder.snsLikeLogo.setVisibility(View.VISIBLE);
					viewHolder.snsRetwitterUserInfo.setVisibility(View.VISIBLE);
					viewHolder.snsLikeLogo
							.setImageResource(R.drawable.sns_forward_small);
					viewHolder.snsRetwitterUserInfo.setText(SnsStatusUtils
							.getMsgItalicSpan(context
									.getString(R.string.sns_retwitter_tips)
									+ " " + feedsBean.getToDisplayname()));
				} else {

					viewHolder.snsRetwitter.setVisibility(View.GONE);
				}
				
				viewHolder.snsCommentImg.setVisibility(View.GONE);
				viewHolder.snsCommentNum.setVisibility(View.GONE);
				viewHolder.snsRetwitter.setTag(-11,null);
				viewHolder.snsRetwitterView.setTag(-11,feedsBean.getUserid()+ feedsBean.getId());
				if (feedsBean.getRetweetedOrCommentable() > 0) {
					viewHolder.snsRetwitterView.setVisibility(View.VISIBLE);
				}else {
					viewHolder.snsRetwitterView.setVisibility(View.GONE);
				}
				
				viewHolder.snsVkReImg.setVisibility(View.GONE);
				viewHolder.snsVkReNum.setVisibility(View.GONE);
			} else if ("vkontakte".equals(feedsBean.getSnsType())) {
				viewHolder.snsView.setVisibility(View.VISIBLE);
				viewHolder.snsView.setImageResource(R.drawable.ico_b26);
				
				viewHolder.snsRetwitter.setVisibility(View.VISIBLE);
				
				if (feedsBean.getLikesNum() > 0) {
					viewHolder.snsLikeLogo.setVisibility(View.VISIBLE);
					viewHolder.snsRetwitterUserInfo.setVisibility(View.VISIBLE);
					viewHolder.snsLikeLogo
							.setImageResource(R.drawable.sns_icon_vk_like_20);
					viewHolder.snsRetwitterUserInfo.setText(SnsStatusUtils
							.getMsgItalicSpan(feedsBean.getLikesNum()
									+ " "
									+ context
											.getString(R.string.sns_like_people)));
					
				} else {
					
					viewHolder.snsLikeLogo.setVisibility(View.GONE);
					viewHolder.snsRetwitterUserInfo.setVisibility(View.GONE);
				}
				
				viewHolder.snsCommentImg.setVisibility(View.VISIBLE);
				viewHolder.snsCommentNum.setVisibility(View.VISIBLE);
				viewHolder.snsCommentNum.setText(String.valueOf(feedsBean
						.getCommentNum()));
				viewHolder.snsRetwitter.setTag(-11,feedsBean.getUserid()+ feedsBean.getId());
				viewHolder.snsRetwitterView.setTag(-11,null);
				viewHolder.snsRetwitterView.setVisibility(View.GONE);
				// On vkontakte the toDisplayname is shown beside the separate snsVkReImg icon
				// rather than in the like line.
				if(!StringUtil.isNullOrEmpty(feedsBean.getToDisplayname())){
					viewHolder.snsVkReImg.setVisibility(View.VISIBLE);
					viewHolder.snsVkReNum.setVisibility(View.VISIBLE);
					viewHolder.snsVkReNum.setText(SnsStatusUtils
							.getMsgItalicSpan(feedsBean.getToDisplayname()));
				}else {
					viewHolder.snsVkReImg.setVisibility(View.GONE);
					viewHolder.snsVkReNum.setVisibility(View.GONE);
				}
				
//				vkontakte link
				if (!StringUtil.isNullOrEmpty(feedsBean.getLink())) {
					viewHolder.signTxt.setVisibility(View.VISIBLE);
					String linkStr = "";
					if(!StringUtil.isNullOrEmpty(feedsBean.getStory()))
						linkStr = feedsBean.getStory() + "\n";
					if(!StringUtil.isNullOrEmpty(feedsBean.getMessage()))
						linkStr = linkStr + feedsBean.getMessage() + "\n";
					
					linkStr = linkStr + feedsBean.getLink();
					
					AutoLink.addURLSpan(linkStr, viewHolder.signTxt, false);
					
				}
			}else if("odnoklassniki".equals(feedsBean.getSnsType())){
				viewHolder.snsView.setVisibility(View.VISIBLE);
				viewHolder.snsView.setImageResource(R.drawable.ico_od26);
				viewHolder.snsRetwitter.setVisibility(View.VISIBLE);
				viewHolder.snsLikeLogo.setVisibility(View.GONE);
				viewHolder.snsRetwitterUserInfo.setVisibility(View.GONE);
				// For odnoklassniki a positive getRetweetedOrCommentable hides the comment count;
				// no retweet icon is shown.
				if(feedsBean.getRetweetedOrCommentable() >0){
					viewHolder.snsCommentImg.setVisibility(View.GONE);
					viewHolder.snsCommentNum.setVisibility(View.GONE);
				}else {
					viewHolder.snsCommentImg.setVisibility(View.VISIBLE);
					viewHolder.snsCommentNum.setVisibility(View.VISIBLE);
					viewHolder.snsCommentNum.setText(String.valueOf(feedsBean
							.getCommentNum()));
				}
				
				viewHolder.snsRetwitter.setTag(-11,feedsBean.getUserid()+ feedsBean.getId());
				viewHolder.snsRetwitterView.setTag(-11,null);
				viewHolder.snsRetwitterView.setVisibility(View.GONE);
				viewHolder.snsVkReImg.setVisibility(View.GONE);
				viewHolder.snsVkReNum.setVisibility(View.GONE); 
			}  else {
				viewHolder.snsRetwitter.setTag(-11,null);
				viewHolder.snsRetwitter.setVisibility(View.GONE);
				viewHolder.snsRetwitterView.setTag(-11,null);
				viewHolder.snsRetwitterView.setVisibility(View.GONE);
				viewHolder.snsView.setVisibility(View.INVISIBLE);
				viewHolder.snsVkReImg.setVisibility(View.GONE);
				viewHolder.snsVkReNum.setVisibility(View.GONE);
				viewHolder.snsCommentImg.setVisibility(View.GONE);
				viewHolder.snsCommentNum.setVisibility(View.GONE);
			}

			viewHolder.timeTxt.setText(SnsStatusUtils.dateChangeStr(
					feedsBean.getCreateDate(), context).trim());
			// The content block runs when the record has a post type, or for twitter even without
			// one. Otherwise the else branch hides all content views.
			if (feedsBean.getType() != null || "twitter".equals(feedsBean.getSnsType())) {
				
				// content flag
				boolean hasContent = false;
				// hasContent becomes true when a caption or name is shown. It then halves the
				// maximum picture size passed to the image loader.
				if("post".equals(feedsBean.getType()) || "audio".equals(feedsBean.getType())){
					viewHolder.snsTheme.setVisibility(View.GONE);
					viewHolder.snsCaption.setVisibility(View.GONE);
				}else{
					if (!StringUtil.isNullOrEmpty(feedsBean.getCaption())) {
						viewHolder.snsCaption.setVisibility(View.VISIBLE);
						viewHolder.snsCaption.setText(feedsBean.getCaption());
						hasContent = true;
					} else {
						viewHolder.snsCaption.setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(feedsBean.getName())) {
						viewHolder.snsTheme.setVisibility(View.VISIBLE);
						viewHolder.snsTheme.setText(feedsBean.getName());
						hasContent = true;
					} else if (hasContent) {
						viewHolder.snsTheme.setVisibility(View.INVISIBLE);
						viewHolder.snsTheme.setText("");
					} else {
						viewHolder.snsTheme.setVisibility(View.GONE);
					}
				}
				

				// Twitter uses the description line for the place name, clickable to the map.
				// Other networks show plain description text and clear the click listener, because
				// a recycled twitter row may have set one.
				if ("twitter".equals(feedsBean.getSnsType())) {
					if (!StringUtil.isNullOrEmpty(feedsBean.getPlaceName())) {
						viewHolder.snsDescription.setVisibility(View.VISIBLE);
						AutoLink.addTwMapInfo(viewHolder.snsDescription,
								feedsBean.getPlaceName());
						viewHolder.snsDescription
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										startToShowPlace(feedsBean);
									}
								});
					} else {
						viewHolder.snsDescription.setVisibility(View.GONE);
					}

				} else {
					if (!StringUtil.isNullOrEmpty(feedsBean.getDescription())) {
						viewHolder.snsDescription.setVisibility(View.VISIBLE);
						viewHolder.snsDescription.setOnClickListener(null);
						viewHolder.snsDescription.setClickable(false);
						viewHolder.snsDescription
								.setText(feedsBean.getDescription());
					} else {
						viewHolder.snsDescription.setVisibility(View.GONE);
					}
				}
				// The branches are tried in this order: checkin, picture, place id, audio,
				// anything else. So an audio record that also has a picture gets the picture
				// layout, not the audio controls.
				if ("checkin".equals(feedsBean.getType())) {
					viewHolder.snsPhoto.setVisibility(View.GONE);
					viewHolder.mutiPicLayout.setVisibility(View.GONE);
					apendMapInfo(feedsBean, viewHolder.signTxt);

				} else if (!StringUtil.isNullOrEmpty(feedsBean.getPicture())) {
					
					viewHolder.snsPhoto.setVisibility(View.GONE);
					// vkontakte link posts show no picture here; their link is already in the text
					// line.
					if("vkontakte".equals(feedsBean.getSnsType()) && "link".equals(feedsBean.getType())){
						viewHolder.mutiPicLayout.setVisibility(View.GONE);
					}else{
						viewHolder.mutiPicLayout.setVisibility(View.VISIBLE);
						List<SnsImageInfo> photoInfo = new ArrayList<SnsImageInfo>();
						int childSize = 1;//default size =1
						// A post with media items loads one image per item. Each item and each
						// image key gets the user id plus "_" and the item index, so user u1 with
						// three items yields u1_0, u1_1 and u1_2. The items themselves are changed
						// to carry the network, this key and the record id.
						if("post".equals(feedsBean.getType()) && feedsBean.getMediaItems() != null){
							childSize = feedsBean.getMediaItems().size();
							for(int i = 0;i<childSize;i++){
								MediaItem temp = feedsBean.getMediaItems().get(i);
								temp.setSnsType(feedsBean.getSnsType());
								temp.setUserId(feedsBean.getUserid()+"_"+i);
								temp.setId(feedsBean.getId());
								SnsImageInfo imageInfo = new SnsImageInfo(
										feedsBean.getId(), feedsBean.getUserid()+"_"+i,
										feedsBean.getSnsType(),
										temp.getMediaPictrue());
								imageInfo.setCallback(new MutiPicCallBack(temp));
								if (hasContent) {
									imageInfo.setMaxSize(itemwidth/2);
								} else {
									imageInfo.setMaxSize(itemwidth);
								}
								
								photoInfo.add(imageInfo);
							}
						}else {
//							only contains one pic
							String url = feedsBean.getPicture(); 
							// The age uses Math.abs, so a creation date less than 30 seconds in
							// the future counts too. For example, a record created 12000 ms ago
							// gives 12 seconds, below 30, so the "error" url is used.
							if("vkontakte".equals(feedsBean.getSnsType()) && "video".equals(feedsBean.getType())){
								Date createTime = feedsBean.getCreateDate();
								long second = Math.abs(new Date().getTime() - createTime.getTime())/SECONDS;
								if(second < 30){
//									the picture of a video posted less than 30s ago is not loaded
									url = "error";
									LogUtil.i(TAG, "url error.........");
								}
							}
							SnsImageInfo imageInfo = new SnsImageInfo(
									feedsBean.getId(), feedsBean.getUserid(),
									feedsBean.getSnsType(),
									url);
							imageInfo.setCallback(new SnsImageCallBack(
									feedsBean,viewHolder.snsVedioShow));
							if (hasContent) {
								imageInfo.setMaxSize(itemwidth/2);
							} else {
								imageInfo.setMaxSize(itemwidth);
							}
							
							
							photoInfo.add(imageInfo);
						}
						// childSize tells the layout how many images to expect: 1 for a single
						// picture, otherwise the media item count.
						viewHolder.mutiPicLayout.setMutiPicSize(childSize, photoInfo,
								listViewAddOn);
						// apendMapInfo adds place text only when both the place id and the place
						// name are present.
						apendMapInfo(feedsBean, viewHolder.signTxt);
					}
					
				} else if (!StringUtil.isNullOrEmpty(feedsBean.getPlaceId())) {
					viewHolder.mutiPicLayout.setVisibility(View.GONE);
					// Facebook place records get place text on the message line. Other networks
					// load a map picture into snsPhoto through loadPlaceImage.
					if("facebook".equals(feedsBean.getSnsType())){
						viewHolder.snsPhoto.setVisibility(View.GONE);
						apendMapInfo(feedsBean, viewHolder.signTxt);
					}else{
						viewHolder.snsPhoto.setVisibility(View.VISIBLE);
						loadPlaceImage(feedsBean, viewHolder.snsPhoto,
								viewHolder.snsVedioShow);
					}
					
				} else if("audio".equals(feedsBean.getType())){
					viewHolder.mutiPicLayout.setVisibility(View.GONE);
					viewHolder.snsPhoto.setVisibility(View.GONE);
					viewHolder.snsAudioImg.setVisibility(View.VISIBLE);
					// 23: stopped
					if(SnsStatusUtils.AUDIO_STOP == feedsBean.getAudioState()){
						viewHolder.snsAudioImg.setImageResource(R.drawable.radiu_a);
					}else{
						viewHolder.snsAudioImg.setImageResource(R.drawable.radiu_stop);
					}
					viewHolder.snsAudioImg.setTag(feedsBean);
					viewHolder.snsAudioImg
							.setOnClickListener(new FeedImageOnClickListener());
					viewHolder.audioName.setVisibility(View.VISIBLE);
					viewHolder.audioName.setText(feedsBean.getArtist());
					
					viewHolder.audioArtist.setVisibility(View.VISIBLE);
					viewHolder.audioArtist.setText(feedsBean.getName());
					viewHolder.audiobar.setVisibility(View.VISIBLE);
					viewHolder.audiobar.setProgress(feedsBean.getAudioPlayPercent());
					// A duration in seconds becomes minutes and zero-padded seconds: 125 gives
					// "2:05" and 600 gives "10:00". Zero or negative leaves the time empty.
					String time = "";
					if(feedsBean.getDuration() >0){
						time += feedsBean.getDuration() / SIXTY;
						int second = feedsBean.getDuration() % SIXTY;
						if(second < TEN){
							time += ":0" + second;
						}else {
							time += ":" + second;
						}
					}
					
					viewHolder.audioTime.setVisibility(View.VISIBLE);
					viewHolder.audioTime.setText(time);
				} else {
					viewHolder.snsPhoto.setVisibility(View.GONE);
					viewHolder.mutiPicLayout.setVisibility(View.GONE);
				}
				LogUtil.i(TAG,
						"getPlace_id : " + feedsBean.getPlaceId());
			} else {
				viewHolder.snsPhoto.setVisibility(View.GONE);
				viewHolder.snsTheme.setVisibility(View.GONE);
				viewHolder.snsDescription.setVisibility(View.GONE);
				viewHolder.snsCaption.setVisibility(View.GONE);
				viewHolder.mutiPicLayout.setVisibility(View.GONE);
			}
			viewHolder.snsLine.setVisibility(View.VISIBLE);
//			add headerListener
			viewHolder.mainHeadImgView.setOnClickListener(showProfileListener);
		}

		return convertView;
	}
	private void setPos(int p) {
		pos = p;
		LogUtil.i(TAG, "click " + pos);
	}

	private int getPos() {
		return pos;
	}

	/**
	 * Caches one inflated row's child views in the row's tag, so rebinding avoids repeated
	 * findViewById; getHeadImage exposes the head image through IHeadImageHolder.
	 */
	private class ViewHolder implements IHeadImageHolder {

		ImageView mainHeadImgView;
		ImageView status;
		TextView nameTxt;
		TextView signTxt;
		TextView timeTxt;
		ImageView snsView;
		ImageView snsPhoto;
		TextView snsTheme;
		RelativeLayout snsRetwitter;
		TextView snsRetwitterUserInfo;
		ImageView snsRetwitterView;
		ImageView snsLikeLogo;
		ImageView snsVedioShow;
		TextView snsCaption;
		TextView snsDescription;
		ImageView snsCommentImg;
		TextView snsCommentNum;
		ImageView snsLine;
		TextView audioName;
		TextView audioArtist;
		TextView audioTime;
		SeekBar audiobar;
		ImageView snsVkReImg;
		TextView snsVkReNum;
		ImageView snsAudioImg;
		MutiPicLayout mutiPicLayout;
		
		@Override
		public ImageView getHeadImage() {
			return mainHeadImgView;
		}
	}

	/**
	 * Returns the list object the adapter reads from, so changes made through it show up in the
	 * adapter.
	 */
	public List<Activity> getFeedsAllList() {
		return snsContactList;
	}

	/**
	 * Returns null for a null list or an index outside 0 to count-1, which getView treats as no
	 * row.
	 */
	public Activity getFeedByPos(int idx) {
		if (snsContactList == null || idx < 0 || idx >= getCount()) {
			return null;
		}
		return snsContactList.get(idx);
	}

	/**
	 * A null argument gives a new empty list so the add methods can work later; otherwise the
	 * given list is adopted by reference.
	 */
	public void createFeedsAllList(List<Activity> all) {
		if (all == null) {
			snsContactList = new ArrayList<Activity>();
		} else {
			snsContactList = all;
		}
	}

	/**
	 * Appends at the end. Returns false without change when the adapter list is null or the input
	 * is empty; the caller refreshes the view.
	 */
	public boolean addFeedsAllList(List<Activity> list) {
		if (snsContactList != null && list.size() > 0) {
			snsContactList.addAll(list);
			return true;
		}
		return false;
	}

	/**
	 * Inserts at position 0, keeping the input's order, so existing rows' indices and getItemId
	 * values shift by the input's size.
	 */
	public boolean addPrepageFeedsList(List<Activity> list) {
		if (snsContactList != null && list.size() > 0) {
			snsContactList.addAll(0, list);
			return true;
		}
		return false;
	}

	/**
	 * Removes every record whose id equals feedsId, whatever its user id.
	 */
	public void deleteFeeds(String feedsId) {
		LogUtil.d("sns_ad", "delete---label=" + feedsId);
		removeViewObjectByLable(feedsId);
	}

	public void removeAllFeeds() {
		if (getFeedsAllList() != null) {
			snsContactList.clear();
			LogUtil.d("sns", "removeAllFeeds ALL DATA----------------");
		}
	}

	private void removeViewObjectByLable(String feedsId) {
		int size = getCount();
		// Going from the end means a removal never shifts an index still to be visited, so
		// adjacent duplicates are all removed.
		for (int i = size - 1; i >= 0; i--) {
			Activity feedsInfo = getFeedByPos(i);
			if (feedsInfo.getId().equals(feedsId)) {
				snsContactList.remove(i);
			}
		}
	}
	/**
	 * Updates the retweet icon in the on-screen row showing bean, without a full rebind. Only the
	 * twitter branch puts a non-null label on snsRetwitterView, so only twitter rows match. The
	 * loop stops at the first match and does nothing when no visible row shows the record.
	 */
	public void markRetwitter(Activity bean) {

		if (currentListView != null) {
			int cSize = currentListView.getChildCount();
			for (int i = 0; i < cSize; i++) {
				ImageView tempView = (ImageView) currentListView.getChildAt(i)
						.findViewById(R.id.sns_retwitter_view);
				if (tempView != null && tempView.getTag(-11) != null
						&& tempView.getTag(-11).equals(bean.getUserid()+ bean.getId())) {
					LogUtil.i("sns", "SnsAdapter markRetwitter ok: " + bean);
					if (bean.getRetweetedOrCommentable() > 0) {
						tempView.setVisibility(View.VISIBLE);
					}else {
						tempView.setVisibility(View.GONE);
					}
					break;
				}
			}
		}

	}
	/**
	 * Updates the comment count and like line in the visible row for bean. The match uses the
	 * snsRetwitter layout's label, which only facebook, vkontakte and odnoklassniki rows carry.
	 * The like icon is set only for facebook and vkontakte; other networks keep the icon the row
	 * already had.
	 */
	public void markLikeNum(Activity bean) {

		if (currentListView != null) {
			int cSize = currentListView.getChildCount();
			for (int i = 0; i < cSize; i++) {
				RelativeLayout tempView = (RelativeLayout) currentListView
						.getChildAt(i).findViewById(
								R.id.sns_retwitter_by_user_layout);
				if (tempView != null && tempView.getTag(-11) != null
						&& tempView.getTag(-11).equals(bean.getUserid()+ bean.getId())) {
					ImageView likeView = (ImageView) currentListView
							.getChildAt(i).findViewById(R.id.sns_like_logo);
					TextView likeText = (TextView) currentListView
							.getChildAt(i).findViewById(R.id.sns_retwitter_user);
					TextView commentText = (TextView) currentListView
							.getChildAt(i).findViewById(R.id.sns_comment_txt);
					commentText.setText(String.valueOf(bean.getCommentNum()));
					if (bean.getLikesNum() > 0) {
						LogUtil.i("sns", "SnsAdapter markLikeNum feedId: "
								+ bean.getId());
						likeView.setVisibility(View.VISIBLE);
						likeText.setVisibility(View.VISIBLE);
						if("facebook".equals(bean.getSnsType()))
							likeView.setImageResource(R.drawable.sns_favorited_small1);
						else if("vkontakte".equals(bean.getSnsType())) {
							likeView.setImageResource(R.drawable.sns_icon_vk_like_20);
						}

						likeText.setText(SnsStatusUtils
								.getMsgItalicSpan(bean.getLikesNum()
										+ " "
										+ context
												.getString(R.string.sns_like_people)));
					} else {
						likeView.setVisibility(View.GONE);
						likeText.setVisibility(View.GONE);
					}
					break;
				}
			}
		}

	}
	/**
	 * Replaces the first record whose user id plus id equals info's; with no match the list is
	 * unchanged.
	 */
	public void updateFeeds(Activity info) {
		String label1 = info.getUserid()+ info.getId();
		int tempIdx = getCount();
		for (int i = 0; i < tempIdx; i++) {
			String list_item_label = snsContactList.get(i).getUserid()
					+ snsContactList.get(i).getId();
			if (label1.equals(list_item_label)) {
				snsContactList.set(i, info);
				LogUtil.d("sns", "updateVO---label1=" + info.getId());
				break;
			}
		}
	}

	/**
	 * The record's state is changed before the service starts, so the next rebind shows the
	 * matching icon. Only the play request carries the record as feed_info; the stop request sends
	 * just audio_type.
	 */
	private void playAudio(Activity feedsInfo){
		Intent intent = new Intent();
		// 23: stopped, so start playing (22); otherwise stop
		if (SnsStatusUtils.AUDIO_STOP == feedsInfo.getAudioState()) {
			feedsInfo.setAudioState(SnsStatusUtils.AUDIO_PLAYING);
			LogUtil.i("tag", "play audio url =="+feedsInfo.getSource());
			intent.putExtra("feed_info", feedsInfo);
			intent.putExtra("audio_type",SnsStatusUtils.AUDIO_PLAYING);
		}else {
			feedsInfo.setAudioState(SnsStatusUtils.AUDIO_STOP);
			intent.putExtra("audio_type",SnsStatusUtils.AUDIO_STOP);
		}
		intent.setClass(context, SnsAudioPlayerService.class);
		context.startService(intent);
		
		
	}
	
	/**
	 * Builds fresh quick-action items for one record. Listeners are attached only when feedsInfo
	 * is non-null. Comment, reply, like and retweet do nothing when the record has no id, and the
	 * like icon reflects getIslike.
	 */
	public void buildPw(final Activity feedsInfo) {
		commentFeeds = new SNSQuickActionItem();
		commentFeeds.setIcon(R.drawable.sns_reply);

		replayFeeds = new SNSQuickActionItem();
		replayFeeds.setIcon(R.drawable.sns_reply_tw_on);

		viewFeeds = new SNSQuickActionItem();
		viewFeeds.setIcon(R.drawable.sns_view_profile_xml);

		reTwitter = new SNSQuickActionItem();
		reTwitter.setIcon(R.drawable.sns_forward_xml);

		likeFeeds = new SNSQuickActionItem();
		if (feedsInfo != null) {
			if (feedsInfo.getIslike() > 0) {
				likeFeeds.setIcon(R.drawable.sns_favorited_on);
			} else {
				likeFeeds.setIcon(R.drawable.sns_favorited_xml);
			}

			commentFeeds.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.dismiss();
					if (feedsInfo.getId() != null) {
						startEditFeeds("comment_feed", feedsInfo);
					}
				}
			});
			viewFeeds.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.dismiss();
					// Opens SnsFeedsActivity with pos, the current total count and the record
					// itself.
					Intent i = new Intent(context, SnsFeedsActivity.class);
					i.putExtra("sns_feeds_info", getPos());
					i.putExtra("sns_feeds_num", getCount());
					i.putExtra("feedBean", feedsInfo);
					context.startActivity(i);
				}
			});

			likeFeeds.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.dismiss();
					if (feedsInfo.getId() != null) {
						sendRetwitter.sendIsLike(feedsInfo, getPos());
					}
				}
			});
			replayFeeds.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.dismiss();
					if (feedsInfo.getId() != null) {
						startEditFeeds("replay_feed", feedsInfo);
					}
				}
			});
			reTwitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.dismiss();
					if (feedsInfo.getId() != null) {
						sendRetwitter.sendRetwitter(feedsInfo.getId(),
								getPos());
					}
				}
			});
		}
	}

	/**
	 * Opens the new-feed editor with the action string ("comment_feed" or "replay_feed" from
	 * buildPw) and the record.
	 */
	protected void startEditFeeds(String actionString, Activity feedsInfo) {
		Intent i = new Intent(context, SnsNewFeedActivity.class);
		i.putExtra("sns_feeds", actionString);
		i.putExtra("sns_feeds_info", feedsInfo);
		context.startActivity(i);
	}

	/**
	 * Does nothing unless both place id and place name are non-empty; then it makes the message
	 * line visible and lets AutoLink add the map text.
	 */
	private void apendMapInfo(Activity feedsBean, TextView messageText) {
		if (!StringUtil.isNullOrEmpty(feedsBean.getPlaceId())
				&& !StringUtil.isNullOrEmpty(feedsBean.getPlaceName())) {
			messageText.setVisibility(View.VISIBLE);
			AutoLink.addMapInfoSpan(messageText, false, feedsBean);
		}
	}

	private void loadFeedImage(Activity feedsInfo, ImageView imageView,
			ImageView snsVedioVew) {
		String pictrueUrl = feedsInfo.getPicture();
		loadImage(feedsInfo, imageView, snsVedioVew, pictrueUrl);
	}

	/**
	 * Loads a map picture built by SnsStatusUtils from the record's place data into imageView.
	 */
	private void loadPlaceImage(Activity feedsInfo, ImageView imageView,
			ImageView snsVedioVew) {
		String pictrueUrl = SnsStatusUtils.getMapPictrueUrl(feedsInfo);
		LogUtil.i(TAG, "getMapPictrueUrl : " + pictrueUrl);
		loadImage(feedsInfo, imageView, snsVedioVew, pictrueUrl);
	}

	/**
	 * Clears the view's tag and click listener before loading, so a recycled view cannot open an
	 * earlier record while the new image is pending. SnsImageCallBack sets both again once a
	 * bitmap arrives. The size limit here is always the full itemwidth.
	 */
	private void loadImage(Activity feedsInfo, ImageView imageView,
			ImageView snsVedioVew, String pictrueUrl) {

		imageView.setTag(null);
		imageView.setOnClickListener(null);
		SnsImageInfo imageInfo = new SnsImageInfo(feedsInfo.getId(),
				feedsInfo.getUserid(), feedsInfo.getSnsType(), pictrueUrl);
		imageInfo.setCallback(new SnsImageCallBack(feedsInfo, snsVedioVew));
		imageInfo.setMaxSize(itemwidth);
		ImageLoader.getInstance().displayImage(imageView, imageInfo,
				listViewAddOn.isSlipping());
	}

	/**
	 * Opens the zoom screen for one picture of a multi-picture post, using the MediaItem that
	 * MutiPicCallBack stored in the tag; views without one ignore the click.
	 */
	class MutiOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MediaItem feedsInfo = (MediaItem) v.getTag();
			if(feedsInfo != null){
				LogUtil.i(TAG, "MutiOnClickListener :"+feedsInfo.getMediaPictrue());
				Intent i = new Intent(context,SnsZoomControl.class);
				i.putExtra("photoString", feedsInfo.toActivity());
				context.startActivity(i);
			}
		}
	}

	/**
	 * Acts on the record in the clicked view's tag, and the first matching case wins. A checkin
	 * opens the map. A video with a source opens a VIEW intent, once per startToJump. Audio with a
	 * source toggles playback. A picture opens zoom. A place id opens the map.
	 */
	class FeedImageOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Activity feedsInfo = (Activity) v.getTag();
			if (feedsInfo != null) {
				if (!StringUtil.isNullOrEmpty(feedsInfo.getType())
						&& "checkin".equals(feedsInfo.getType())) {
					startToShowPlace(feedsInfo);
				} else if (!StringUtil.isNullOrEmpty(feedsInfo.getType())
						&& feedsInfo.getType().equals("video")
						&& feedsInfo.getSource() != null) {
					if (startToJump) {
						startToJump = false;
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri contentUrl = Uri.parse(feedsInfo.getSource());
						intent.setData(contentUrl);
						context.startActivity(intent);
						LogUtil.i(TAG,
								"sns_picture_img_vedio getSource :"
										+ feedsInfo.getSource());
					}
				}else if (!StringUtil.isNullOrEmpty(feedsInfo.getType())
						&& feedsInfo.getType().equals("audio")
						&& feedsInfo.getSource() != null) {
					// Clicking a different audio record stops the previous one in its stored state
					// only and resets its progress to 0 before switching; clicking the same record
					// toggles it. The notifyDataSetChanged below redraws both rows' icons.
					if(currentPlayer != null){
						if(!currentPlayer.equals(feedsInfo)){
							LogUtil.i("audio", "click another audio.......");
							// 22: playing
							if(SnsStatusUtils.AUDIO_PLAYING == currentPlayer.getAudioState()){
								LogUtil.i("audio", "set the last to stop id=="+currentPlayer.getId());
								currentPlayer.setAudioState(SnsStatusUtils.AUDIO_STOP);
							}
							currentPlayer.setAudioPlayPercent(0);
							currentPlayer = feedsInfo;
						}
					}else {
						currentPlayer = feedsInfo;
					}
					LogUtil.i("audio", "play a new audio id=="+currentPlayer.getId());
					playAudio(currentPlayer);
					notifyDataSetChanged();
				}else if (!StringUtil.isNullOrEmpty(feedsInfo.getPicture())) {
					Intent i = new Intent(context, SnsZoomControl.class);
					i.putExtra("photoString", feedsInfo);
					context.startActivity(i);
				}
				
				 else if (!StringUtil.isNullOrEmpty(feedsInfo.getPlaceId())) {
					startToShowPlace(feedsInfo);
				}

			}
		}

	}

	/**
	 * Opens the map for the record, once per startToJump. The intent first targets the named maps
	 * activity. If that activity is missing, the ActivityNotFoundException is caught and a plain
	 * VIEW intent on the same uri is sent instead.
	 */
	private void startToShowPlace(Activity feedsInfo) {
		// just for google
		if (!startToJump) {
			return;
		}
		if (feedsInfo != null) {
			startToJump = false;
			String url = SnsStatusUtils.getToGoogleMapUrl(feedsInfo, "");
			LogUtil.i(TAG, "url ==" + url);
			if (!StringUtil.isNullOrEmpty(url)) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.addFlags(0);
				it.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				try {
					context.startActivity(it);
				} catch (ActivityNotFoundException e) {
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(i);
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Image-loader callback for a single picture, tied to one record and to that row's video
	 * marker view.
	 */
	class SnsImageCallBack implements IImageCallBack {
		private Activity feedsInfo;
		private ImageView snsVedioView;

		public SnsImageCallBack(Activity feedInfo, ImageView vedioview) {
			this.feedsInfo = feedInfo;
			this.snsVedioView = vedioview;
		}

		@Override
		public void showImage(Object widget, Bitmap bitmap) {
			
			// A null bitmap leaves the view unchanged; showDefaultImage handles the placeholder
			// case.
			if (bitmap != null) {
				String userKey = feedsInfo.getUserid()+ feedsInfo.getId();
				if (snsVedioView.getTag(-11) != null
						&& snsVedioView.getTag(-11).equals(userKey)) {
					if ("video".equals(feedsInfo.getType())) {// if video then show the video mark
						snsVedioView.setVisibility(View.VISIBLE);
					} else {
						snsVedioView.setVisibility(View.GONE);
					}

				}
				// Same rule as hasContent in getView: full itemwidth without name and caption,
				// half with either. A bitmap larger on either side is replaced by
				// getThumbnailToBitmap at that limit. For example, itemwidth 600 with a caption
				// gives a limit of 300, so a 400x200 bitmap is thumbnailed.
				int maxSize = 0;
				if (StringUtil.isNullOrEmpty(feedsInfo.getName())
						&& StringUtil.isNullOrEmpty(feedsInfo.getCaption())) {
					maxSize = itemwidth;
				} else {
					maxSize = itemwidth /2;
				}

				ImageView imageView = (ImageView) widget;
				if (bitmap.getWidth() <= maxSize
						&& bitmap.getHeight() <= maxSize) {
					imageView.setImageBitmap(bitmap);
				} else {
					Bitmap thumbBitmap = ImageUtil.getThumbnailToBitmap(bitmap,
							maxSize);
					imageView.setImageBitmap(thumbBitmap);
				}
				// The tag and listener are attached only after a bitmap is shown, so clicking a
				// placeholder does nothing.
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

	/**
	 * Callback for one image of a multi-picture post. It is always limited to the full itemwidth,
	 * whatever the captions. On the default case it clears the drawable instead of showing a
	 * placeholder resource.
	 */
	class MutiPicCallBack implements IImageCallBack {
		private MediaItem photoBean;

		public MutiPicCallBack(MediaItem photoBean) {
			this.photoBean = photoBean;
		}

		@Override
		public void showImage(Object widget, Bitmap bitmap) {
			if (bitmap != null) {
				ImageView imageView = (ImageView) widget;
				if (bitmap.getWidth() <= itemwidth && bitmap.getHeight() <= itemwidth) {
					imageView.setImageBitmap(bitmap);
				} else {
					Bitmap thumbBitmap = ImageUtil.getThumbnailToBitmap(bitmap,
							itemwidth);
					imageView.setImageBitmap(thumbBitmap);
				}
				imageView.setTag(photoBean);
				imageView.setOnClickListener(new MutiOnClickListener());
			}
		}

		@Override
		public void showDefaultImage(Object widget, IImageInfo imageInfo) {
			ImageView imageView = (ImageView) widget;
			imageView.setImageDrawable(null);
		}
	}
	/**
	 * Opens the profile of the head image's record, once per startToJump. If the record's user id
	 * is among the ids from getMySNSID, SnsProfileActivity opens for that network. Otherwise the
	 * linked contact id is looked up in the database on a new thread, and a ShowFriendProfile
	 * runnable is posted to mHandler so the follow-up runs on the handler's thread.
	 */
	private class ShowProfileClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			final Activity feedBean = (Activity) v.getTag();
			if(feedBean != null){
				if(startToJump){
					startToJump =false;
					List<String> mySnsIds = SNSManager.getInstence().getMySNSID();
					final String userid = feedBean.getUserid();
					// One of the user's own network ids opens the user's own profile.
					if(mySnsIds.contains(userid)){
						Intent intent = new Intent();
						intent.setClass(context, SnsProfileActivity.class);
						intent.putExtra("sns_type", feedBean.getSnsType());
						context.startActivity(intent);
						
					}else{
						new Thread(new Runnable() {
							@Override
							public void run() {
								final String contactId = ThirdFriendLinkDbHelper.getInstance(null).queryContactIDByThirdFriendId(userid);
								mHandler.post(new ShowFriendProfile(contactId,userid,context,feedBean));
								
							}
						}).start();
					}
					
				}
			}
		}
		
	}
}
