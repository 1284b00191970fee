/*
 * In-memory comment for a list row, separate from the CommentLists cloud record. Every field
 * starts as an empty string rather than null, so a row can be shown before all setters have run.
 * The getters use display names: getNickname returns userName, and getTime returns createdAt
 * unchanged.
 */
package com.ixvevik.recognThings.app.model;

/*
评论项
 */
public class CommentItem {
    /*评论ID*/
    private String objectId = "";
    /*评论者名称，列表行作为昵称显示*/
    private String userName = "";
    /*评论者ID*/
    private String userId = "";
    /*评论内容*/
    private String content = "";
    /*评论时间，列表行原样显示*/
    private String createdAt = "";

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getNickname() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
