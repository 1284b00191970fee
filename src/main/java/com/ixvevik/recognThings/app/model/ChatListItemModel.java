/*
 * Describes one row of a conversation list. ConversationId, userHeadIVUrl and updateTime are
 * public and also have accessors, so code may change them either way, and both paths change the
 * same field.
 */
package com.ixvevik.recognThings.app.model;

public class ChatListItemModel {
    /*聊天ID*/
    public String ConversationId = "";
    /*目标用户头像URL*/
    public String userHeadIVUrl = "";
    /*未读消息数*/
    private long unRead = 0;
    /*聊天标题*/
    private String conversationTitle = "";
    /*更新时间*/
    public long updateTime = 0;

    public String getConversationId() {
        return ConversationId;
    }

    /**
     * The parameter differs from the field only in case, so no this is needed.
     */
    public void setConversationId(String conversationId) {
        ConversationId = conversationId;
    }

    public String getUserHeadIVUrl() {
        return userHeadIVUrl;
    }

    public void setUserHeadIVUrl(String userHeadIVUrl) {
        this.userHeadIVUrl = userHeadIVUrl;
    }

    public long getUnRead() {
        return unRead;
    }

    public void setUnRead(long unRead) {
        this.unRead = unRead;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
