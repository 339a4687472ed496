package com.ralrovik.ums.contact.ui;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.OnMessageListener;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import java.util.ArrayList;
import java.util.List;

/**
 * Contact profile screen. It shows the button row chosen by setInvitable and one profile section
 * per linked third-party service.
 */
public class ContactInfoProfileActivity extends BaseActivity implements View.OnClickListener,
			ActionHandlerListener, OnMessageListener {

	private boolean isFeedEnable;
	private boolean isUms;
	private Button seeFeedBtnOne, seeFeedBtnTwo, seeFeedBtnFive;
	private Button addFavBtnOne, addFavBtnTwo, addFavBtnThree, addFavBtnFour, addFavBtnFive,
			addFavBtnSix, addFavBtnSeven, addFavBtnEight;
	private LinearLayout buttonLayOne, buttonLayTwo,buttonLayThree, buttonLayFour, buttonLayFive,
			buttonLaySix, buttonLaySeven, buttonLayEight;
	
	private ImageView facebookHeadImgview, facebookInImgview;
	private TextView facebookNickNameTxt, facebookGenderTxt, facebookBirthdayTxt;
	private LinearLayout facebookProfileLay;
	private RelativeLayout odImHeadLay, mailruHeadLay, vkImHeadLay, gtalkHeadLay;
	private ImageView odImHeadImgview, odImInImgview ,mailruHeadImgview,mailruInImgview, vkImHeadImgview, vkImInImgview, gtalkHeadImgview, gtalkInImgview;
	private TextView odImNickNameTxt, odImGenderTxt, odImBirthdayTxt;
	private LinearLayout odImProfileLay;
	private TextView vkImNickNameTxt, vkImGenderTxt, vkImBirthdayTxt;
	private LinearLayout vkImProfileLay;
	private TextView mailruNickNameTxt, mailruGenderTxt, mailruBirthdayTxt;
	private LinearLayout mailruProfileLay;
	private TextView gtalkNickNameTxt, gtalkGenderTxt, gtalkBirthdayTxt;
	private LinearLayout gtalkProfileLay;
	
	private ImageView twitterHeadImgview, twitterInImgview;
	private TextView twitterNickNameTxt, twitterGenderTxt, twitterBirthdayTxt;
	private LinearLayout twitterProfileLay;
	private RelativeLayout icqHeadLay,multifonHeadLay;
	private ImageView icqHeadImgview,icqInImgview, multifonHeadImgview, multifonInImgview;
	private TextView icqNickNameTxt, icqGenderTxt, icqBirthdayTxt;
	private LinearLayout icqProfileLay;
	
	private TextView multifonNickNameTxt, multifonGenderTxt, multifonBirthdayTxt;
	private LinearLayout multifonProfileLay;
	
	
	private ImageView odSnsHeadImgview, odSnsInImgview;
	private TextView odSnsNickNameTxt, odSnsGenderTxt, odSnsBirthdayTxt;
	private LinearLayout odSnsProfileLay;
	
	private ImageView vkSnsHeadImgview, vkSnsInImgview;
	private TextView vkSnsNickNameTxt, vkSnsGenderTxt, vkSnsBirthdayTxt;
	private LinearLayout vkSnsProfileLay;
	private List<ThirdServiceFriend> linkedFriendList;
	private ImageView facebookimsnsImgview;
	private ContactBean contactInfo;
	private int favoriteTag;// 0无，非0有
	
	/**
	 * Shows exactly one of the eight button rows and hides the other seven, so calling it again
	 * after a state change never leaves two rows visible. Only the visible row's favorite button
	 * text is set from favoriteTag.
	 */
	private void setInvitable() {
		// A contact with no phone numbers (null contact, null list or empty list) only ever gets
		// rows One to Four, and the method returns before the invite rows are considered.
		if(contactInfo == null
				|| contactInfo.getmPhoneList() == null 
				|| contactInfo.getmPhoneList().size() == 0) {
			if (isFeedEnable && isSendMessage()) {
				// 第一种：查看好友Feeds+发送消息+加收藏
				buttonLayOne.setVisibility(View.VISIBLE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.GONE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.GONE);
				seeFeedBtnOne.setEnabled(true);
				seeFeedBtnOne.setTextColor(getResources().getColor(
						R.color.contact_nick_name_txt));
				if (favoriteTag == 0) {
					addFavBtnOne.setText(R.string.add_fav);
				} else {
					addFavBtnOne.setText(R.string.remove_fav);
				}
			} else if (isFeedEnable) {
				// 第二种：查看好友Feeds+加收藏
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.VISIBLE);
				buttonLayThree.setVisibility(View.GONE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.GONE);
				seeFeedBtnTwo.setEnabled(true);
				seeFeedBtnTwo.setTextColor(getResources().getColor(
						R.color.contact_nick_name_txt));
				if (favoriteTag == 0) {
					addFavBtnTwo.setText(R.string.add_fav);
				} else {
					addFavBtnTwo.setText(R.string.remove_fav);
				}
			} else if (isSendMessage()) {
				// 第三种：发送消息+加收藏
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.VISIBLE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.GONE);
				if (favoriteTag == 0) {
					addFavBtnThree.setText(R.string.add_fav);
				} else {
					addFavBtnThree.setText(R.string.remove_fav);
				}
			} else {
				// 第四种：加收藏
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.GONE);
				buttonLayFour.setVisibility(View.VISIBLE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.GONE);
				if (favoriteTag == 0) {
					addFavBtnFour.setText(R.string.add_fav);
				} else {
					addFavBtnFour.setText(R.string.remove_fav);
				}
			}
			return;
		}

		// From here the contact has at least one phone number. For a contact that is not UMS, rows
		// Five, Six or Seven are used; for a UMS contact, rows One, Three or Eight.
		if (isFeedEnable && !isUms) {
			// 第一种：查看好友Feeds+发送邀请+加收藏
			buttonLayOne.setVisibility(View.GONE);
			buttonLayTwo.setVisibility(View.GONE);
			buttonLayThree.setVisibility(View.GONE);
			buttonLayFour.setVisibility(View.GONE);
			buttonLayFive.setVisibility(View.VISIBLE);
			buttonLaySix.setVisibility(View.GONE);
			buttonLaySeven.setVisibility(View.GONE);
			buttonLayEight.setVisibility(View.GONE);
			seeFeedBtnFive.setEnabled(true);
			seeFeedBtnFive.setTextColor(getResources().getColor(
					R.color.contact_nick_name_txt));
			if (favoriteTag == 0) {
				addFavBtnFive.setText(R.string.add_fav);
			} else {
				addFavBtnFive.setText(R.string.remove_fav);
			}
		} else if (isFeedEnable) {
			buttonLayOne.setVisibility(View.VISIBLE);
			buttonLayTwo.setVisibility(View.GONE);
			buttonLayThree.setVisibility(View.GONE);
			buttonLayFour.setVisibility(View.GONE);
			buttonLayFive.setVisibility(View.GONE);
			buttonLaySix.setVisibility(View.GONE);
			buttonLaySeven.setVisibility(View.GONE);
			buttonLayEight.setVisibility(View.GONE);
			if (favoriteTag == 0) {
				addFavBtnOne.setText(R.string.add_fav);
			} else {
				addFavBtnOne.setText(R.string.remove_fav);
			}
		} else if (!isUms) {
			if (isSendMessage()) {
				// 第3种：发送消息+加收藏
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.GONE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.VISIBLE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.GONE);
				if(favoriteTag==0) {
					addFavBtnSix.setText(R.string.add_fav);
				} else {
					addFavBtnSix.setText(R.string.remove_fav);
				}
			} else {
				// 第4种---加收藏
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.GONE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.VISIBLE);
				buttonLayEight.setVisibility(View.GONE);
				if(favoriteTag==0) {
					addFavBtnSeven.setText(R.string.add_fav);
				} else {
					addFavBtnSeven.setText(R.string.remove_fav);
				}
			}
		} else {
			if (isSendMessage()) {
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.VISIBLE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.GONE);
				if(favoriteTag==0) {
					addFavBtnThree.setText(R.string.add_fav);
				} else {
					addFavBtnThree.setText(R.string.remove_fav);
				}
			} else {
				buttonLayOne.setVisibility(View.GONE);
				buttonLayTwo.setVisibility(View.GONE);
				buttonLayThree.setVisibility(View.GONE);
				buttonLayFour.setVisibility(View.GONE);
				buttonLayFive.setVisibility(View.GONE);
				buttonLaySix.setVisibility(View.GONE);
				buttonLaySeven.setVisibility(View.GONE);
				buttonLayEight.setVisibility(View.VISIBLE);
				if(favoriteTag==0) {
					addFavBtnEight.setText(R.string.add_fav);
				} else {
					addFavBtnEight.setText(R.string.remove_fav);
				}
			}
		}
	}

	/**
	 * Returns a flag, not a count: 1 when SNSManager reports at least one SNS service, 0 when the
	 * list is null or empty.
	 */
	public int queryFriendFeedsNum() {
		int num = 0;
		List<String> serviceList = null;
		serviceList = SNSManager.getInstence().getSNSService();
		if (serviceList != null && !serviceList.isEmpty()) {
			num = 1;
		}
		return num;
	}
	
	private void showLinkFriendCacheData() {
		// All ten profile sections are hidden first, so a service no longer in linkedFriendList
		// stays hidden when this runs again. These layout fields must already be bound before this
		// method is called, since they are not looked up here.
		facebookProfileLay.setVisibility(View.GONE);
		twitterProfileLay.setVisibility(View.GONE);
		vkSnsProfileLay.setVisibility(View.GONE);
		odSnsProfileLay.setVisibility(View.GONE);
		gtalkProfileLay.setVisibility(View.GONE);
		icqProfileLay.setVisibility(View.GONE);
		vkImProfileLay.setVisibility(View.GONE);
		odImProfileLay.setVisibility(View.GONE);
		mailruProfileLay.setVisibility(View.GONE);
		multifonProfileLay.setVisibility(View.GONE);
		
			// A null or empty list leaves every section hidden.
			if(linkedFriendList == null || linkedFriendList.size() <=0){
				return;
			}
			int linkedFriendSize = linkedFriendList.size();
			ThirdServiceFriend thirdFriend = null;
			for (int i = 0; i < linkedFriendSize; i++) {
				thirdFriend = linkedFriendList.get(i);
				// Service types are matched exactly and case-sensitively, and an unknown type is
				// skipped. The ".im" names select the IM sections, so "vkontakte" and
				// "vkontakte.im" fill different sections. If the same type appears twice, the
				// later entry is written over the earlier one in the same section.
				String serviceName = thirdFriend.getServiceType();
				if("facebook".equals(serviceName)) {
					// The views are looked up each time a matching entry is found, not once up
					// front.
					facebookHeadImgview = (ImageView) findViewById(R.id.facebook_head_imgview);
					facebookInImgview = (ImageView) findViewById(R.id.facebook_sns_imgview);
					facebookNickNameTxt =(TextView) findViewById(R.id.facebook_nickname_txt);
					facebookGenderTxt =(TextView) findViewById(R.id.facebook_gender_txt);
					facebookBirthdayTxt =(TextView) findViewById(R.id.facebook_birthday_txt);
					facebookimsnsImgview = (ImageView) findViewById(R.id.facebook_im_sns_img);
					// Only the facebook section sets its service icon here.
					facebookimsnsImgview.setImageResource(R.drawable.ico_facebook48); 
					
					setViewData(thirdFriend, facebookProfileLay, facebookHeadImgview, facebookNickNameTxt, facebookGenderTxt,facebookBirthdayTxt);
				}else if("twitter".equals(serviceName)) {
					twitterHeadImgview = (ImageView) findViewById(R.id.twitter_head_imgview);
					twitterInImgview = (ImageView) findViewById(R.id.twitter_sns_imgview);
					twitterNickNameTxt =(TextView) findViewById(R.id.twitter_nickname_txt);
					twitterGenderTxt =(TextView) findViewById(R.id.twitter_gender_txt);
					twitterBirthdayTxt =(TextView) findViewById(R.id.twitter_birthday_txt);
					setViewData(thirdFriend, twitterProfileLay, twitterHeadImgview, twitterNickNameTxt, twitterGenderTxt,twitterBirthdayTxt);
				}else if("vkontakte".equals(serviceName)) {
					vkSnsHeadImgview = (ImageView) findViewById(R.id.vk_sns_head_imgview);
					vkSnsInImgview = (ImageView) findViewById(R.id.vk_sns_imgview);
					vkSnsNickNameTxt =(TextView) findViewById(R.id.vk_sns_nickname_txt);
					vkSnsGenderTxt =(TextView) findViewById(R.id.vk_sns_gender_txt);
					vkSnsBirthdayTxt =(TextView) findViewById(R.id.vk_sns_birthday_txt);
					setViewData(thirdFriend, vkSnsProfileLay, vkSnsHeadImgview, vkSnsNickNameTxt, vkSnsGenderTxt,vkSnsBirthdayTxt);
				}else if("odnoklassniki".equals(serviceName)) {
					odSnsHeadImgview = (ImageView) findViewById(R.id.od_sns_head_imgview);
					odSnsInImgview = (ImageView) findViewById(R.id.od_sns_imgview);
					odSnsNickNameTxt =(TextView) findViewById(R.id.od_sns_nickname_txt);
					odSnsGenderTxt =(TextView) findViewById(R.id.od_sns_gender_txt);
					odSnsBirthdayTxt =(TextView) findViewById(R.id.od_sns_birthday_txt);
					setViewData(thirdFriend, odSnsProfileLay, odSnsHeadImgview, odSnsNickNameTxt, odSnsGenderTxt,odSnsBirthdayTxt);
				}else if("googletalk".equals(serviceName)) {
					gtalkHeadLay = (RelativeLayout) findViewById(R.id.gtalk_type_lay);
					gtalkHeadImgview = (ImageView) findViewById(R.id.gtalk_head_imgview);
					gtalkInImgview = (ImageView) findViewById(R.id.gtalk_imgview);
					gtalkNickNameTxt =(TextView) findViewById(R.id.gtalk_nickname_txt);
					gtalkGenderTxt =(TextView) findViewById(R.id.gtalk_gender_txt);
					gtalkBirthdayTxt =(TextView) findViewById(R.id.gtalk_birthday_txt);
					setViewData(thirdFriend, gtalkProfileLay, gtalkHeadImgview, gtalkNickNameTxt, gtalkGenderTxt,gtalkBirthdayTxt);
				}else if("icq.im".equals(serviceName)) {
					icqHeadLay = (RelativeLayout) findViewById(R.id.icq_type_lay);
					icqHeadImgview = (ImageView) findViewById(R.id.icq_head_imgview);
					icqInImgview = (ImageView) findViewById(R.id.icq_imgview);
					icqNickNameTxt =(TextView) findViewById(R.id.icq_nickname_txt);
					icqGenderTxt =(TextView) findViewById(R.id.icq_gender_txt);
					icqBirthdayTxt =(TextView) findViewById(R.id.icq_birthday_txt);
					setViewData(thirdFriend, icqProfileLay, icqHeadImgview, icqNickNameTxt, icqGenderTxt,icqBirthdayTxt);
				}else if("vkontakte.im".equals(serviceName)) {
					vkImHeadLay = (RelativeLayout) findViewById(R.id.vk_im_type_lay);
					vkImHeadImgview = (ImageView) findViewById(R.id.vk_im_head_imgview);
					vkImInImgview = (ImageView) findViewById(R.id.vk_im_imgview);
					vkImNickNameTxt =(TextView) findViewById(R.id.vk_im_nickname_txt);
					vkImGenderTxt =(TextView) findViewById(R.id.vk_im_gender_txt);
					vkImBirthdayTxt =(TextView) findViewById(R.id.vk_im_birthday_txt);
					setViewData(thirdFriend, vkImProfileLay, vkImHeadImgview, vkImNickNameTxt, vkImGenderTxt,vkImBirthdayTxt);
				}else if("odnoklassniki.im".equals(serviceName)) {
					odImHeadLay = (RelativeLayout) findViewById(R.id.od_im_type_lay);
					odImHeadImgview = (ImageView) findViewById(R.id.od_im_head_imgview);
					odImInImgview = (ImageView) findViewById(R.id.od_im_imgview);
					odImNickNameTxt =(TextView) findViewById(R.id.od_im_nickname_txt);
					odImGenderTxt =(TextView) findViewById(R.id.od_im_gender_txt);
					odImBirthdayTxt =(TextView) findViewById(R.id.od_im_birthday_txt);
					setViewData(thirdFriend, odImProfileLay, odImHeadImgview, odImNickNameTxt, odImGenderTxt,odImBirthdayTxt);
				}else if("mail.ru.im".equals(serviceName)) {
					
					mailruHeadLay = (RelativeLayout) findViewById(R.id.mailru_im_type_lay);
					mailruHeadImgview = (ImageView) findViewById(R.id.mailru_im_head_imgview);
					mailruInImgview = (ImageView) findViewById(R.id.mailru_im_imgview);
					mailruNickNameTxt =(TextView) findViewById(R.id.mailru_im_nickname_txt);
					mailruGenderTxt =(TextView) findViewById(R.id.mailru_im_gender_txt);
					mailruBirthdayTxt =(TextView) findViewById(R.id.mailru_im_birthday_txt);
					setViewData(thirdFriend, mailruProfileLay, mailruHeadImgview, mailruNickNameTxt, mailruGenderTxt,mailruBirthdayTxt);
				}else if("multifon.im".equals(serviceName)) {
					multifonHeadLay = (RelativeLayout) findViewById(R.id.multifon_im_type_lay);
					multifonHeadImgview = (ImageView) findViewById(R.id.multifon_im_head_imgview);
					multifonInImgview = (ImageView) findViewById(R.id.multifon_im_imgview);
					multifonNickNameTxt =(TextView) findViewById(R.id.multifon_im_nickname_txt);
					multifonGenderTxt =(TextView) findViewById(R.id.multifon_im_gender_txt);
					multifonBirthdayTxt =(TextView) findViewById(R.id.multifon_im_birthday_txt);
					setViewData(thirdFriend, multifonProfileLay, multifonHeadImgview, multifonNickNameTxt, multifonGenderTxt,multifonBirthdayTxt);
				}
		}
	}
	
	/**
	 * Gives a vertical group of rows rounded ends. A single row is rounded on all sides. Otherwise
	 * the first row gets the top-rounded background, the last gets the bottom-rounded one, and any
	 * rows in between get the corner background. For 3 rows this gives up, corner, down; for 2
	 * rows, up, down.
	 */
	private void setItemBackground(ArrayList<RelativeLayout> imBgList) {
		// A null or empty list leaves nothing to style.
		if(imBgList == null || imBgList.size() <=0) {
			return;
		}
		int size = imBgList.size();
		if (size == 1) {
			imBgList.get(0).setBackgroundResource(R.drawable.newlist_item_circle_all_bg_xml);
		} else {
			for (int i = 0; i < size; i++) {
				if(i == 0) {
					imBgList.get(i).setBackgroundResource(R.drawable.newlist_item_circle_up_bg_xml);
				} else if (i == size - 1) {
					imBgList.get(i).setBackgroundResource(R.drawable.newlist_item_circle_down_bg_xml);
				} else {
					imBgList.get(i).setBackgroundResource(R.drawable.newlist_item_corner_bg_xml);
				}
			}
		}
	}
	
	
}
