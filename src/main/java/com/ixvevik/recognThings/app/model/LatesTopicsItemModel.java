/*
 * In-memory topic entry for a list. When isAdView is set, the entry stands for an ad slot instead
 * of a topic. Text fields start as empty strings, and the like and comment counts are held as
 * strings. Only the id, type, content, time, picture url and ad flag have getters; the user, count
 * and checked fields are set here but cannot be read back through this class.
 */
package com.ixvevik.recognThings.app.model;

/*
话题项
 */
public class LatesTopicsItemModel {
    /*话题ID*/
    private String objectId = "";
    /*话题类型*/
    private String data_type = "";
    /*话题内容*/
    private String content = "";
    /*发表时间*/
    private String release_time = "";
    /*图片url*/
    private String picUrl = "";

    /*是否选中*/
    private boolean checked = false;
    /*用户名*/
    private String userName = "";
    /*点赞数*/
    private String likeCount = "";
    /*评论数*/
    private String commentCount = "";
    /*用户ID*/
    private String userId = "";
    /*用户头像*/
    private String userAvatar = "";

    /*是否广告view（而非话题），默认 false*/
    private boolean isAdView = false;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRelease_time() {
        return release_time;
    }

    public void setRelease_time(String release_time) {
        this.release_time = release_time;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public boolean isAdView() {
        return isAdView;
    }

    /**
     * A list that mixes topics and ads can check this flag to choose which row view to build for
     * each entry.
     */
    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Counts are strings, such as "12", so any arithmetic on them needs parsing first.
     */
    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }
}
