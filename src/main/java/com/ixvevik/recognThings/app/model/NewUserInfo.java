/*
 * The app's user as a BmobUser subclass, adding a member flag and an avatar url.
 */
package com.ixvevik.recognThings.app.model;

import cn.bmob.v3.BmobUser;

/*
用户信息（_User表）
 */
public class NewUserInfo extends BmobUser {
    /*是否会员（包装类型：未设置时为 null，update 不改此列）*/
    private Boolean member;
    /*头像url*/
    private String head_image_url;

    /**
     * A null-safe read: an unset member column counts as not a member.
     */
    public boolean isMember() {
        return member != null && member;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }
}
