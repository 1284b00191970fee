/*
 * Shows one recipe looked up by the keyword passed in the launching intent, and lets a logged-in
 * user save it as a favourite. onCreate wires the views, then initData builds the list adapter and
 * calls loadRecipe. loadRecipe fetches the recipe on a worker thread and copies fields of the
 * first result into activity fields. It then posts messages that MessageHandler runs on the main
 * thread: arg1 1002 shows the progress dialog, 1004 fills the header and appends the steps, and
 * 1003 dismisses the dialog. collectCook reuses the 1002 and 1003 messages around its save call.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.adapter.CookListAdapter;
import com.ixvevik.recognThings.app.netWorkClass.AuthService;
import com.ixvevik.recognThings.app.model.CollectCook;
import com.ixvevik.recognThings.app.model.CookItemModel;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.view.PinchImageView;
import com.ixvevik.recognThings.app.view.SwipeRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CookActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshView.OnLoadMoreListener, View.OnClickListener  {

    private ImageView backButton = null;

    private TextView keywordView = null;
    /**
     * Used both as the recipe lookup name and as the saved cook name; stays empty when the intent
     * has no extras.
     */
    private String keyword = "";

    private Button collectButton = null;

    private SwipeRefreshView swipeRefreshView = null;
    private ListView listView = null;
    private View headerView;
    private CookListAdapter adapter = null;

    /**
     * Shared with the adapter and changed only inside the 1004 branch of the handler, so on the
     * main thread.
     */
    private ArrayList<CookItemModel> steps = null;

    private TextView prepareTimeView = null;
    /**
     * Like the other header strings, this is written by the worker thread before it sends 1004,
     * and read by the handler once that message arrives.
     */
    private String prepareTime = "";

    private TextView cookingTimeView = null;
    private String cookingTime = "";

    private TextView contentView = null;
    private String content = "";

    private PinchImageView picView = null;
    /**
     * Also saved by collectCook, so it is still empty if the user saves before the recipe has
     * loaded.
     */
    private String picUrl = "";

    private TextView materialView = null;
    // Empty until a material array is parsed; a recipe without one shows no ingredients.
    private StringBuilder materialText = new StringBuilder();

    /**
     * Built in initData during onCreate, so it is bound to the main looper and every message runs
     * on the UI thread.
     */
    private CookActivity.MessageHandler handler = null;

    private Dialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cook);

        // initViews must run first because initData uses keywordView and listView.
        initViews();
        initData();
    }

    @Override
    public void onRefresh() {
        // Refresh only clears the indicator; the recipe is not fetched again.
        swipeRefreshView.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed so a dialog still showing is not leaked with the destroyed window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        System.gc();
    }

    @Override
    public void onLoadMore() {
        // Load-more likewise just stops the indicator; there is no further page.
        swipeRefreshView.setLoading(false);
    }

    @Override
    public void onClick(View v) {
        // Only the collect button and the back image register this listener, in initViews.
        switch (v.getId()) {
            case R.id.activity_cook_button_collect:
                collectCook();
                break;
            case R.id.activity_cook_imageview_back:
                finish();
                break;
            default:
        }
    }

    private void initViews() {
        backButton = (ImageView) this.findViewById(R.id.activity_cook_imageview_back);
        backButton.setOnClickListener(this);

        keywordView = this.findViewById(R.id.activity_cook_textview_title);

        collectButton = this.findViewById(R.id.activity_cook_button_collect);
        collectButton.setOnClickListener(this);

        swipeRefreshView = (SwipeRefreshView) this.findViewById(R.id.activity_cook_swiperefreshview);
        swipeRefreshView.setColorSchemeResources(R.color.google_blue,
                android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        swipeRefreshView.setItemCount(20);
        swipeRefreshView.measure(0, 0);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadMoreListener(this);

        listView = this.findViewById(R.id.activity_cook_listview);
        // Inflated without a parent so it can be handed to addHeaderView.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_listview_header, null, false);

        prepareTimeView = headerView.findViewById(R.id.layout_listview_header_textview_preparetime);

        cookingTimeView = headerView.findViewById(R.id.layout_listview_header_textview_cookingtime);

        contentView = headerView.findViewById(R.id.layout_listview_header_textview_content);
        picView = headerView.findViewById(R.id.layout_listview_header_imageview);
        materialView = headerView.findViewById(R.id.layout_listview_header_textview_material);

        // Passing false makes the header unselectable. It is added before initData sets the
        // adapter, which older Android versions require. The header occupies position 0, so step
        // rows start at position 1.
        listView.addHeaderView(headerView, null, false);
    }

    private void initData() {
        // A single dialog serves both the recipe load and the favourite save.
        progressDialog = Progress.createDialog(CookActivity.this, getString(R.string.operating_tips));

        handler = new CookActivity.MessageHandler();

        steps = new ArrayList<>();

        adapter = new CookListAdapter(this, steps);

        listView.setAdapter(adapter);

        if (getIntent() != null && getIntent().getExtras() != null) {
            keyword = getIntent().getExtras().getString("PREFERENCES_GLOBAL_COOK_KEYWORD", "");
            keywordView.setText(keyword);
        }

        // Runs even when the keyword is empty; the lookup result then decides what is shown.
        loadRecipe(keyword);
    }

    private void loadRecipe(final String name) {
        // Sent before the thread starts so the dialog is queued ahead of any 1004 or 1003 message
        // from the worker.
        Message msg = new Message();
        msg.arg1 = 1002;
        handler.sendMessage(msg);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network call, kept off the main thread; a null response counts as a
                // failure.
                JSONObject response = AuthService.getCookResult(CookActivity.this, name);

                if (response != null) {
                    String msg = response.optString("msg", "");

                    // Any value other than "ok" leaves the screen blank; only the dialog is
                    // closed.
                    if (msg.equals("ok")) {
                        JSONObject result = response.optJSONObject("result");

                        if (result != null) {
                            JSONArray list = result.optJSONArray("list");

                            // Only the first matching recipe is used; the rest of the list is
                            // ignored.
                            if (list != null && list.length() > 0) {
                                prepareTime = list.optJSONObject(0).optString("preparetime", "");
                                cookingTime = list.optJSONObject(0).optString("cookingtime", "");
                                content = list.optJSONObject(0).optString("content", "");
                                picUrl = list.optJSONObject(0).optString("pic", "");

                                JSONArray material = list.optJSONObject(0).optJSONArray("material");

                                // Builds one line of ingredients. For example,
                                // [{mname:"a",amount:"1g"},{mname:"b",amount:"2"}] becomes " a:1g;
                                // b:2;".
                                if (material != null) {
                                    materialText = new StringBuilder();

                                    for (int i = 0; i < material.length(); i++) {
                                        materialText.append(" ");
                                        materialText.append(material.optJSONObject(i).optString("mname"));
                                        materialText.append(":");
                                        materialText.append(material.optJSONObject(i).optString("amount"));
                                        materialText.append(";");
                                    }

                                    Log.i("CookActivity", "mSBMaterial is "
                                            + materialText.toString());
                                }

                                JSONArray process = list.optJSONObject(0).optJSONArray("process");

                                // The 1004 message is sent only inside this branch, so a recipe
                                // without a process array never shows its header fields, even
                                // though they were parsed.
                                if (process != null) {
                                    // Collected here and added to the bound list on the main thread.
                                    ArrayList<CookItemModel> parsedSteps = new ArrayList<>();
                                    for (int i = 0; i < process.length(); i++) {
                                        CookItemModel step = new CookItemModel();
                                        step.setContent(process.optJSONObject(i).optString("pcontent"));
                                        step.setImage(process.optJSONObject(i).optString("pic"));
                                        parsedSteps.add(step);
                                    }

                                    Message message = new Message();
                                    message.arg1 = 1004;
                                    // The parsed list travels in obj, and the handler casts it
                                    // back.
                                    message.obj = parsedSteps;
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    }
                }

                // Sent on every path, success or failure, and after 1004 when that is sent, so the
                // dialog closes only once the content has been applied.
                Message message = new Message();
                message.arg1 = 1003;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void collectCook() {

        // Without a stored user name, the user is sent to LoginActivity and nothing is saved.
        if (TextUtils.isEmpty(UserSession.getUserName(this))) {
            startActivity(new Intent(this, LoginActivity.class));
            Toast.makeText(this, "请先登录或注册", Toast.LENGTH_SHORT).show();
            return;
        }


        Message msg = new Message();
        msg.arg1 = 1002;
        handler.sendMessage(msg);

        // The record pairs the user's name and head image with this recipe's keyword and picture
        // URL.
        CollectCook cook = new CollectCook();
        cook.setUser_name(UserSession.getUserName(this));
        cook.setHead_image_url(UserSession.getHeadImageUrl(this));
        cook.setCook_name(keyword);
        cook.setCook_image_url(picUrl);

        cook.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // The dialog is dismissed before the outcome is reported, whatever the result.
                Message msg = new Message();
                msg.arg1 = 1003;
                handler.sendMessage(msg);

                if (e == null) {
                    Toast.makeText(CookActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                } else if (e.getMessage().contains("duplicate")) {
                    Toast.makeText(CookActivity.this, "不能重复收藏同一道菜品", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CookActivity.this, "收藏失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Dispatches on arg1 rather than what; unknown codes are ignored.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
                case 1004:
                    prepareTimeView.setText(prepareTime);
                    cookingTimeView.setText(cookingTime);
                    contentView.setText(content);

                    // Skips Picasso when there is no URL, because Picasso rejects an empty path.
                    if (!TextUtils.isEmpty(picUrl)) {
                        Picasso.with(CookActivity.this).load(picUrl).into(picView);
                    }

                    materialView.setText(materialText.toString());

                    // Appends rather than replaces; loadRecipe runs once per activity, so the list
                    // holds a single recipe's steps.
                    steps.addAll((ArrayList<CookItemModel>) msg.obj);
                    adapter.notifyDataSetChanged();

                    break;
                case 1002:
                    // Avoids showing a dialog on an activity that is already going away.
                    if (!CookActivity.this.isFinishing() && progressDialog != null) {
                        progressDialog.show();
                    }

                    break;
                case 1003:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    break;
                default:
            }
        }
    }
}
