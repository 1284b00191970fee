package com.ixvevik.recognThings.app.model;

/*
话题项
 */
public class LatesTopicsItemModel {
    /*话题ID*/
    private String objectId = "";
    /*话题类型*/
    private String data_type = "";
    /*话题内容*/
    private String content = "";
    /*发表时间*/
    private String release_time = "";
    /*图片url*/
    private String picUrl = "";

    /*是否广告view（而非话题），默认 false*/
    private boolean isAdView = false;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRelease_time() {
        return release_time;
    }

    public void setRelease_time(String release_time) {
        this.release_time = release_time;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }
}
