/*
 * Record of a topic saved by a user, kept as a BmobObject. It holds the user's name plus the
 * topic's type and content; the user name can be set but has no getter here.
 */
package com.ixvevik.recognThings.app.model;

import cn.bmob.v3.BmobObject;

/*
收藏话题记录
 */
public class CollectTopic extends BmobObject {
    /*用户名称*/
    private String user_name;
    /*话题类型*/
    private String data_type;
    /*话题内容*/
    private String content;

    public void setUser_name(String user_name) {
        this.user_name = user_name;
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
}
