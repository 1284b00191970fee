/*
 * A question saved as a BmobObject. It holds the asker's name and avatar url, the question title,
 * the url of the photo taken on the device, and a release flag. The flag is a Boolean wrapper set
 * through a primitive setter, so it stays null until setCanRelease is called, and it has no getter
 * in this class.
 */
package com.ixvevik.recognThings.app.model;

import cn.bmob.v3.BmobObject;

/*
提问记录
 */
public class QuestionLists extends BmobObject {
    /*是否可发布到列表（包装类型：未设置时为 null，update 不改此列）*/
    private Boolean isCanRelease;
    /*用户名称*/
    private String user_name;
    /*头像url*/
    private String head_image_url;
    /*问题*/
    private String title;
    /*本地照片Url*/
    private String native_image_url;

    public void setCanRelease(boolean isCanRelease) {
        this.isCanRelease = isCanRelease;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNative_image_url() {
        return native_image_url;
    }

    public void setNative_image_url(String native_image_url) {
        this.native_image_url = native_image_url;
    }
}
