/*
 * A comment saved as a BmobObject. It holds the detail id it belongs to, the commenter's name and
 * objectId, and the text. Every field except detailId has a getter, so detailId is written for
 * saving and cannot be read back through this class.
 */
package com.ixvevik.recognThings.app.model;

import cn.bmob.v3.BmobObject;

/*
评论记录
 */
public class CommentLists extends BmobObject {
    /*详情ID*/
    private String detailId;
    /*评论用户名*/
    private String comment_username;
    /*评论者objectId*/
    private String comment_user_id;
    /*评论内容*/
    private String commentContent;

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getComment_username() {
        return comment_username;
    }

    public void setComment_username(String comment_username) {
        this.comment_username = comment_username;
    }

    public String getComment_user_id() {
        return comment_user_id;
    }

    public void setComment_user_id(String comment_user_id) {
        this.comment_user_id = comment_user_id;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }
}
