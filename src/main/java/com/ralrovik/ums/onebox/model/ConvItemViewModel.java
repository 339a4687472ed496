/*
 * Holds references to the widgets of one conversation list item, each with a plain getter and
 * setter, so the views can be found once and reused. No setter checks or copies its argument, and
 * every getter returns null until its setter has been called. Most widgets come in left and right
 * pairs: head image, service-type icon, delete check box, vCard, attachment, multi-picture and
 * dynamic-text views. The send progress bar and send status icon exist only once. Because the
 * class is declared to implement IHeadImageHolder, any method that interface requires is among
 * these accessors.
 */
package com.ralrovik.ums.onebox.model;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.base.IHeadImageHolder;
import com.ralrovik.ums.onebox.view.MmsMutiPicLayout;

/**
 * All kinds of view models in conversation items: different types of view
 * models have different layout files and IDs
 * 
 * 
 */
public class ConvItemViewModel implements IHeadImageHolder
{
    // Time display
    private TextView timeTxt;

    /**
     * Layout for the time row, stored apart from the timeTxt text view; each has its own setter
     * and neither is set through the other.
     */
    private LinearLayout showTimeLay;

    // Time shown in the left box
    private TextView timingTxtView;

    /**
     * Outermost layout of the item as handed to setGlobalLayout; nothing in this class links it to
     * the other views it may contain.
     */
    private LinearLayout globalLayout;

    // Left user's Avatar
    private ImageView headImage;

    /**
     * Left-side service-type icon, filled only by setLeftMsgServiceTypeImg, whose parameter is
     * called headImage but is never written to the headImage field.
     */
    private ImageView leftMsgServiceTypeImg;

    // Delete check box on the left
    private CheckBox leftDelBut;

    // The item on the left is the interface for ordinary message display, including
    // IM
    private TextView leftSmsTxt;

    /**
     * Left-side dynamic text, paired with rightDynamicText; both sides are set through separate
     * setters.
     */
    private TextView leftDynamicText;

    /**
     * The left message container is a LinearLayout while its right counterpart rightMsgLayout is a
     * RelativeLayout, so code that casts layout params or calls type-specific methods must handle
     * the two sides differently.
     */
    private LinearLayout leftMsgLayout;

    // The item on the left is the interface for displaying vcard messages
    private LinearLayout leftVcardLayout;

    /**
     * Text view for the vCard name shown inside leftVcardLayout.
     */
    private TextView leftVcardNameTxtView;

    /**
     * Image view for the vCard shown inside leftVcardLayout.
     */
    private ImageView leftVcardImg;

    /**
     * Container for attachments on the left side.
     */
    private LinearLayout leftAttachmentLayout;

    /**
     * Multi-picture layout for the left side, typed as MmsMutiPicLayout rather than a plain
     * Android layout.
     */
    private MmsMutiPicLayout leftMutiLayout;

    // Content displayed on the left
    private TextView leftContextTxt;

    /**
     * Right message container; a RelativeLayout, unlike the LinearLayout used on the left.
     */
    private RelativeLayout rightMsgLayout;

    // The user's Avatar
    private ImageView rightHeadImage;

    /**
     * Right-side service-type icon; setRightMsgServiceTypeImg also names its parameter headImage,
     * yet it writes only this field.
     */
    private ImageView rightMsgServiceTypeImg;

    // Delete check box on the right
    private CheckBox rightDelBut;

    /**
     * Right-side vCard container, mirroring leftVcardLayout.
     */
    private LinearLayout rightVcardLayout;

    /**
     * Text view for the vCard name on the right.
     */
    private TextView rightVcardNameTxtView;

    /**
     * Image view for the vCard on the right.
     */
    private ImageView rightVcardImg;

    /**
     * Container for attachments on the right side.
     */
    private LinearLayout rightAttachmentLayout;

    /**
     * Multi-picture layout for the right side, same type as leftMutiLayout.
     */
    private MmsMutiPicLayout rightMutiLayout;

    // Content displayed on the right
    private TextView rightContextTxt;

    /**
     * Right-side dynamic text, paired with leftDynamicText.
     */
    private TextView rightDynamicText;

    /**
     * Send progress bar; it has no left-side counterpart, so only the right side carries
     * send-state views here.
     */
    private ProgressBar sendStatusBar;

    /**
     * Send status icon, kept apart from sendStatusBar; each has its own setter and either may be
     * set without the other.
     */
    private ImageView sendStatusImg;

    // Animation interface bottom line
    private ImageView bottomLineImageView;

    /**
     * Image view for the time line, separate from bottomLineImageView.
     */
    private ImageView timeLineImageView;

    public ImageView getLeftMsgServiceTypeImg()
    {
        return leftMsgServiceTypeImg;
    }

    public TextView getLeftDynamicText()
    {
        return leftDynamicText;
    }

    public void setLeftDynamicText(TextView leftDynamicText)
    {
        this.leftDynamicText = leftDynamicText;
    }

    public TextView getRightDynamicText()
    {
        return rightDynamicText;
    }

    public void setRightDynamicText(TextView rightDynamicText)
    {
        this.rightDynamicText = rightDynamicText;
    }

    /**
     * Stores the argument only in leftMsgServiceTypeImg; getHeadImage keeps returning whatever
     * setHeadImage last stored.
     */
    public void setLeftMsgServiceTypeImg(ImageView headImage)
    {
        this.leftMsgServiceTypeImg = headImage;
    }

    public ImageView getRightMsgServiceTypeImg()
    {
        return rightMsgServiceTypeImg;
    }

    /**
     * Stores the argument only in rightMsgServiceTypeImg; the head image fields are left
     * unchanged.
     */
    public void setRightMsgServiceTypeImg(ImageView headImage)
    {
        this.rightMsgServiceTypeImg = headImage;
    }

    public LinearLayout getGlobalLayout()
    {
        return globalLayout;
    }

    public void setGlobalLayout(LinearLayout globalLayout)
    {
        this.globalLayout = globalLayout;
    }

    public TextView getTimeTxt()
    {
        return timeTxt;
    }

    public void setTimeTxt(TextView timeTxt)
    {
        this.timeTxt = timeTxt;
    }

    /**
     * Returns the LinearLayout-typed left container, while getRightMsgLayout returns a
     * RelativeLayout.
     */
    public LinearLayout getLeftMsgLayout()
    {
        return leftMsgLayout;
    }

    public void setLeftMsgLayout(LinearLayout leftMsgLayout)
    {
        this.leftMsgLayout = leftMsgLayout;
    }

    public ImageView getHeadImage()
    {
        return headImage;
    }

    /**
     * Sets the left head image; the right one is held separately in rightHeadImage and set through
     * setRightHeadImage.
     */
    public void setHeadImage(ImageView headImage)
    {
        this.headImage = headImage;
    }

    public CheckBox getLeftDelBut()
    {
        return leftDelBut;
    }

    public void setLeftDelBut(CheckBox checkBox)
    {
        this.leftDelBut = checkBox;
    }

    public TextView getLeftContextTxt()
    {
        return leftContextTxt;
    }

    public void setLeftContextTxt(TextView leftContextTxt)
    {
        this.leftContextTxt = leftContextTxt;
    }

    public LinearLayout getLeftVcardLayout()
    {
        return leftVcardLayout;
    }

    public void setLeftVcardLayout(LinearLayout leftVcardLay)
    {
        this.leftVcardLayout = leftVcardLay;
    }

    public TextView getLeftVcardNameTxt()
    {
        return leftVcardNameTxtView;
    }

    public void setLeftVcardNameTxt(TextView leftNameTxt)
    {
        this.leftVcardNameTxtView = leftNameTxt;
    }

    public TextView getLeftSmsTxt()
    {
        return leftSmsTxt;
    }

    public void setLeftSmsTxt(TextView leftTxt)
    {
        this.leftSmsTxt = leftTxt;
    }

    public ImageView getLeftVcardImg()
    {
        return leftVcardImg;
    }

    public void setLeftVcardImg(ImageView leftImg)
    {
        this.leftVcardImg = leftImg;
    }

    public LinearLayout getLeftAttachmentLayout()
    {
        return leftAttachmentLayout;
    }

    public void setLeftAttachmentLayout(LinearLayout leftAttachmentLayout)
    {
        this.leftAttachmentLayout = leftAttachmentLayout;
    }

    /**
     * Returns a RelativeLayout, so callers cannot treat it the same way as the result of
     * getLeftMsgLayout.
     */
    public RelativeLayout getRightMsgLayout()
    {
        return rightMsgLayout;
    }

    public void setRightMsgLayout(RelativeLayout rightMsgLayout)
    {
        this.rightMsgLayout = rightMsgLayout;
    }

    public CheckBox getRightDelBut()
    {
        return rightDelBut;
    }

    public void setRightDelBut(CheckBox rightDelBut)
    {
        this.rightDelBut = rightDelBut;
    }

    public TextView getRightContextTxt()
    {
        return rightContextTxt;
    }

    public void setRightContextTxt(TextView rightContextTxt)
    {
        this.rightContextTxt = rightContextTxt;
    }

    public LinearLayout getRightVcardLayout()
    {
        return rightVcardLayout;
    }

    public void setRightVcardLayout(LinearLayout rightVcardLay)
    {
        this.rightVcardLayout = rightVcardLay;
    }

    public TextView getRightVcardNameTxt()
    {
        return rightVcardNameTxtView;
    }

    public void setRightVcardNameTxt(TextView rightNameTxt)
    {
        this.rightVcardNameTxtView = rightNameTxt;
    }

    public ImageView getRightVcardImg()
    {
        return rightVcardImg;
    }

    public void setRightVcardImg(ImageView rightImg)
    {
        this.rightVcardImg = rightImg;
    }

    public LinearLayout getRightAttachmentLayout()
    {
        return rightAttachmentLayout;
    }

    public void setRightAttachmentLayout(LinearLayout rightAttachmentLayout)
    {
        this.rightAttachmentLayout = rightAttachmentLayout;
    }

    /**
     * Returns null until setSendStatusBar has been called; there is no left-side equivalent to
     * fall back to.
     */
    public ProgressBar getSendStatusBar()
    {
        return sendStatusBar;
    }

    public void setSendStatusBar(ProgressBar sendStatusBar)
    {
        this.sendStatusBar = sendStatusBar;
    }

    public ImageView getSendStatusImg()
    {
        return sendStatusImg;
    }

    public void setSendStatusImg(ImageView sendStatusImg)
    {
        this.sendStatusImg = sendStatusImg;
    }

    public TextView getTimingTxtView()
    {
        return timingTxtView;
    }

    public void setTimingTxtView(TextView timingTxtView)
    {
        this.timingTxtView = timingTxtView;
    }

    public LinearLayout getShowTimeLay()
    {
        return showTimeLay;
    }

    public void setShowTimeLay(LinearLayout showTimeLay)
    {
        this.showTimeLay = showTimeLay;
    }

    public ImageView getRightHeadImage()
    {
        return rightHeadImage;
    }

    public void setRightHeadImage(ImageView rightHeadImage)
    {
        this.rightHeadImage = rightHeadImage;
    }

    public ImageView getTimeLineImageView()
    {
        return timeLineImageView;
    }

    public void setTimeLineImageView(ImageView timeLineImageView)
    {
        this.timeLineImageView = timeLineImageView;
    }

    public ImageView getBottomLineImageView()
    {
        return bottomLineImageView;
    }

    public void setBottomLineImageView(ImageView bottomLineImageView)
    {
        this.bottomLineImageView = bottomLineImageView;
    }

    /**
     * Returns the left multi-picture layout, or null if setLeftMutiLayout was never called.
     */
    public MmsMutiPicLayout getLeftMutiLayout()
    {
        return leftMutiLayout;
    }

    public void setLeftMutiLayout(MmsMutiPicLayout leftMutiLayout)
    {
        this.leftMutiLayout = leftMutiLayout;
    }

    public MmsMutiPicLayout getRightMutiLayout()
    {
        return rightMutiLayout;
    }

    public void setRightMutiLayout(MmsMutiPicLayout rightMutiLayout)
    {
        this.rightMutiLayout = rightMutiLayout;
    }
}
