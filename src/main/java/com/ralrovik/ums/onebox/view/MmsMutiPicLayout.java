/*
 * Stacks one message's bubbles vertically: one bubble per attachment, or a single text bubble when
 * the count is zero. setMutiPicSize stores the attachment list and scroll helper and rebuilds the
 * bubbles only when the count changes. It then calls showMutiPic, which sets each bubble's views
 * from the type of its attachment, and returns the holder list to the caller. Left and right
 * bubbles inflate different layouts, and right bubbles are placed with right gravity. Holders and
 * their views are reused across calls while the count stays the same.
 */
package com.ralrovik.ums.onebox.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.adapter.ConversationAdapter;
import com.ralrovik.ums.onebox.logic.MediaPlayerManager;
import com.ralrovik.ums.onebox.logic.MmsImageInfo;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.utils.RalrovikLinkify;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.image.SnsImageInfo;

import java.util.ArrayList;
import java.util.List;

public class MmsMutiPicLayout extends LinearLayout {

	private final String TAG = MmsMutiPicLayout.class.getSimpleName();

	/**
	 * Starting at -1 makes the first call rebuild for any count, including zero.
	 */
	private int childSize = -1;

	private List<MmsImageInfo> photoInfo;
	private ListViewAddOn listViewAddOn;

	private List<MutiViewHold > mmsMutiHolders;

	public MmsMutiPicLayout(Context context) {
		super(context);
	}

	public MmsMutiPicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<MutiViewHold > setMutiPicSize(int childSize, List<MmsImageInfo> photoInfo,
			ListViewAddOn listViewAddOn, boolean isLeftView,Message msg,boolean hasDelete,MmsImageInfo playingImageInfo,SpannableStringBuilder span) {
		this.photoInfo = photoInfo;
		this.listViewAddOn = listViewAddOn;
		// Only a change in count rebuilds the bubbles. A later call with the same count but the
		// other side keeps the bubbles inflated for the earlier side.
		if (this.childSize != childSize) {
			this.childSize = childSize;
			removeAllViews();
			mmsMutiHolders = createViews(isLeftView);
		}
		showMutiPic(msg,hasDelete,playingImageInfo,span);
		return mmsMutiHolders;
	}

	private List<MutiViewHold > createViews(boolean  isLeftView) {
		List<MutiViewHold > mutihHolds = new ArrayList<MutiViewHold >();
		// A count of zero still creates one text bubble; a positive count creates exactly that
		// many. Example: 0 gives one holder and 3 gives three.
		if (childSize == 0) {
			MutiViewHold child = initMmsLayout(isLeftView);
			if (isLeftView) {
				addView(child.convertView);
			} else {
				LayoutParams lParams = new  LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lParams.gravity = Gravity.RIGHT;
				addView(child.convertView, lParams);
			}
			mutihHolds.add(child);
		}
		for (int i = 0; i < childSize; i++) {
			MutiViewHold child = initMmsLayout(isLeftView);
			if (isLeftView) {
				addView(child.convertView);
			} else {
				LayoutParams lParams = new  LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lParams.gravity = Gravity.RIGHT;
				addView(child.convertView, lParams);
			}
			mutihHolds.add(child);
		}

		return mutihHolds;
	}

	private void showMutiPic(Message message , boolean hasDelete,MmsImageInfo playingImageInfo,SpannableStringBuilder span) {
		// With no attachment list, only a zero count is filled: the text bubble shows the trimmed
		// message (empty for null) and hides the image, needle and audio views. A null list with a
		// positive count leaves the bubbles unchanged.
		if(photoInfo == null){
			//不存在vms
			if(childSize == 0){
				MutiViewHold childHold=  mmsMutiHolders.get(0);
                String content = message.getMsg() != null ? message.getMsg().trim() : "";
				setViewText(childHold.contextTxt,content,hasDelete,span);

				childHold.mmsImg.setVisibility(View.GONE);
				childHold.needleImageView.setVisibility(View.GONE);
				childHold.vmsLayout.setVisibility(View.GONE);
			}

		} else {
		for (int i = 0; i < childSize; i++) {
			MutiViewHold childHold=  mmsMutiHolders.get(i);
			// The list must hold at least childSize entries; bubble i always shows attachment i.
			MmsImageInfo imagInfo = photoInfo.get(i);
			String snsTypes = imagInfo.getSnsType();
			// Non-empty text is written only into the last bubble, and earlier bubbles' text views
			// are left as they were. Empty or null text hides the text view in every bubble.
			if (message.getMsg() != null && !message.getMsg().equals("")) {
				if (i == childSize -1) {
					setViewText(childHold.contextTxt,message.getMsg().trim(),hasDelete,span);
				}
			}else{
				childHold.contextTxt.setVisibility(View.GONE);
			}
            // A message of type 6 takes this branch whatever the attachment type is. Its text is
            // split on semicolons. Example: "a;b" sets lo and la with no description, and "a;b;c"
            // also sets the description to c. Any other part count keeps both at 0.0. A part that
            // is not numeric makes parseDouble throw NumberFormatException.
            if(6 == message.getType()){
                String msg  =  message.getMsg();
                double lo = 0.0;
                double la  = 0.0;
                String desc = null;
                if(!StringUtil.isNullOrEmpty(msg)){
                    String[] msgAry = msg.split(";");
                    if(msgAry.length == 3){
                        desc  = msgAry[2];
                    }
                    if(msgAry.length == 2){
                         lo  =  Double.parseDouble(msgAry[0]);
                         la  =  Double.parseDouble(msgAry[1]);
                    }else if(msgAry.length == 3){
                        lo  =  Double.parseDouble(msgAry[0]);
                        la  =  Double.parseDouble(msgAry[1]);
                        desc = msgAry[2];
                    }

                }

                childHold.mmsImg.setVisibility(View.VISIBLE);
                childHold.needleImageView.setVisibility(View.GONE);
                childHold.vmsLayout.setVisibility(View.GONE);
                //contextTxt
                if(StringUtil.isNullOrEmpty(desc)){
                    childHold.contextTxt.setVisibility(View.GONE);
                }else{
                    childHold.contextTxt.setVisibility(View.VISIBLE);
                    childHold.contextTxt.setText(desc);
                }

                //loader image
                if (!StringUtil.isNullOrEmpty(message.getAttaPath())) {
                    loadPlaceImage(childHold.mmsImg, la, lo, message.getAttaPath());
                }
            }else if ("image".equals(snsTypes)) {
					childHold.mmsImg.setVisibility(View.VISIBLE);
					childHold.needleImageView.setVisibility(View.VISIBLE);
					childHold.vmsLayout.setVisibility(View.GONE);

					// The callback and maximum size are set on the info before the loader is
					// called. The list's slipping state is passed along with them.
					imagInfo.setCallback(new ConversationAdapter.MmsImageCallBack());
					imagInfo.setMaxSize(ConversationAdapter.IMAGE_LIST_SIZE);
					ImageLoader.getInstance().displayImage(childHold.mmsImg, imagInfo,listViewAddOn.isSlipping());
				} else if("audio".equals(snsTypes)){
					childHold.mmsImg.setVisibility(View.GONE);
					childHold.needleImageView.setVisibility(View.GONE);
					childHold.vmsLayout.setVisibility(View.VISIBLE);

					// The duration comes from the message's attachment path, not from this
					// attachment's info. The cast requires the view's context to be an Activity.
					childHold.vmsTimeView.setText(MediaPlayerManager
							.readTimeForUri((Activity) getContext(), message
									.getAttaPath()));
					//判断tag是否是当前播放的，修改不同样式
					if (playingImageInfo != null
							&& playingImageInfo.getFileName().equals(
									imagInfo.getFileName())
							&& playingImageInfo.getUserId().equals(
									imagInfo.getUserId())) {
						// flag状态
						int flag = playingImageInfo.getAudioState();

						// An audio state of 23 shows the start icon and clears the animation. Any
						// other state of the matched entry shows the pause icon and the voice
						// animation.
						if (23 == flag) {
							childHold.vmsStartView
									.setBackgroundResource(R.drawable.onebox_vms_start);
							childHold.vmsStartAnimView.setBackgroundResource(0);
						} else {
							// 正在播放
							childHold.vmsStartView
									.setBackgroundResource(R.drawable.onebox_vms_pause);
							childHold.vmsStartAnimView
									.setBackgroundResource(R.anim.voice_animation);
						}
					} else {
						childHold.vmsStartView
								.setBackgroundResource(R.drawable.onebox_vms_start);
						childHold.vmsStartAnimView.setBackgroundResource(0);
					}
				}else if("video".equals(snsTypes)||"text".equals(snsTypes)||(!FileUtil.isRunType(snsTypes))){
					childHold.mmsImg.setVisibility(View.VISIBLE);
					childHold.needleImageView.setVisibility(View.GONE);
					childHold.vmsLayout.setVisibility(View.GONE);
					if("video".equals(snsTypes)){
						childHold.mmsImg.setImageResource(R.drawable.mix_video);
					}else{
						childHold.mmsImg.setImageResource(R.drawable.mms_attach_default);
					}

				} else {
					// Remaining types show the placeholder with the needle. Only "download" also
					// starts the image loader.
					childHold.mmsImg.setVisibility(View.VISIBLE);
					childHold.needleImageView.setVisibility(View.VISIBLE);
					childHold.vmsLayout.setVisibility(View.GONE);
					childHold.mmsImg.setImageResource(R.drawable.sns_img_default);
					if ("download".equals(snsTypes)) {
						imagInfo.setCallback(new ConversationAdapter.MmsImageCallBack());
						imagInfo.setMaxSize(ConversationAdapter.IMAGE_LIST_SIZE);
						ImageLoader.getInstance().displayImage(childHold.mmsImg, imagInfo,listViewAddOn.isSlipping());
					}
				}
		}
		}
	}

	private MutiViewHold  initMmsLayout(boolean  isLeftView) {
		MutiViewHold  childHold = new MutiViewHold ();
		if (isLeftView) {

			// Inflating with a null root drops the layout root's XML params, so addView gives each
			// bubble default wrap-content params unless it is a right bubble.
			childHold.convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.onebox_message_left_info, null);
			childHold.contextTxt = (TextView) childHold.convertView
					.findViewById(R.id.onebox_message_bubble_item_left_context);

			childHold.mmsImg = (ImageView) childHold.convertView
					.findViewById(R.id.onebox_mms_left_img_attachment);
			childHold.needleImageView = (ImageView) childHold.convertView
					.findViewById(R.id.conversation_left_needle);
			childHold.vmsLayout = (LinearLayout) childHold.convertView
					.findViewById(R.id.onebox_msg_show_left_attachment_vms);
			childHold.vmsStartView = (ImageView) childHold.convertView
					.findViewById(R.id.onebox_vms_left_start_img);
			childHold.vmsTimeView = (TextView) childHold.convertView
					.findViewById(R.id.onebox_vms_left_start_time_txt);
			childHold.vmsStartAnimView = (ImageView) childHold.convertView
					.findViewById(R.id.onebox_vms_left_start_amin_img);
		} else {

			childHold.convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.onebox_message_right_info, null);
			// Only right bubbles set layoutBg; left holders keep it null.
			childHold.layoutBg = childHold.convertView
					.findViewById(R.id.onebox_rigth_att);
			childHold.contextTxt = (TextView) childHold.convertView
					.findViewById(R.id.onebox_message_bubble_item_right_context);

			childHold.mmsImg = (ImageView) childHold.convertView
					.findViewById(R.id.onebox_mms_right_img_attachment);
			childHold.needleImageView = (ImageView) childHold.convertView
					.findViewById(R.id.conversation_right_needle);

			childHold.vmsLayout = (LinearLayout) childHold.convertView
					.findViewById(R.id.onebox_msg_show_right_attachment_vms);
			childHold.vmsStartView = (ImageView) childHold.convertView
					.findViewById(R.id.onebox_vms_right_start_img);
			childHold.vmsStartAnimView = (ImageView) childHold.convertView
					.findViewById(R.id.onebox_vms_right_start_amin_img);
			childHold.vmsTimeView = (TextView) childHold.convertView
					.findViewById(R.id.onebox_vms_right_start_time_txt);
		}
		return childHold;
	}

	private void setViewText(final TextView txtView, String msg, boolean hasDelete , SpannableStringBuilder span) {
		txtView.setVisibility(View.VISIBLE);
		//如果不存在google，无法处理相关分词业务，故隐藏关联和查看地址信息功能
		if(span != null){
			txtView.setText(span);
		}else{
			txtView.setText(msg);
		}
		if (!hasDelete) {
			RalrovikLinkify.addLinks(txtView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		}
	}
	private void loadPlaceImage(final ImageView imageView, double la , double lo , String filePath) {
		// The tag is cleared before the loader is given this view.
		imageView.setTag(null);
		// The map URL is built from the coordinates, and the cache file name is the last path
		// segment. Example: "/sdcard/a/b.jpg" gives "b.jpg". A path with no slash is used whole.
		String mapImageUrl = SnsStatusUtils.getMapPictrueUrl(la , lo);
		String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		SnsImageInfo placeImageInfo = new SnsImageInfo(fileName, "", "ums", mapImageUrl);
		placeImageInfo.setCallback(new ConversationAdapter.MmsImageCallBack());
		placeImageInfo.setMaxSize(ConversationAdapter.MAP_IMAGE_LIST_SIZE);
		ImageLoader.getInstance().displayImage(imageView, placeImageInfo, listViewAddOn.isSlipping());
	}
	/**
	 * Holds one bubble's views, looked up once at inflation, so showMutiPic updates them without
	 * further view lookups.
	 */
	public class MutiViewHold {
		public View convertView;
		public View layoutBg;
		public TextView contextTxt;
		public ImageView mmsImg;
		public ImageView vmsStartView;
		public ImageView vmsStartAnimView;
		public LinearLayout vmsLayout;
		public TextView vmsTimeView;
		public ImageView needleImageView;

	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);
	}
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
	}
}
