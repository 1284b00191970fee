/*
 * A recognition result published to the cloud as a BmobObject. It holds who published it (name,
 * avatar url, objectId) and what was recognised (name, description, score, calorie, image and
 * encyclopedia links). It also holds the local photo url, a release flag and a result type. The
 * fields mirror FoodResult but use underscored names and add user and photo data, so copying a
 * FoodResult into a ResultLists means mapping each field by hand.
 */
package com.ixvevik.recognThings.app.model;

import cn.bmob.v3.BmobObject;

/*
识别结果发布记录
 */
public class ResultLists extends BmobObject {
    /*是否可发布到列表（包装类型：未设置时为 null，update 不改此列）*/
    private Boolean isCanRelease;
    /*用户名称*/
    private String user_name;
    /*头像url*/
    private String head_image_url;
    /*用户objectId*/
    private String user_id;
    /*名称*/
    private String name;
    /*描述*/
    private String description;
    /*分数*/
    private String similar_score;
    /*卡路里*/
    private String calorie;
    /*图片url*/
    private String image_url;
    /*百科链接*/
    private String baike_url;
    /*本地照片Url*/
    private String native_image_url;
    /*识别结果类型（包装类型：未设置时为 null，update 不改此列）*/
    private Integer resultType;

    /**
     * Takes a primitive, so once it is called the column holds true or false; nothing in this
     * class can set it back to null.
     */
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

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSimilar_score() {
        return similar_score;
    }

    public void setSimilar_score(String similar_score) {
        this.similar_score = similar_score;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getBaike_url() {
        return baike_url;
    }

    public void setBaike_url(String baike_url) {
        this.baike_url = baike_url;
    }

    public String getNative_image_url() {
        return native_image_url;
    }

    public void setNative_image_url(String native_image_url) {
        this.native_image_url = native_image_url;
    }

    /**
     * An unset type reads as 0. A record never given setResultType returns 0, the same as one set
     * to 0, so the getter cannot tell the two apart.
     */
    public int getResultType() {
        return resultType == null ? 0 : resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }
}
