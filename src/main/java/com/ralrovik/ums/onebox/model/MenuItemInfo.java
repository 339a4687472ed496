package com.ralrovik.ums.onebox.model;

/**
 * One row of a side menu. A row with a menu title is a group header; any other row is an entry
 * of type menuType, shown with emailAddr as its text. snsImg and mergeContactsImg are -1 when
 * the row has no such image.
 */
public class MenuItemInfo {
    private String menuTitle;
    private String menuType;
    private String emailAddr;
    private String emailDomain;
    private int unreadCount;
    private Integer snsImg = -1;
    private int mergeContactsImg = -1;
    private boolean hideRightArrow;

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public String getEmailDomain() {
        return emailDomain;
    }

    public void setEmailDomain(String emailDomain) {
        this.emailDomain = emailDomain;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Integer getSnsImg() {
        return snsImg;
    }

    public void setSnsImg(Integer snsImg) {
        this.snsImg = snsImg;
    }

    public int getMergeContactsImg() {
        return mergeContactsImg;
    }

    public void setMergeContactsImg(int mergeContactsImg) {
        this.mergeContactsImg = mergeContactsImg;
    }

    public boolean isHideRightArrow() {
        return hideRightArrow;
    }

    public void setHideRightArrow(boolean hideRightArrow) {
        this.hideRightArrow = hideRightArrow;
    }
}
