/*
 * Shows a licence-plate recognition result passed in through intent extras: a JSON reply whose
 * words_result object gives the plate color and number, and a Base64 image that becomes the plate
 * view's background. onCreate must run initViews before showPlateResult, because showPlateResult
 * writes into the views that initViews looks up.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.tools.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PlateResultActivity extends Activity implements View.OnClickListener{
    private String plateResultJson = "";
    private String plateImageBase64 = "";
    private Bitmap plateBitmap = null;
    private ImageView plateImage = null;
    private TextView colorText = null;
    private TextView numberText = null;
    private View resultView = null;

    /**
     * Shows nothing when there are no extras. A reply without words_result puts its error_msg, or
     * an empty string, in the color line, and unparsable JSON shows a retake message there. The
     * image step runs in every case, and it is skipped when its extra is missing or empty or when
     * decoding gives null.
     */
    private void showPlateResult(){
        if(null == getIntent() || null == getIntent().getExtras()){
            return;
        }
        plateResultJson = getIntent().getExtras().getString("PREFERENCES_GLOBAL_PLATE_RECOGN", "");
        Log.i("PlateResultActivity", "mPlateResult is " + plateResultJson);
        try{
            JSONObject resultJson = new JSONObject(plateResultJson);
            JSONObject wordsResultJson = resultJson.optJSONObject("words_result");
            if(null != wordsResultJson){
                String color = wordsResultJson.optString("color", "");
                String number = wordsResultJson.optString("number", "");
                // Only the words_result branch fills the number line; the other two leave it as
                // the layout set it.
                colorText.setText("车牌颜色：" + color);
                numberText.setText("车牌号码：" + number);
            }else{
                String errorInfo = resultJson.optString("error_msg", "");
                colorText.setText(errorInfo);
            }
        }catch (JSONException e){
            e.printStackTrace();
            colorText.setText("无法识别，请重新拍照");
        }

        plateImageBase64 = getIntent().getExtras().getString("PREFERENCES_GLOBAL_PLATE_IMAGE", "");
        Log.i("PlateResultActivity", "mPlateImageBase64Str is " + plateImageBase64);
        if(!TextUtils.isEmpty(plateImageBase64)){
            plateBitmap = AdConfig.base64ToBitmap(plateImageBase64);
            if(null != plateBitmap){
                // The decoded bitmap is set as the view's background, not as its image source.
                plateImage.setBackground(new BitmapDrawable(plateBitmap));
            }
        }
    }

    private void initViews(){
        plateImage = (ImageView)findViewById(R.id.plate_img);
        colorText = (TextView)findViewById(R.id.plate_color);
        numberText = (TextView)findViewById(R.id.plate_number);
        resultView = LayoutInflater.from(this).inflate(R.layout.activity_plate_result, null, false);
    }

    @Override
    public void onClick(View view) {
        int buttonId = view.getId();
        switch (buttonId){
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plate_result);
        initViews();
        showPlateResult();
    }
}
