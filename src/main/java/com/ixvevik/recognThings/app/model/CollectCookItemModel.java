/*
 * Holds one saved recipe: its name, image link and collection time, with the time kept as text.
 * cook_image_url has no initializer, so getCook_image_url returns null until it is set, while the
 * other two fields start as empty strings.
 */
package com.ixvevik.recognThings.app.model;

/*
收藏菜谱
 */
public class CollectCookItemModel {
    /*菜谱名称*/
    private String cook_name = "";
    /*菜谱图片链接*/
    private String cook_image_url;
    /*收藏时间*/
    private String collect_time = "";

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

    public String getCollect_time() {
        return collect_time;
    }

    public void setCollect_time(String collect_time) {
        this.collect_time = collect_time;
    }
}
