/*
 * One step of a recipe: its text and the url of its image. Both start as empty strings rather than
 * null.
 */
package com.ixvevik.recognThings.app.model;

/*
菜谱步骤
 */
public class CookItemModel {
    /*步骤内容*/
    private String content = "";
    /*步骤图片url*/
    private String image = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
