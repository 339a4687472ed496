package com.ralrovik.ums;

public final class R {

	public static final class string {
		public static final int sns_retwitter_success=0x7f07028f;
		public static final int sns_retwitter_tips=0x7f070219;
		public static final int sns_retwittered=0x7f070290;
		/** 联系人保存失败*/
		public static final int sns_save_error_tips=0x7f0702f6;
		/** 联系人保存成功*/
		public static final int sns_save_ok_tips=0x7f0702f5;
		/** 请选择*/
		public static final int sns_select_one=0x7f0702fd;
		public static final int sns_service_tip=0x7f070254;
		public static final int sns_switch=0x7f0701de;
		public static final int sns_take_video=0x7f070311;
		
		public static final int sns_to_bind_now=0x7f0701e5;
		public static final int sns_twitter=0x7f070056;
		public static final int sns_twitter_can_not_send=0x7f070300;
		public static final int sns_twitter_map_info=0x7f070388;

		/**更新出错*/
		public static final int sns_twitter_new_feeds_failed=0x7f07015c;
		/**信息更新成功*/
		public static final int sns_twitter_new_feeds_success=0x7f07028b;
		
		/**回复Twitter出错*/
		public static final int sns_twitter_replay_failed=0x7f070161;
		/**回复Twitter成功*/
		public static final int sns_twitter_replay_success=0x7f0701a9;
		/**取消喜欢*/
		public static final int sns_unlike=0x7f070153;
		/**取消喜欢失败*/
		public static final int sns_unlike_failed=0x7f07056d;
		/**更新twitter时设置提示时间*/
		public static final int sns_update_time_text=0x7f070204;
		/**视频*/
		public static final int sns_video=0x7f07032f;
		
		public static final int sns_vkontakte_new_feeds_failed=0x7f07015f;
		public static final int sns_vkontakte_new_feeds_success=0x7f070129;
		/**请填写评论 */
		public static final int sns_write_comment_hint=0x7f07056a;
		/** 这里有一些消息*/
		public static final int some_information=0x7f070596;
		/**upload from local phone book*/
		public static final int upload_local_book=0x7f07059a;
		
		public static final int start_download=0x7f070152;
		public static final int state=0x7f070384;
		public static final int standar_number_length_error=0x7f07054a;
		public static final int status=0x7f070256;
		public static final int sticker=0x7f07058e;
		public static final int sticker_cannot_send_to_im=0x7f070593;
		public static final int stickers=0x7f07058d;
		public static final int street=0x7f070380;
		public static final int submit=0x7f07055e;
		public static final int success=0x7f0700ca;
		public static final int success_tip=0x7f0705c0;
		public static final int successfully_registered=0x7f0702e1;
		public static final int sunday=0x7f070145;
		public static final int switch_to_mms=0x7f070580;
		public static final int switch_to_sms=0x7f070581;
		public static final int sync=0x7f070233;
		public static final int sync_contact=0x7f070234;
		public static final int sync_contact_next_tip=0x7f0702da;
		public static final int sync_failed=0x7f070054;
		public static final int sync_group_failed=0x7f0702f2;
		public static final int sync_prompt=0x7f070236;
		public static final int system_notice=0x7f070237;
		public static final int telephone_invalid_error=0x7f07028d;
		public static final int textHere=0x7f070082;
		public static final int text_message=0x7f07036d;
		public static final int the_max_number_choose=0x7f0700a7;
		public static final int the_number_must_be_greater_than_1_is_less_than_or_equal_to_32=0x7f07035a;
		public static final int the_number_of_black_max=0x7f070295;
		public static final int the_timing_time_not_greater_than_the_current_two_days=0x7f0704e5;
		public static final int third_account=0x7f07006b;
		public static final int third_password=0x7f0701d5;
		public static final int thirdfriend_is_null=0x7f0703ab;
		public static final int thursday=0x7f070142;
		public static final int time_of_day=0x7f070093;
		public static final int time_of_day_title=0x7f070094;
		public static final int timing_sending_can_not_day_sys_time=0x7f070097;
		public static final int title_address=0x7f070370;
		public static final int title_city=0x7f070372;
		public static final int title_country=0x7f070371;
		public static final int title_homepage=0x7f07036f;
		public static final int title_package_recommend=0x7f070227;
		public static final int to_become_friend=0x7f070362;
		public static final int today=0x7f07022f;
		public static final int today_eight_tweenty=0x7f07033e;
		public static final int transferNumberText02=0x7f0700c2;
		public static final int trusted_devices=0x7f0705cf;
		public static final int tryitlater=0x7f0705c5;
		public static final int tuesday=0x7f070140;
		public static final int tw_friend_follower=0x7f070376;
		public static final int tw_friend_following=0x7f070377;
		public static final int twitter=0x7f070057;
		public static final int twitter_at_friends=0x7f0705ac;
		public static final int twitter_diplayname=0x7f0704d6;
		public static final int twitter_has_shared=0x7f070532;
		public static final int type_not_surport=0x7f07051c;
		public static final int ums_events=0x7f07023d;
		public static final int ums_profile=0x7f070059;
		public static final int ums_sign_tip=0x7f0701a1;
		public static final int ums_signature=0x7f070359;
		public static final int umsprofile_contactmatching=0x7f07023f;
		public static final int un_select_all=0x7f0704d2;
		/** 邮编*/
		public static final int zip_code=0x7f070385;
		
		public static final int view_earlier_messages=0x7f070329;
		/**View large image.*/
		public static final int view_large_image=0x7f070216;
		public static final int view_the_mms=0x7f070215;
		public static final int vk_prompt_info=0x7f070530;
		/**vk 暂不可用*/
		public static final int vk_unavailable=0x7f0705b6;

		public static final int vkon=0x7f070088;
		public static final int vkontakte_chat=0x7f070089;
		public static final int vkontakte_sns=0x7f070075;
		public static final int want_to_be_your=0x7f070510;
		public static final int week_choose_title=0x7f0700d8;
		/**  ums注册欢迎页面第四个页面标题 */
		public static final int welcome_logo_four=0x7f070514;
		/**  欢迎title*/
		public static final int welcome_logo_one=0x7f07038b;
		public static final int welcome_logo_one_tips=0x7f07038c;
		/**  ums注册欢迎页面第三个页面标题 */
		public static final int welcome_logo_three=0x7f07038f;
		public static final int welcome_logo_three_tips=0x7f070390;
		/**  ums注册欢迎页面第二个页面标题 */
		public static final int welcome_logo_two=0x7f07038d;
		public static final int welcome_logo_two_tips=0x7f07038e;
		public static final int wendnesday=0x7f070141;
		public static final int woman=0x7f0700f4;
		public static final int work_email_tip=0x7f07021a;
		public static final int work_number_tip=0x7f07021b;
		public static final int xmpp_has_been_connected=0x7f0705c9;
		public static final int xmpp_has_been_offline=0x7f0705c8;
		/** 是*/
		public static final int yes=0x7f070516;
		public static final int yesterday=0x7f0700a4;
		public static final int you_are_not_bound_im_account_please_binding=0x7f0700ad;
		public static final int you_have_received=0x7f0703df;
		public static final int your_device_is_not_connected_to_internet=0x7f0703bb;
		
	    public static final int two_minutes_forty_seconds=0x7f070045;
	    public static final int unable_to_down_new_version=0x7f070156;
	    public static final int unbind_fail_tip=0x7f070309;
	    public static final int unbind_msg_tip=0x7f0701bc;
	    public static final int unbind_succ_tip=0x7f07020b;
	    public static final int unbind_title=0x7f0701bb;
	    /**取消关联不成功*/
	    public static final int unlink_fail=0x7f07016a;
	    public static final int unlink_msg_tip=0x7f07027b;
	    public static final int unlink_msg_title=0x7f07026b;
	    public static final int unlink_succ=0x7f0700b4;
	    public static final int unusual_device_tips=0x7f0705d4;
	    public static final int update=0x7f07017e;
	    public static final int update_error=0x7f07033b;
	    public static final int update_network=0x7f070304;
	    /**更新个人状态失败!*/
	    public static final int update_presence_fail=0x7f070321;
	    /**更新个人状态成功!*/
	    public static final int update_presence_success=0x7f070320;
	    public static final int update_success=0x7f0702b7;
	    public static final int update_timeout=0x7f070303;
	    public static final int update_tip=0x7f07023e;
	    public static final int update_tip_contace = 0x7f07029a;
	    public static final int update_title=0x7f07018d;
	    /**从通讯录上传联系人信息*/
	    public static final int upload_from_book=0x7f0702ae;
	    public static final int user_already_register=0x7f0701fe;
	    public static final int user_guide_link_accounts_detail_number=0x7f07003b;
	    public static final int user_guide_package_tips=0x7f0700ee;
	    public static final int user_not_null=0x7f07010e;
	    public static final int username=0x7f07006c;
	    public static final int vcard_addto_exist=0x7f070560;
	    /**vcard新建联系人显示名称*/
	    public static final int vcard_create_contact=0x7f070561;
	    /**vcard联系人列表显示名称*/
	    public static final int vcard_subject=0x7f07054b;
	    /**手机联系人名片*/
	    public static final int vcard_thumbtitle_text=0x7f070537;
	    public static final int verification=0x7f0705d3;
	    /** ums注册的验证码*/
	    public static final int verification_code=0x7f07055c;
	    public static final int verification_code_has_been_sent_to=0x7f070559;
	    /** 验证码已过期*/
	    public static final int verification_code_has_expired=0x7f07054f;
	    public static final int verification_code_is_incorrect=0x7f07054e;
	    public static final int verification_code_will_be_sent_to=0x7f0705d8;
	    public static final int version=0x7f070084;
	    public static final int version_info=0x7f070085;
	}
	public static final class styleable {
	    public static final int mutiEditText_MutiEditHint = 2;
	    public static final int mutiEditText_MutiTextColor = 0;
	    public static final int mutiEditText_MutiTextSize = 1;
	    public static final int[] mutiEditText = {
			0x7f010000, 0x7f010001, 0x7f010002
	    };
	}
	public static final class xml{
		//桌面小部件
		public static final int ralrovik_widget_message=0x7f050000;
		//桌面小部件
		public static final int ralrovik_widget_xml=0x7f050001;
	}
	
	public static final class style {
		public static final int startPageStyle=0x7f0c0000;
		public static final int MenuTitleStyle=0x7f0c0001;
		public static final int MenuTextStyle=0x7f0c0005;
		public static final int MenuTextStyle_addWidth=0x7f0c0006;
		public static final int MenuTextStyle_addLeftMargin=0x7f0c0007;
		public static final int MenuTextStyle_addMargin=0x7f0c0008;		
		public static final int ContactEditStyle=0x7f0c000a;
		public static final int MenuChoseStyle=0x7f0c000b;  
		public static final int ContactNameStyle=0x7f0c000e;
		public static final int head_contactNameStyle=0x7f0c000f;
		public static final int head_meNicknameStyle=0x7f0c0013;
		public static final int head_meSignRightStyle=0x7f0c0015;
		public static final int MenuAlertStyle=0x7f0c0009;
		public static final int ButtonStyle=0x7f0c0035;
		public static final int TitleLayout=0x7f0c0030;
		public static final int profile_title_for_first=0x7f0c0034;    
		public static final int MenuLayout=0x7f0c0029;
		public static final int OneboxLayout=0x7f0c002c;
		public static final int StatusImage=0x7f0c0041;
		public static final int StatusImage_addMargin=0x7f0c0042;
		public static final int HalfLayout=0x7f0c005f;
		public static final int MenubigTitleTextStyle=0x7f0c0060;
		
		public static final int XWindowTitle=  0x7f0c0063;
		public static final int MyDialog=0x7f0c0065;
		public static final int MyTheme_NoTitleBar_CustomBackground = 0x7f0c0066;
	
	
		public static final int contactProfileField=0x7f0c005c;
		public static final int contactProfileInfoStyle=0x7f0c005e;
	
		public static final int Animations=0x7f0c004c;
		public static final int Animations_PopDownMenu=0x7f0c0052;
		public static final int Animations_PopDownMenu_Center=0x7f0c0055;
		public static final int Animations_PopDownMenu_Left=0x7f0c0053;
		public static final int Animations_PopDownMenu_Right=0x7f0c0054;
		public static final int Animations_PopLeftIn=0x7f0c0051;
		public static final int Animations_PopUpMenu=0x7f0c004d;
		public static final int Animations_PopUpMenu_Center=0x7f0c0050;
		public static final int Animations_PopUpMenu_Left=0x7f0c004e;
		public static final int Animations_PopUpMenu_Right=0x7f0c004f;
		public static final int CABImage=0x7f0c0039;
		public static final int CABItemLayout=0x7f0c002d;
		public static final int CABListImage=0x7f0c003a;
		public static final int CellStyle_title=0x7f0c000d;
		public static final int ChatPopPic=0x7f0c0048;
		public static final int ContactIconLinearLayout=0x7f0c004a;
		public static final int ContactNumTipText=0x7f0c0018;
		public static final int DialStyle=0x7f0c0020;
		public static final int DialogAlertStyle=0x7f0c001f;
		public static final int ExpressionSize=0x7f0c0045;
		public static final int FriendInfoImage=0x7f0c003c;
		public static final int FriendLinearLayout=0x7f0c003d;
		public static final int IMImage=0x7f0c003b;
		public static final int LineLayout=0x7f0c002f;
		public static final int LineTextLayout=0x7f0c002e;
		public static final int ListMessageStyle=0x7f0c0002;
		public static final int MenuGroupStyle=0x7f0c000c;
		public static final int MenuLeftStyle=0x7f0c0003;
		public static final int MenuNavigationTitleStyle=0x7f0c0021;
		public static final int MenuRightImage=0x7f0c003e;
		public static final int MenuRightImage_MenuLeftImage=0x7f0c0040;
		public static final int MenuShadow=0x7f0c0038;
		public static final int MenuTitleStyle_addMargin=0x7f0c0004;
		public static final int MenuTitleTextStyle=0x7f0c0022;
		public static final int MixTitleStyle=0x7f0c0024;
		public static final int MultiMenu=0x7f0c0031;
		public static final int OneboxIconLinearLayout=0x7f0c0049;
		public static final int OneboxStyle=0x7f0c001c;
		public static final int OneboxText=0x7f0c0017;
		public static final int OneboxTimeStyle=0x7f0c0019;
		public static final int OneboxTitle=0x7f0c0016;
		public static final int ProfileTextStyle=0x7f0c001a;
		public static final int ProfileThirdStyle=0x7f0c001b;
		public static final int SMSLayout=0x7f0c002b;
		public static final int SignStyle=0x7f0c0011;
		public static final int SnsSignStyle=0x7f0c0012;
		public static final int StatusSmallImage=0x7f0c0043;
		public static final int StatusSmallImage_addMargin=0x7f0c0044;
		public static final int TabTextStyle=0x7f0c001d;
		public static final int TextStyle=0x7f0c001e;
		public static final int Theme_SingleInstanceStyle=0x7f0c0064;
		public static final int ThirdServiceImgStyle=0x7f0c003f;
		public static final int TitleButtonStyle=0x7f0c0036;
		public static final int TitleButtonStyle1=0x7f0c0037;
		public static final int addMarginMenuLayout=0x7f0c0027;
		public static final int addRule_background_style=0x7f0c0026;
		public static final int background_style=0x7f0c002a;
		public static final int chatStyle=0x7f0c0046;
		public static final int contactProfileFieldNew=0x7f0c005d;
		public static final int contentoverlay=0x7f0c0062;
		public static final int dialog=0x7f0c0056;
		public static final int dialog2=0x7f0c0057;
		public static final int dialog_fullscreen=0x7f0c005a;
		public static final int dialog_group=0x7f0c0058;
		public static final int dialog_progress=0x7f0c0059;
		public static final int dialogchoosenumber=0x7f0c0061;
		public static final int head_contactSignStyle=0x7f0c0010;
		public static final int head_meSignStyle=0x7f0c0014;
		public static final int im_time=0x7f0c0047;
		public static final int main_show_style=0x7f0c0023;
		public static final int margin_style=0x7f0c004b;
		public static final int menu_background_style=0x7f0c0025;
		public static final int onebox_all_inbox_parent=0x7f0c005b;
		public static final int popMenuLayout=0x7f0c0028;
		public static final int space_title_for_first=0x7f0c0032;
		public static final int space_title_for_first_alter=0x7f0c0033;
	}
}
