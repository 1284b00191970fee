/*
 * Shows a red wine recognition result taken from the launching Intent's JSON extra, with an
 * optional banner ad. onCreate binds the name and ten detail views, then showResult fills them and
 * loads the photo, then loadAd runs if AdConfig allows. One ad out of the loaded batch is chosen
 * at random, stored in the ad field, given its listeners and rendered. A successful render places
 * the ad view in adContainer, and onDestroy destroys the stored ad.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.tools.AdManager;
import com.ixvevik.recognThings.app.tools.AdConfig;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RecognRedwineActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "RecognRedwineActivity";

	private ImageView backButton = null;
	private String imagePath = "";
	private ImageView photoView = null;
	private TextView nameView = null;
	private TextView colorClassView = null;
	private TextView subRegionView = null;
	private TextView colorView = null;
	private TextView sugarView = null;
	private TextView temperatureView = null;
	private TextView regionView = null;
	private TextView wineryView = null;
	private TextView grapeView = null;
	private TextView countryView = null;
	private TextView descriptionView = null;
	private Dialog pendingDialog = null;
	private Dialog loadingDialog = null;
	private DialogMessageHandler messageHandler = null;

	private FrameLayout adContainer;
	private TTAdNative adNative;
	/**
	 * Set only in onNativeExpressAdLoad; null means no ad was loaded, so onDestroy has nothing to
	 * release.
	 */
	private TTNativeExpressAd ad;

	// 返回
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.redwine_recogn);
		// View fields are null until initViews runs, so it must come before showResult and loadAd.
		initViews();
		showResult();
		if (AdConfig.isAdEnabled()) {
			loadAd();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pendingDialog != null) {
			pendingDialog.dismiss();
		}
		if (ad != null) {
			ad.destroy();
		}
	}

	private void showResult() {
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			// An absent extra becomes "", which the JSONObject constructor rejects with a
			// JSONException. The catch below only logs it, so the screen keeps its layout text.
			String result = getIntent().getExtras().getString("PREFERENCES_GLOBAL_COMMON_RESULT", "");
			JSONObject resultJsonObject;
			try {
				resultJsonObject = new JSONObject(result);
				JSONObject obj = resultJsonObject.optJSONObject("result");
				if (obj != null) {
					// When hasdetail is missing or 0, only the name is shown. Otherwise each of
					// the ten detail views gets its key's string, or "" when the key is absent.
					// For example, {"result":{"hasdetail":1,"wineNameCn":"W","countryCn":"C"}}
					// shows W and C and blanks the other nine.
					if (obj.optInt("hasdetail", 0) == 0) {
						// An empty or missing name falls to the retry message, so the optString
						// default on the else branch never takes effect.
						if (TextUtils.isEmpty(obj.optString("wineNameCn", ""))) {
							nameView.setText("未识别出，请重试！");
						} else {
							nameView.setText(obj.optString("wineNameCn", "未识别出，请重试！"));
						}
					} else {
						nameView.setText(obj.optString("wineNameCn", "未识别出"));
						colorClassView.setText(obj.optString("classifyByColor", ""));
						subRegionView.setText(obj.optString("subRegionCn", ""));
						colorView.setText(obj.optString("color", ""));
						sugarView.setText(obj.optString("classifyBySugar", ""));
						temperatureView.setText(obj.optString("tasteTemperature", ""));
						regionView.setText(obj.optString("regionCn", ""));
						wineryView.setText(obj.optString("wineryCn", ""));
						grapeView.setText(obj.optString("grapeCn", ""));
						countryView.setText(obj.optString("countryCn", ""));
						descriptionView.setText(obj.optString("description", ""));
					}
				} else {
					// Without a "result" object the screen is closed after a toast, but the photo
					// code after the try still runs.
					Toast.makeText(this, "抱歉未能正确识别", Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}
			// This runs after the try for every outcome of parsing, so the photo can load even
			// when the text fields stayed empty.
			imagePath = getIntent().getExtras().getString("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE", "");
			if (!TextUtils.isEmpty(imagePath)) {
				Glide.with(RecognRedwineActivity.this).load(imagePath).into(photoView);
			}
		}
	}

	private void initViews() {
		backButton = (ImageView) this.findViewById(R.id.btn_return);
		backButton.setOnClickListener(this);
		loadingDialog = Progress.createDialog(this, getString(R.string.tips_recognition_waiting));
		// Built on the main thread during onCreate, so its messages are handled on the main
		// thread.
		messageHandler = new DialogMessageHandler();

		photoView = (ImageView) this.findViewById(R.id.iv_photo);
		nameView = (TextView) this.findViewById(R.id.tv_name);
		colorClassView = (TextView) this.findViewById(R.id.tv_color_class);
		subRegionView = (TextView) this.findViewById(R.id.tv_sub_region);
		colorView = (TextView) this.findViewById(R.id.tv_color);
		sugarView = (TextView) this.findViewById(R.id.tv_sugar);
		temperatureView = (TextView) this.findViewById(R.id.tv_suitable_temperature);
		regionView = (TextView) this.findViewById(R.id.tv_region);
		wineryView = (TextView) this.findViewById(R.id.tv_winery);
		grapeView = (TextView) this.findViewById(R.id.tv_grape);
		countryView = (TextView) this.findViewById(R.id.tv_country);
		descriptionView = (TextView) this.findViewById(R.id.tv_description);

		adContainer = (FrameLayout) findViewById(R.id.main_ad_container);
		adNative = AdManager.get().createAdNative(this);
	}

	private void loadAd() {
		// Empties the container so an ad from an earlier load is not left behind while the new
		// request runs.
		adContainer.removeAllViews();
		// Requests up to three banner express ads at width 640 with deep links enabled; only one
		// is displayed.
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId("945103661")
				.setSupportDeepLink(true)
				.setAdCount(3)
				.setExpressViewAcceptedSize(640, 0)
				.setImageAcceptedSize(640, 320)
				.build();

		adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.e(TAG, "load error : " + code + ", " + message);
				adContainer.removeAllViews();
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// A null or empty list leaves ad null and the container empty, because it was
				// cleared before the request.
				if (ads == null || ads.size() == 0){
					return;
				}
				int adCount = ads.size();
				// nextInt(adCount) gives an index from 0 to adCount-1; with two ads, either 0 or
				// 1.
				int rand = new Random().nextInt(adCount);
				ad = ads.get(rand);
				// Listeners must be in place before render() triggers onRenderSuccess or
				// onRenderFail.
				setAdListeners(ad);
				ad.render();
			}
		});
	}

	private void setAdListeners(TTNativeExpressAd ad) {
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
				Log.i(TAG, "广告被点击");
			}

			@Override
			public void onAdShow(View view, int type) {
				Log.i(TAG, "广告展示");
			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
				Log.e("ExpressView", "render fail ");
			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				Log.i("ExpressView", "render suc ");
				Log.i("RecognRedwineActivity", "渲染成功");
				// Removes any earlier view before adding, so the container shows exactly one ad.
				adContainer.removeAllViews();
				adContainer.addView(view);
			}
		});
		// The dislike callback is bound for every ad type, before the download-type check below.
		bindDislikeCallback(ad, false);
		// Ads that are not download-type return here without a download listener.
		if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
			return;
		}
		ad.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {
				Log.i(TAG, "点击开始下载");
			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
				Log.i(TAG, "下载暂停，点击继续");
			}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
				Log.i(TAG, "下载失败，点击重新下载");
			}

			@Override
			public void onInstalled(String fileName, String appName) {
				Log.i(TAG, "安装完成，点击图片打开");
			}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {
				Log.i(TAG, "点击安装");
			}
		});
	}

	private void bindDislikeCallback(TTNativeExpressAd ad, boolean customStyle) {
		ad.setDislikeCallback(RecognRedwineActivity.this, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onShow() {
			}

			@Override
			public void onSelected(int position, String value, boolean enforce) {
				// Whichever dislike option is selected, the ad view is removed from the container.
				adContainer.removeAllViews();
			}

			@Override
			public void onCancel() {
				Log.i(TAG, "点击取消");
			}
		});
	}

	// arg1 1000 shows the waiting dialog, 1001 hides it
	private class DialogMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Dispatch is on arg1; any value other than 1000 or 1001 does nothing.
			switch (msg.arg1) {
			case 1000:
				// Skips show() while the activity is finishing, so the dialog is not attached to a
				// closing window.
				if (!isFinishing() && loadingDialog != null) {
					loadingDialog.show();
				}
				break;
			case 1001:
				// The isShowing check makes a repeated 1001 message a no-op.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			}
		}
	}
}
