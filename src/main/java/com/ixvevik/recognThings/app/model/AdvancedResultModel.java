/*
 * Holds one candidate from an advanced recognition result: its name, score, parent category name,
 * description, encyclopedia and image links, and whether the user has selected it. Every string
 * starts as an empty string and checked starts as false, so an object that was never filled yields
 * "" rather than null from its getters until a setter stores null.
 */
package com.ixvevik.recognThings.app.model;

/*
高级识别结果
 */
public class AdvancedResultModel {
    /*主体名称*/
    private String keyword = "";
    /*分数*/
    private String similar_score = "";
    /*上一级别主体名称*/
    private String root = "";
    /*描述*/
    private String similar_description = "";
    /*百科链接*/
    private String similar_baike_url = "";
    /*图片链接*/
    private String similar_image_url = "";
    /*是否选中*/
    private boolean checked = false;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The score is kept as text, for example "0.85", so a caller must parse it before comparing or
     * sorting candidates.
     */
    public String getSimilar_score() {
        return similar_score;
    }

    public void setSimilar_score(String similar_score) {
        this.similar_score = similar_score;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getSimilar_description() {
        return similar_description;
    }

    public void setSimilar_description(String similar_description) {
        this.similar_description = similar_description;
    }

    public String getSimilar_baike_url() {
        return similar_baike_url;
    }

    public void setSimilar_baike_url(String similar_baike_url) {
        this.similar_baike_url = similar_baike_url;
    }

    public String getSimilar_image_url() {
        return similar_image_url;
    }

    public void setSimilar_image_url(String similar_image_url) {
        this.similar_image_url = similar_image_url;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
