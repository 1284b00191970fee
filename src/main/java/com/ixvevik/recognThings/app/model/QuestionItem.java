/*
 * In-memory question entry for a list. All strings start empty rather than null, so an item that
 * is only partly filled still displays without null checks.
 */
package com.ixvevik.recognThings.app.model;

/*
问题项：列表行把提问者名称读作昵称、头像读作 avatar、问题图片读作 image、发表时间读作 time、标题读作 content
 */
public class QuestionItem {
    /*是否选中，选中的项不打开详情页*/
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
     * checked stays false until it is set, so by default every item opens its detail page when
     * tapped.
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

    /**
     * Returns the title, not a separate content field: setTitle("x") makes getContent() return
     * "x".
     */
    public String getContent() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
