/*
 * Record of a recipe saved by a user, kept as a BmobObject. It holds who saved it (name and avatar
 * url) and which recipe (name and image url). Only the recipe fields have getters; the user fields
 * are set before saving and cannot be read back through this class.
 */
package com.ixvevik.recognThings.app.model;

import cn.bmob.v3.BmobObject;

/*
收藏菜谱记录
 */
public class CollectCook extends BmobObject {
    /*用户名称*/
    private String user_name;
    /*头像url*/
    private String head_image_url;
    /*菜谱名称*/
    private String cook_name;
    /*菜谱图片链接*/
    private String cook_image_url;

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }

    public String getCook_name() {
        return cook_name;
    }

    public void setCook_name(String cook_name) {
        this.cook_name = cook_name;
    }

    public String getCook_image_url() {
        return cook_image_url;
    }

    public void setCook_image_url(String cook_image_url) {
        this.cook_image_url = cook_image_url;
    }
}
