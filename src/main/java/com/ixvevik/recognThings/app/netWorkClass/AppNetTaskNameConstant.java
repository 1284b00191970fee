package com.ixvevik.recognThings.app.netWorkClass;

/**
 * 应用网络访问任务名称常量
 */
public class AppNetTaskNameConstant {

    /*获取垃圾分类结果*/
    public static final String NETWORK_TASK_GET_RUBBISH_RESULT = "classify.do";
}
