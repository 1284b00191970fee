/*
 * Turns a tap on a recognition button into a result screen. onClick maps the button to a kind
 * number. pickPhoto checks the free allowance and opens a content picker with that number as the
 * request code. onActivityResult copies the picked content to a cache file, and recognize posts
 * message 1000, runs buildResultIntent on a new thread and posts 1001 with the intent it built.
 * RecognHandler runs on the main thread and alone shows the loading dialog or starts the screen,
 * so the worker thread never touches views.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.netWorkClass.AuthService;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.tools.Base64Util;
import com.ixvevik.recognThings.app.tools.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Tab 1 of MainTabActivity: one button per kind of recognition. A tap picks a photo, the photo is
 * sent to the Baidu call for that kind on a worker thread, and the answer opens the screen that
 * shows it.
 */
public class ImageRecognitionActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ImageRecognition";

    // 1-5 and 7 are the result types RecognResultActivity reads; 6 is the landmark type
    // RecognBuildingActivity reads. Each kind is also the request code of its photo pick.
    private static final int TYPE_DISH = 1;
    private static final int TYPE_ANIMAL = 2;
    private static final int TYPE_PLANT = 3;
    private static final int TYPE_FLOWER = 4;
    private static final int TYPE_INGREDIENT = 5;
    private static final int TYPE_LANDMARK = 6;
    private static final int TYPE_CAR = 7;
    /**
     * 8 to 11 each open a screen of their own, chosen in buildResultIntent; 8 to 10 still send
     * their number as the type extra, and 11 sends none.
     */
    private static final int TYPE_GENERAL = 8;
    private static final int TYPE_CURRENCY = 9;
    private static final int TYPE_REDWINE = 10;
    private static final int TYPE_PLATE = 11;

    /**
     * It is shown only through message 1000 and dismissed through message 1001 or onDestroy.
     */
    private Dialog loadingDialog = null;
    /**
     * It is created in initViews on the main thread, so its messages run there; it must exist
     * before any pick returns, because recognize posts to it.
     */
    private RecognHandler handler = null;
    // The exit pop-up that Back opens when ads are on
    private PopupWindow popupWindow = null;
    // Milliseconds of the last Back press that showed the exit hint
    private long lastBackPressTime = 0;

    // arg1 1000 shows the waiting dialog; 1001 hides it and opens the result in msg.obj, or
    // toasts when there is none
    private class RecognHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Dispatch goes by arg1, not by what; both messages leave what at 0.
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    // Showing is skipped while the activity finishes, so no dialog is attached to
                    // a closing window.
                    if (!isFinishing() && loadingDialog != null) {
                        loadingDialog.show();
                    }
                    break;
                case 1001:
                    // The dismiss comes before the finishing check, so the dialog closes even when
                    // the result is dropped.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (isFinishing()) {
                        break;
                    }
                    // buildResultIntent returns null when the recognition call gave no JSON, or
                    // when the kind matched no case.
                    if (msg.obj != null) {
                        startActivity((Intent) msg.obj);
                    } else {
                        Toast.makeText(ImageRecognitionActivity.this, "识别失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_recognition);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_recogn_dish).setOnClickListener(this);
        findViewById(R.id.btn_recogn_animal).setOnClickListener(this);
        findViewById(R.id.btn_recogn_plant).setOnClickListener(this);
        findViewById(R.id.btn_recogn_flower).setOnClickListener(this);
        findViewById(R.id.btn_recogn_ingredient).setOnClickListener(this);
        findViewById(R.id.btn_recogn_car).setOnClickListener(this);
        findViewById(R.id.btn_recogn_general).setOnClickListener(this);
        findViewById(R.id.btn_recogn_landmark).setOnClickListener(this);
        findViewById(R.id.btn_recogn_currency).setOnClickListener(this);
        findViewById(R.id.btn_recogn_redwine).setOnClickListener(this);
        findViewById(R.id.btn_recogn_plate).setOnClickListener(this);
        loadingDialog = Progress.createDialog(this, getString(R.string.tips_recognition_waiting));
        handler = new RecognHandler();

        // The exit pop-up is built once and fills the window. Its two buttons share onClick with
        // the recognition buttons.
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_view, null, false);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popView.findViewById(R.id.pop_close).setOnClickListener(this);
        popView.findViewById(R.id.popup_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recogn_dish:
                pickPhoto(TYPE_DISH);
                break;
            case R.id.btn_recogn_animal:
                pickPhoto(TYPE_ANIMAL);
                break;
            case R.id.btn_recogn_plant:
                pickPhoto(TYPE_PLANT);
                break;
            case R.id.btn_recogn_flower:
                pickPhoto(TYPE_FLOWER);
                break;
            case R.id.btn_recogn_ingredient:
                pickPhoto(TYPE_INGREDIENT);
                break;
            case R.id.btn_recogn_car:
                pickPhoto(TYPE_CAR);
                break;
            case R.id.btn_recogn_general:
                pickPhoto(TYPE_GENERAL);
                break;
            case R.id.btn_recogn_landmark:
                pickPhoto(TYPE_LANDMARK);
                break;
            case R.id.btn_recogn_currency:
                pickPhoto(TYPE_CURRENCY);
                break;
            case R.id.btn_recogn_redwine:
                pickPhoto(TYPE_REDWINE);
                break;
            case R.id.btn_recogn_plate:
                pickPhoto(TYPE_PLATE);
                break;
            // The close button only hides the pop-up; the exit button also finishes this activity.
            case R.id.pop_close:
                popupWindow.dismiss();
                break;
            case R.id.popup_exit:
                popupWindow.dismiss();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The result screens lower the free count of non-members; once it is used up they are sent to
     * the membership screen instead of the picker, after logging in as the other routes there do.
     */
    private void pickPhoto(int type) {
        // Members skip the check entirely. A non-member is stopped only at a count of 0 or less,
        // so a count of 1 still opens the picker.
        if (!UserSession.isMember(this) && UserSession.getFreeCount(this) <= 0) {
            // An empty stored user name is taken to mean that no one is logged in.
            if (TextUtils.isEmpty(UserSession.getUserName(this))) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                Toast.makeText(this, "免费识别次数已用完，开通会员后可继续使用", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, MemberTreatmentActivity.class));
            }
            return;
        }
        // The kind travels as the request code, so onActivityResult knows which call to make for
        // the returned URI.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, missing data or a missing URI all return here silently, with no toast.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The copy happens here, before recognize, so the worker thread only ever receives a file
        // path.
        String imagePath = copyToCache(data.getData());
        if (imagePath == null) {
            Toast.makeText(this, "无法读取所选图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // requestCode equals one of the TYPE constants, because pickPhoto is the only caller of
        // startActivityForResult in this class.
        recognize(requestCode, imagePath);
    }

    /**
     * Copies the picked content into a file of its own in the cache dir, since the recognition
     * calls and the result screens read a file path. Returns null when it cannot be read.
     */
    private String copyToCache(Uri uri) {
        // The millisecond timestamp gives each pick its own name, such as recogn_123456789.jpg.
        // The .jpg suffix is fixed whatever format was picked.
        File file = new File(getCacheDir(), "recogn_" + System.currentTimeMillis() + ".jpg");
        try {
            // openInputStream may return null or throw for a URI the app cannot read; either way
            // the method returns null.
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            byte[] bytes = FileUtil.readBytes(in);
            // try-with-resources closes the stream even if write throws; that IOException is
            // caught below and also gives null.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "copy failed: " + e);
            return null;
        }
    }

    private void recognize(final int type, final String imagePath) {
        // Message 1000 is queued before the thread starts, so it is always handled before 1001 on
        // the same queue.
        Message show = new Message();
        show.arg1 = 1000;
        handler.sendMessage(show);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message done = new Message();
                done.arg1 = 1001;
                // This blocks the worker thread on the network call; a null intent becomes the
                // failure toast on the main thread.
                done.obj = buildResultIntent(type, imagePath);
                handler.sendMessage(done);
            }
        }).start();
    }

    /**
     * Runs the Baidu call for the kind (blocking) and returns the intent of the screen that reads
     * its answer, or null when there is no answer.
     */
    private Intent buildResultIntent(int type, String imagePath) {
        JSONObject result = null;
        // This default serves kinds 1 to 5 and 7; the other cases replace it.
        Class<?> screen = RecognResultActivity.class;
        switch (type) {
            case TYPE_DISH:
                result = AuthService.getDetectDishResult(this, imagePath);
                break;
            case TYPE_ANIMAL:
                result = AuthService.getDetectAnimalResult(this, imagePath);
                break;
            case TYPE_PLANT:
                result = AuthService.getDetectPlantResult(this, imagePath);
                break;
            case TYPE_FLOWER:
                result = AuthService.getDetectFlowerResult(this, imagePath);
                break;
            case TYPE_INGREDIENT:
                result = AuthService.getDetectIngredientResult(this, imagePath);
                break;
            case TYPE_CAR:
                result = AuthService.getDetectCarResult(this, imagePath);
                break;
            case TYPE_GENERAL:
                result = AuthService.getDetectGeneralResult(this, imagePath);
                screen = RecognAdvancedActivity.class;
                break;
            case TYPE_LANDMARK:
                result = AuthService.getDetectBuildingResult(this, imagePath);
                screen = RecognBuildingActivity.class;
                break;
            case TYPE_CURRENCY:
                result = AuthService.getDetectCurrencyResult(this, imagePath);
                screen = RecognCurrencyActivity.class;
                break;
            case TYPE_REDWINE:
                result = AuthService.getDetectRedwineResult(this, imagePath);
                screen = RecognRedwineActivity.class;
                break;
            case TYPE_PLATE:
                result = AuthService.getDetectPlateResult(this, imagePath);
                screen = PlateResultActivity.class;
                break;
        }
        // This also covers a kind that matches no case, which leaves result null.
        if (result == null) {
            return null;
        }

        Intent intent = new Intent(this, screen);
        // Plates get the raw JSON and the photo bytes as Base64 instead of a path, and no type
        // extra.
        if (type == TYPE_PLATE) {
            intent.putExtra("PREFERENCES_GLOBAL_PLATE_RECOGN", result.toString());
            // If the file cannot be read, the intent still goes out, only without the image extra.
            try {
                intent.putExtra("PREFERENCES_GLOBAL_PLATE_IMAGE", Base64Util.encode(FileUtil.readFileByBytes(imagePath)));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return intent;
        }
        // Every other kind gets the JSON text, the cache file path under the key that
        // QuestionActivity and AdvancedSelectResultActivity also read, and the kind number.
        intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT", result.toString());
        intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE", imagePath);
        intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", type);
        return intent;
    }

    /**
     * Back, as on the other tabs: with ads on it opens the exit pop-up, otherwise two presses
     * within 2000 ms leave.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (AdConfig.isAdEnabled()) {
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the key, so the default Back handling never finishes the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing here would outlive the window. A 1001 that arrives later finds it
        // not showing and skips the dismiss.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
