/*
 * Describes one row of the contact merge screens. The first constructor fills groupId,
 * displayName, parentId and selectType; the second fills contactId, headImageInfo, displayName and
 * phoneList. Line type and hand-merge state start at NORMAL and CAN_MERGE and change only through
 * setters. The detail fields phoneType, method, addMethod, orgMethod and snsType are set by
 * neither constructor and stay null until assigned.
 */
package com.ralrovik.ums.contact.model;

import com.ralrovik.ums.contact.ui.MergeDetailActivity;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联系人合并的数据构造模型类
 */
public class MergeContactBean implements Serializable {

    public enum MergeLineType {
        UP_LINE, DOWN_LINE, NORMAL
    }

    public enum HandMergeState {
        CAN_MERGE, CAN_NOT_MERGE, MERGED
    }

    /**
     * Field initializers run before either constructor body, so every new bean starts with NORMAL
     * and CAN_MERGE whichever constructor is used.
     */
    private MergeLineType type = MergeLineType.NORMAL;
    private HandMergeState mergeType = HandMergeState.CAN_MERGE;
    private String displayName;// 联系人名字
    private String contactId;// 联系人id
    /**
     * groupId and parentId are ints, so a bean built with the second constructor reads 0 for both.
     * That 0 looks the same as a real id of 0.
     */
    private int groupId;// 合并类型
    private int parentId;// 原合并组id
    /**
     * Neither constructor sets groupSize, so it reads 0 until setGroupSize is called.
     */
    private int groupSize;// 原合并组中联系人的数量
    /**
     * Typed as ArrayList rather than List, so callers must pass an ArrayList. The reference is
     * kept without copying.
     */
    private ArrayList<ContactBean.ContactMethod> phoneList;// 所有号码
    private MergeDetailActivity.SelectType selectType;
    /**
     * False by default and changed only through setLightType.
     */
    private boolean lightType;
    private HeadImageInfo headImageInfo;
    // 合并详情时额外的参数
    private DetailMergeBean.PhoneType phoneType;
    /**
     * Each of these three holds a single item of the matching ContactBean type: a contact method,
     * an address or an organization entry.
     */
    private ContactBean.ContactMethod method;
    private ContactBean.AddressData addMethod;
    private ContactBean.OrganizationData orgMethod;
    /**
     * A free-form string that stays null until setSnsType is called.
     */
    private String snsType;

    public int getGroupSize() {
        return groupSize;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public MergeDetailActivity.SelectType getSelectType() {
        return selectType;
    }

    public void setSelectType(MergeDetailActivity.SelectType selectType) {
        this.selectType = selectType;
    }

    public boolean getLightType() {
        return lightType;
    }

    public void setLightType(boolean light) {
        this.lightType = light;
    }

    /**
     * Returns the three-state HandMergeState enum rather than a boolean; setMerged is the matching
     * setter.
     */
    public HandMergeState isMerged() {
        return mergeType;
    }

    public void setMerged(HandMergeState isMerged) {
        this.mergeType = isMerged;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public HeadImageInfo getHeadImageInfo() {
        return headImageInfo;
    }

    public void setHeadImageInfo(HeadImageInfo headImageInfo) {
        this.headImageInfo = headImageInfo;
    }

    /**
     * 构造方法
     *
     * @param groupId     合并类型
     * @param displayName 联系人名字
     */
    public MergeContactBean(int groupId, String displayName, int parentId,
                            MergeDetailActivity.SelectType selectType) {
        // Leaves contactId, headImageInfo and phoneList null and groupSize at 0.
        this.groupId = groupId;
        this.displayName = displayName;
        this.parentId = parentId;
        this.selectType = selectType;
    }

    /**
     * 构造方法
     *
     * @param contactId     联系人id
     * @param headImageInfo 联系人头像信息
     * @param displayName   联系人名字
     * @param phoneList     所有号码
     */
    public MergeContactBean(String contactId, HeadImageInfo headImageInfo,
                            String displayName, ArrayList<ContactBean.ContactMethod> phoneList) {
        // Leaves groupId and parentId at 0 and selectType null, so code that reads them for such a
        // bean sees these defaults.
        this.contactId = contactId;
        this.headImageInfo = headImageInfo;
        this.displayName = displayName;
        this.phoneList = phoneList;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param displayName the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the phoneList
     */
    public ArrayList<ContactBean.ContactMethod> getPhoneList() {
        return phoneList;
    }

    /**
     * @param phoneList the phoneList to set
     */
    public void setPhoneList(ArrayList<ContactBean.ContactMethod> phoneList) {
        this.phoneList = phoneList;
    }

    /**
     * @return the groupId
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public MergeLineType getType() {
        return type;
    }

    public void setType(MergeLineType type) {
        this.type = type;
    }

    /**
     * @return the phoneType
     */
    public DetailMergeBean.PhoneType getPhoneType() {
        return phoneType;
    }

    /**
     * @param phoneType the phoneType to set
     */
    public void setPhoneType(DetailMergeBean.PhoneType phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * @return the method
     */
    public ContactBean.ContactMethod getMethod() {
        return method;
    }

    /**
     * @param method the method to set
     */
    public void setMethod(ContactBean.ContactMethod method) {
        this.method = method;
    }

    /**
     * @return the addMethod
     */
    public ContactBean.AddressData getAddMethod() {
        return addMethod;
    }

    /**
     * @param addMethod the addMethod to set
     */
    public void setAddMethod(ContactBean.AddressData addMethod) {
        this.addMethod = addMethod;
    }

    /**
     * @return the orgMethod
     */
    public ContactBean.OrganizationData getOrgMethod() {
        return orgMethod;
    }

    /**
     * @param orgMethod the orgMethod to set
     */
    public void setOrgMethod(ContactBean.OrganizationData orgMethod) {
        this.orgMethod = orgMethod;
    }

    public String getSnsType() {
        return snsType;
    }

    public void setSnsType(String snsType) {
        this.snsType = snsType;
    }
}
