/*
 * Runs one background request as an AsyncTask that yields a JSONObject, with a loading dialog from
 * Progress shown while it runs. Subclasses supply doInBackground and onSuccess. On the UI thread,
 * onPreExecute shows the dialog, and onPostExecute closes it, then sends the result to onSuccess
 * when ret_code is "000000" and to onFail otherwise. If the activity is finishing, no dialog is
 * shown and no callback runs.
 */
package com.ixvevik.recognThings.app.netWorkClass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvevik.recognThings.app.dialog.Progress;

import org.json.JSONObject;

/**
 * 自定义基础任务
 */
public abstract class BaseTask extends AsyncTask<String,Void,JSONObject> {

    private static final String TAG = "BaseTask";
    /**
     * Must be an Activity, because onPreExecute and onPostExecute cast it to one and would throw
     * ClassCastException otherwise.
     */
    protected Context mContext = null;
    private String mShowMessage = "";//显示信息
    /**
     * Null until onPreExecute shows a dialog; it stays null when the activity was already
     * finishing or creating the dialog failed, and the closing code checks for null.
     */
    private Dialog mDialog = null;

    public BaseTask(Context context) {
        this.mContext = context;
    }

    public BaseTask(Context context, String showMessage) {
        this.mContext = context;
        mShowMessage = showMessage;
    }

    /**
     * 在执行后台耗时操作之前被调用
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!((Activity) mContext).isFinishing()) {
            readyExcute();
        }
    }

    /**
     * 显示加载对话框
     */
    private void readyExcute(){
        try {
            mDialog = Progress.createDialog(mContext,mShowMessage);
            mDialog.show();
        } catch (Exception e) {
            Log.e(TAG,"onPostExecute():: " + e.getMessage());
        }
    }

    public void onCloseDialog(){
        if (mDialog != null) {
            mDialog.hide();
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG,"onPostExecute():: " + e.getMessage());
            }
        }
    }

    /**
     * 接收线程任务执行结果，将执行结果显示到UI组件.
     */
    @Override
    protected void onPostExecute(JSONObject jObject) {
        super.onPostExecute(jObject);
        // While the activity is finishing, neither onSuccess nor onFail runs; only the dialog is
        // closed.
        if (!((Activity) mContext).isFinishing()) {
            getPostExecute(jObject);
        } else {
            onCloseDialog();
        }
    }

    /**
     * onPostExecute 方法
     * @param jObject
     */
    private void getPostExecute(JSONObject jObject){
        if (mDialog != null) {
            mDialog.hide();
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG,"onPostExecute():: " + e.getMessage());
            }
        }
        if (jObject != null) {
            // A missing ret_code reads as "", which never equals the success code, so such a reply
            // goes to onFail with an empty code.
            String retcode = jObject.optString("ret_code", "");
            Log.i(TAG,"onPostExecute():: retcode is " + retcode);
            String ret_msg = jObject.optString("ret_msg", "");
            Log.i(TAG,"onPostExecute():: retmsg is " + ret_msg);
            if (retcode.equals("000000")) {
                // 成功
                onSuccess(jObject);
            } else {
                // 失败
                onFail(jObject, retcode,ret_msg);
            }
        } else {
            // 失败
            String ret_msg = "服务器异常";
            // A null result is reported with code -1000000 and a null jObject, so overrides of
            // onFail must not assume jObject is set.
            onFail(jObject, "-1000000",ret_msg);
        }
    }
    /**
     * 接口调用成功后的操作
     * @param jObject
     */
    public abstract void onSuccess(JSONObject jObject);

    /**
     * The default does nothing, so failures are silent unless a subclass overrides this.
     */
    public void onFail(JSONObject jObject,String statusCode,String statusMsg){
        /*子类按需重写*/
    }
}
