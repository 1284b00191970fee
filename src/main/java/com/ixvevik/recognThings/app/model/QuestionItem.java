package com.ixvevik.recognThings.app.model;

/*
问题项
 */
public class QuestionItem {
    /*是否选中*/
    private boolean checked = false;
    /*问题ID*/
    private String objectId = "";
    /*提问者名称*/
    private String userName = "";
    /*头像url*/
    private String headImageUrl = "";
    /*问题图片url*/
    private String nativeImageUrl = "";
    /*发表时间*/
    private String createdAt = "";
    /*问题标题*/
    private String title = "";

    /**
     * A checked item does not open its detail page.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * The list row reads the asker's name as its nickname, the head image as its avatar, the
     * question image as its image, the creation time as its time and the title as its content.
     */
    public String getNickname() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getImageUrl() {
        return nativeImageUrl;
    }

    public void setNativeImageUrl(String nativeImageUrl) {
        this.nativeImageUrl = nativeImageUrl;
    }

    public String getTime() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getContent() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
