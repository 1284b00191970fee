/*
 * Holds one reply to a recognition result: the reply id, the replying user's name and object id,
 * the id of the result it answers, the message text and the reply time as text. reply_id,
 * image_result_id, reply_message and reply_time are public as well as behind accessors, while the
 * user name and object id can be reached only through them. Every field starts as an empty string.
 */
package com.ixvevik.recognThings.app.model;

/*
回复项数据模型
 */
public class ReplyItemModel {
    /*回复ID*/
    public String reply_id = "";
    /*回复用户名*/
    private String reply_username = "";
    /*回复者objectId*/
    private String reply_user_object_id = "";
    /*识别结果ID*/
    public String image_result_id = "";
    /*回复信息*/
    public String reply_message = "";
    /*回复时间*/
    public String reply_time = "";

    public String getReply_username() {
        return reply_username;
    }

    public void setReply_username(String reply_username) {
        this.reply_username = reply_username;
    }

    public String getReply_id() {
        return reply_id;
    }

    public void setReply_id(String reply_id) {
        this.reply_id = reply_id;
    }

    public String getImage_result_id() {
        return image_result_id;
    }

    public void setImage_result_id(String image_result_id) {
        this.image_result_id = image_result_id;
    }

    public String getReply_message() {
        return reply_message;
    }

    public void setReply_message(String reply_message) {
        this.reply_message = reply_message;
    }

    public String getReply_time() {
        return reply_time;
    }

    public void setReply_time(String reply_time) {
        this.reply_time = reply_time;
    }

    public String getReply_user_object_id() {
        return reply_user_object_id;
    }

    public void setReply_user_object_id(String reply_user_object_id) {
        this.reply_user_object_id = reply_user_object_id;
    }
}
