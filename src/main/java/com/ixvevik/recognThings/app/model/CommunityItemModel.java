/*
 * Holds one post in the community feed: who posted it (name and avatar link), what was recognized
 * (name, score, description, encyclopedia link, calorie text and result type), its picture as both
 * image_url and native_image_url, the release time and a detail id. An item can instead stand for
 * an advertisement slot, which isAdView flags. Values that look numeric, such as the score and the
 * calorie, are stored as strings.
 */
package com.ixvevik.recognThings.app.model;

/*
社区项
 */
public class CommunityItemModel {
    /*用户名称*/
    private String user_name = "";
    /*头像url*/
    private String head_image_url;
    /*详情ID*/
    private String detail_id = "";
    /*图片url*/
    private String image_url = "";
    /*名称*/
    private String name = "";
    /*分数*/
    private String similar_score = "";
    /*描述*/
    private String description ="";
    /*百科链接*/
    private String baike_url = "";
    /*卡路里*/
    private String calorie = "";
    /*发表时间*/
    private String release_time = "";
    /*本地照片Url*/
    private String native_image_url = "";
    /*识别结果类型*/
    private int resultType;

    /*是否广告view*/
    private boolean isAdView = false;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSimilar_score() {
        return similar_score;
    }

    public void setSimilar_score(String similar_score) {
        this.similar_score = similar_score;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBaike_url() {
        return baike_url;
    }

    public void setBaike_url(String baike_url) {
        this.baike_url = baike_url;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getRelease_time() {
        return release_time;
    }

    public void setRelease_time(String release_time) {
        this.release_time = release_time;
    }

    public String getNative_image_url() {
        return native_image_url;
    }

    public void setNative_image_url(String native_image_url) {
        this.native_image_url = native_image_url;
    }

    public String getDetail_id() {
        return detail_id;
    }

    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }

    /**
     * The accessor pair follows JavaBean naming for a boolean, so it is isAdView and setAdView.
     * The flag defaults to false, which makes every item a normal post unless it is set.
     */
    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    /**
     * head_image_url has no initializer, so this returns null until it is set, unlike the string
     * fields that start empty.
     */
    public String getHead_image_url() {
        return head_image_url;
    }

    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }

    /**
     * resultType is a primitive int, so an item that was never given a type reads 0.
     */
    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }
}
