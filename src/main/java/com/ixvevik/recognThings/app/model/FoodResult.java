/*
 * One recognition result, used for display and passed to the detail screen. It holds the name,
 * score, calorie, image and encyclopedia links and description, all starting as empty strings,
 * plus two flags. Because it travels as a Serializable Intent extra, each field must stay
 * serializable; a field of a type that is not serializable would break passing it.
 */
package com.ixvevik.recognThings.app.model;

import java.io.Serializable;

/*
识别结果项，作为 Intent extra 传给详情页，所以可序列化
 */
public class FoodResult implements Serializable {
    /**
     * An explicit serialVersionUID, so the serialized form does not depend on the id Java would
     * otherwise compute from the class's members.
     */
    private static final long serialVersionUID = 1L;

    /*是否可发布*/
    private boolean canRelease = false;
    /*是否占位项（无分数）：点击时显示所拍照片，而不是详情页*/
    private boolean placeholder = false;
    /*名称*/
    private String name = "";
    /*分数，小数文本，如 "0.85"*/
    private String similarScore = "";
    /*卡路里*/
    private String calorie = "";
    /*图片url*/
    private String imageUrl = "";
    /*百科链接*/
    private String baikeUrl = "";
    /*描述*/
    private String description = "";

    public void setCanRelease(boolean canRelease) {
        this.canRelease = canRelease;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSimilarScore() {
        return similarScore;
    }

    /**
     * Kept as text. Parsing it as a number, for example with Double.parseDouble, throws on the
     * default empty string.
     */
    public void setSimilarScore(String similarScore) {
        this.similarScore = similarScore;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBaikeUrl() {
        return baikeUrl;
    }

    public void setBaikeUrl(String baikeUrl) {
        this.baikeUrl = baikeUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
