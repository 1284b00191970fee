/*
 * Shows one question record fetched from Bmob by the id passed in the launch intent, lists its
 * comments under it, and lets the user add a comment or delete the question. onCreate sets up the
 * views and then calls loadQuestion. Its success callback posts a message that makes
 * MessageHandler call loadComments, so comments load only after the question did, and
 * pull-to-refresh restarts the same chain. The progress dialog is opened and closed only through
 * handler messages. The question sits in a header view at the top of the comment ListView, and
 * that header also holds three ad containers. When AdConfig allows it, a banner, a feed and an
 * express ad are each requested once and placed in their containers when ready.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.ixvevik.recognThings.app.R;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.ixvevik.recognThings.app.adapter.CommentListAdapter;
import com.ixvevik.recognThings.app.dialog.ConfirmDialog;
import com.ixvevik.recognThings.app.dialog.ConfirmDialogs;
import com.ixvevik.recognThings.app.model.CommentItem;
import com.ixvevik.recognThings.app.model.CommentLists;
import com.ixvevik.recognThings.app.model.QuestionLists;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.tools.AdManager;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.view.CircleImageView;
import com.ixvevik.recognThings.app.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 问题详情
 */
public class MyQuestionDetailActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

  private ImageView backButton = null;
  private TextView deleteView = null;
  /**
   * Id of the question record. It stays empty if the intent carries no extras. It is used to fetch
   * and delete the question and as the detailId that links comments to it.
   */
  private String questionId = "";
  private SwipeRefreshView refreshView = null;
  private ListView commentList = null;
  /**
   * Inflated header holding the author, title, time, image and the three ad containers; added to
   * commentList so it scrolls with the comments.
   */
  private View headerView;
  private CircleImageView avatarView;
  private TextView userNameText;
  private ImageView contentImage;
  private TextView titleText;
  private TextView timeText;
  private CommentListAdapter commentAdapter = null;
  /**
   * Backing list shared with commentAdapter. loadComments clears and refills this same instance,
   * so it must never be replaced by a new list.
   */
  private ArrayList<CommentItem> comments = null;
  /**
   * Created in initData on the main thread, so every message it handles runs there; it is the only
   * path that shows or closes progressDialog.
   */
  private MessageHandler handler = null;
  private EditText commentInput = null;
  private Button submitButton = null;
  private Dialog progressDialog = null;
  private TTAdNative adNative;
  private FrameLayout bannerContainer;
  private FrameLayout feedContainer;
  private FrameLayout expressContainer;
  /**
   * Kept so onDestroy can destroy them; each stays null until its load callback receives an ad.
   */
  private TTNativeExpressAd bannerAd;
  private TTNativeExpressAd expressAd;
  /**
   * Held so the dialog's own button listeners can dismiss it. They read the field on click, after
   * showConfirmDialog has returned and set it.
   */
  private ConfirmDialog confirmDialog = null;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_my_question_detail);
    // initViews must run first: initData sets the adapter on commentList and loadQuestion writes
    // into header views, and both are found in initViews.
    initViews();
    initData();

    // 加载广告
    if (AdConfig.isAdEnabled()) {
      loadBannerAd();
      loadFeedAd();
      loadExpressAd();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A loading dialog still showing is closed with the screen, and pending messages dropped.
    if(progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    handler.removeCallbacksAndMessages(null);
    // Each ad is destroyed only if its load callback ever stored one.
    if(bannerAd != null) {
      bannerAd.destroy();
    }
    if(expressAd != null) {
      expressAd.destroy();
    }
    System.gc();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.image_back: // 返回
        finish();
        break;
      case R.id.delete_button: // 删除
        showDeleteDialog();
        break;
      case R.id.submit_comment: // 提交评论
        submitComment();
        break;
    }
  }

  @Override
  public void onRefresh() {
    // The message type travels in arg1; MessageHandler switches on arg1, not on what.
    Message message = new Message();
    message.arg1 = MessageHandler.MESSAGE_REFRESH;
    handler.sendMessage(message);

    // The swipe spinner stops right after the reload is queued. The reload's progress is shown by
    // progressDialog through the message chain instead.
    refreshView.setRefreshing(false);
  }

  /**
   * REFRESH restarts the question-then-comments chain. SHOW and CLOSE touch progressDialog only
   * here, on the main thread.
   */
  private class MessageHandler extends Handler {
    static final int MESSAGE_REFRESH = 1000;
    static final int MESSAGE_GET_COMMENTS = 1002; // 获取评论
    static final int MESSAGE_SHOW_DIALOG = 1003; // 显示对话框
    static final int MESSAGE_CLOSE_DIALOG = 1004; // 关闭对话框
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.arg1) {
        case MESSAGE_REFRESH:   // 刷新问题
          loadQuestion();
          break;

        case MESSAGE_GET_COMMENTS: // 获取评论
          loadComments();
          break;

        case MESSAGE_SHOW_DIALOG: // 显示对话框
          // Skipped once the activity is finishing, so no dialog is opened over a window that is
          // closing.
          if(!MyQuestionDetailActivity.this.isFinishing() && progressDialog != null) {
            progressDialog.show();
          }
          break;

        case MESSAGE_CLOSE_DIALOG: // 关闭对话框
          // Closing is guarded by isShowing, so a CLOSE that arrives twice, or without a SHOW,
          // does nothing.
          if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
          break;

        default:  break;
      }
    }
  }

  /**
   * 初始化UI控件
   */
  private void initViews() {
    backButton = findViewById(R.id.image_back);
    backButton.setOnClickListener(this);

    deleteView = findViewById(R.id.delete_button);
    deleteView.setOnClickListener(this);

    commentInput = findViewById(R.id.comment_edit);
    submitButton = findViewById(R.id.submit_comment);
    submitButton.setOnClickListener(this);

    // Inflated without a parent so the ListView can take it as a header. The ad containers are
    // looked up inside this header, not in the activity layout.
    headerView = LayoutInflater.from(this).inflate(R.layout.header_my_question_detail, null, false);
    avatarView = headerView.findViewById(R.id.head_image);
    userNameText = headerView.findViewById(R.id.user_name_text);
    contentImage = headerView.findViewById(R.id.content_image);
    titleText = headerView.findViewById(R.id.title_text);
    timeText = headerView.findViewById(R.id.time_text);
    bannerContainer = headerView.findViewById(R.id.tt_banner_container);
    feedContainer = headerView.findViewById(R.id.feed_container);
    expressContainer = headerView.findViewById(R.id.tt_express_container);

    adNative = AdManager.get().createAdNative(this);

    refreshView = findViewById(R.id.swipe_refresh);
    refreshView.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_blue_bright, R.color.colorPrimaryDark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
    refreshView.setItemCount(20);
    refreshView.measure(0, 0);
    refreshView.setOnRefreshListener(this);

    commentList = findViewById(R.id.swipe_list);
    // Passing false makes the header non-selectable, so taps on the question are not treated as
    // list-item clicks.
    commentList.addHeaderView(headerView, null, false);
  }

  /**
   * 初始化数据
   */
  private void initData() {
    progressDialog = Progress.createDialog(this, getString(R.string.loading));

    // Without extras, or without the key, questionId stays empty and loadQuestion still runs with
    // it.
    if(getIntent() != null && getIntent().getExtras() != null) {
      questionId = getIntent().getExtras().getString("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", "");
    }

    // The handler must exist before loadQuestion runs, because loadQuestion sends to it at once.
    handler = new MessageHandler();
    comments = new ArrayList<>();
    commentAdapter = new CommentListAdapter(this, comments);
    commentList.setAdapter(commentAdapter);

    loadQuestion();
  }

  /**
   * 显示删除对话框
   */
  private void showDeleteDialog() {

    // Two listener/label pairs are passed. The one labelled cancel only closes the dialog; the one
    // labelled ok closes it and deletes the record.
    confirmDialog = ConfirmDialogs.showConfirmDialog(this, "确认要删除该条记录吗？", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(confirmDialog != null) {
          confirmDialog.dismiss();
        }
      }
    }, R.string.cancel, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(confirmDialog != null) {
          confirmDialog.dismiss();
        }

        // A QuestionLists holding only the objectId is enough to address the server row for
        // deletion.
        QuestionLists questionLists = new QuestionLists();
        questionLists.setObjectId(questionId);
        questionLists.delete(new UpdateListener() {
          @Override
          public void done(BmobException e) {
            if(e == null) {
              Toast.makeText(MyQuestionDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
              // On success the screen closes, since the record it shows no longer exists; on
              // failure it stays open and shows the server message.
              finish();
            } else {
              Toast.makeText(MyQuestionDetailActivity.this, "删除失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
          }
        });
      }
    }, R.string.ok);
  }

  /**
   * 提交评论
   */
  private void submitComment() {
    // Only zero-length text is refused; a comment made of spaces passes this check.
    if(TextUtils.isEmpty(commentInput.getText().toString())) {
      Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
      return;
    }

    // 显示对话框
    Message message = new Message();
    message.arg1 = MessageHandler.MESSAGE_SHOW_DIALOG;
    handler.sendMessage(message);

    CommentLists commentLists = new CommentLists();
    // detailId ties the comment to this question; loadComments filters on the same field.
    commentLists.setDetailId(questionId);
    commentLists.setComment_username(UserSession.getUserName(this));
    commentLists.setCommentContent(commentInput.getText().toString() + "");
    commentLists.save(new SaveListener<String>() {
      @Override
      public void done(String objectId, BmobException e) {
        // 关闭对话框
        Message message = new Message();
        message.arg1 = MessageHandler.MESSAGE_CLOSE_DIALOG;
        // Close is sent before the result is checked, so the dialog closes on both outcomes. On
        // success loadComments then opens it again.
        handler.sendMessage(message);

        if(e == null) {
          Toast.makeText(MyQuestionDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
          // Comments are reloaded from the server instead of being appended locally, so the new
          // one appears in server order with its server time.
          loadComments();
          commentInput.setText("");
        } else {
          Toast.makeText(MyQuestionDetailActivity.this, "评论失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * 加载信息流广告
   */
  private void loadFeedAd() {
    // Cleared first so a repeated call never stacks a second feed view.
    feedContainer.removeAllViews();
    long feedPositionId = 6361000236L;
    // Asks KsAdSDK for a single feed ad for the given position id.
    KsScene scene = new KsScene.Builder(feedPositionId)
        .adNum(1) // 请求广告条数
        .build();
    KsAdSDK.getLoadManager()
        .loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {

          @Override
          public void onError(int code, String msg) {
            Log.e("MyQuestionDetail", "onError：" + code + "，" + msg);
          }

          @Override
          public void onFeedAdLoad(@Nullable List<KsFeedAd> adList) {
            // Only the first ad in the list is used. A null or empty list leaves the container
            // empty.
            if (adList != null && !adList.isEmpty()) {
              KsFeedAd feedAd = adList.get(0);
              feedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {}

                @Override
                public void onAdShow() {}

                @Override
                public void onDislikeClicked() {
                  // 点击取消
                  feedContainer.removeAllViews();
                }

                @Override
                public void onDownloadTipsDialogShow() {
                }

                @Override
                public void onDownloadTipsDialogDismiss() {
                }
              });
              // The feed view is added as soon as it loads, unlike the two other ads, which wait
              // for a render-success callback.
              feedContainer.addView(feedAd.getFeedView(MyQuestionDetailActivity.this));
            }
          }
        });
  }

  /**
   * 加载Banner广告
   */
  private void loadBannerAd() {
    // Cleared before the request so an earlier banner never stays next to a new one.
    bannerContainer.removeAllViews();
    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId("YOUR_BANNER_CODE_ID") //广告位id
        .setSupportDeepLink(true)
        .setAdCount(1) //请求广告数量
        .setExpressViewAcceptedSize(640, 0) //期望模板广告view的size
        .setImageAcceptedSize(640, 320)
        .build();
    adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
      @Override
      public void onError(int code, String message) {
        Log.e("MyQuestionDetail", "load error : " + code + ", " + message);
        bannerContainer.removeAllViews();
      }

      @Override
      public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // This guard is needed because Random.nextInt(0) throws; an empty result just leaves the
        // container empty.
        if (ads == null || ads.size() == 0) {
          return;
        }
        // Picks one ad at random when several come back; with a single ad, size 1 gives index 0.
        int index = new Random().nextInt(ads.size());
        bannerAd = ads.get(index);
        bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
          @Override
          public void onAdClicked(View view, int type) {
            Log.i("MyQuestionDetail", "广告被点击");
          }

          @Override
          public void onAdShow(View view, int type) {
            Log.i("MyQuestionDetail", "广告展示");
          }

          @Override
          public void onRenderFail(View view, String msg, int code) {
            Log.e("ExpressView","render fail ");
          }

          @Override
          public void onRenderSuccess(View view, float width, float height) {
            // The rendered view replaces whatever the container holds; nothing appears until
            // render() below succeeds.
            bannerContainer.removeAllViews();
            bannerContainer.addView(view);
          }
        });

        // Choosing a dislike reason removes the banner; cancelling the dislike panel only logs.
        bannerAd.setDislikeCallback(MyQuestionDetailActivity.this, new TTAdDislike.DislikeInteractionCallback() {
          @Override
          public void onSelected(int position, String value, boolean enforce) {
            bannerContainer.removeAllViews();
          }

          @Override
          public void onCancel() {
            Log.i("MyQuestionDetail","点击取消");
          }

          @Override
          public void onShow() {
          }
        });

        // Download callbacks are attached only when the ad's interaction type is an app download;
        // other ads get no download listener.
        if (bannerAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
          bannerAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
              Log.i("MyQuestionDetail","点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
              Log.i("MyQuestionDetail","下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
              Log.i("MyQuestionDetail","下载失败，点击重新下载");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
              Log.i("MyQuestionDetail","点击安装");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
              Log.i("MyQuestionDetail","安装完成，点击图片打开");
            }
          });
        }
        // render() comes last, after all listeners are set, so the render and dislike results
        // reach the callbacks above.
        bannerAd.render();
      }
    });
  }

  /**
   * 加载模板信息流广告
   */
  private void loadExpressAd() {
    // Same flow as loadBannerAd, but it uses loadNativeExpressAd, expressContainer and the
    // expressAd field.
    expressContainer.removeAllViews();
    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId("YOUR_EXPRESS_CODE_ID") //广告位id
        .setSupportDeepLink(true)
        .setAdCount(1) //请求广告数量
        .setExpressViewAcceptedSize(640, 0) //期望模板广告view的size
        .setImageAcceptedSize(640, 320)
        .build();
    adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
      @Override
      public void onError(int code, String message) {
        Log.e("MyQuestionDetail", "load error : " + code + ", " + message);
        expressContainer.removeAllViews();
      }

      @Override
      public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        if (ads == null || ads.size() == 0) {
          return;
        }
        // Random choice as in the banner; the guard above keeps nextInt from receiving 0.
        int index = new Random().nextInt(ads.size());
        expressAd = ads.get(index);
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
          @Override
          public void onAdClicked(View view, int type) {
            Log.i("MyQuestionDetail", "广告被点击");
          }

          @Override
          public void onAdShow(View view, int type) {
            Log.i("MyQuestionDetail", "广告展示");
          }

          @Override
          public void onRenderFail(View view, String msg, int code) {
            Log.e("ExpressView","render fail ");
          }

          @Override
          public void onRenderSuccess(View view, float width, float height) {
            Log.i("ExpressView","render suc ");
            Log.i("MyQuestionDetail", "渲染成功");
            // The previous content is removed before the freshly rendered view is added, so the
            // container holds at most one express view.
            expressContainer.removeAllViews();
            expressContainer.addView(view);
          }
        });

        expressAd.setDislikeCallback(MyQuestionDetailActivity.this, new TTAdDislike.DislikeInteractionCallback() {
          @Override
          public void onSelected(int position, String value, boolean enforce) {
            expressContainer.removeAllViews();
          }

          @Override
          public void onCancel() {
            Log.i("MyQuestionDetail","点击取消");
          }

          @Override
          public void onShow() {
          }
        });

        if (expressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
          expressAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
              Log.i("MyQuestionDetail","点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
              Log.i("MyQuestionDetail","下载中，点击暂停");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
              Log.i("MyQuestionDetail","下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
              Log.i("MyQuestionDetail","下载失败，点击重新下载");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
              Log.i("MyQuestionDetail","点击安装");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
              Log.i("MyQuestionDetail","安装完成，点击图片打开");
            }
          });
        }
        // Rendering starts only after the interaction, dislike and download listeners are
        // registered.
        expressAd.render();
      }
    });
  }

  /**
   * 加载问题
   */
  private void loadQuestion() {
    // 显示对话框
    Message message = new Message();
    // The dialog opened here is not closed on success. It stays up through loadComments, which
    // closes it, so one dialog spans both requests.
    message.arg1 = MessageHandler.MESSAGE_SHOW_DIALOG;
    handler.sendMessage(message);

    BmobQuery<QuestionLists> questionListsBmobQuery = new BmobQuery<>();
    questionListsBmobQuery.getObject(questionId, new QueryListener<QuestionLists>() {
      @Override
      public void done(QuestionLists questionLists, BmobException e) {
        if(e == null) {
          // An empty or missing user name is shown as an anonymous user.
          if(TextUtils.isEmpty(questionLists.getUser_name())) {
            userNameText.setText("匿名用户");
          } else {
            userNameText.setText(questionLists.getUser_name());
          }

          // Without an avatar URL, avatarView keeps whatever image the header layout gave it.
          if(!TextUtils.isEmpty(questionLists.getHead_image_url())) {
            Picasso.with(MyQuestionDetailActivity.this)
                    .load(questionLists.getHead_image_url())
                    .placeholder(getResources().getDrawable(R.drawable.default_avatar))
                    .into(avatarView);
          }

          titleText.setText(questionLists.getTitle());
          timeText.setText(questionLists.getCreatedAt());

          if(!TextUtils.isEmpty(questionLists.getNative_image_url())) {
            // The image is resized to 1280x1280 and center-cropped to fill that square, with the
            // default image shown until it arrives.
            Picasso.with(MyQuestionDetailActivity.this)
                .load(questionLists.getNative_image_url())
                .resize(1280, 1280).centerCrop()
                .placeholder(getResources().getDrawable(R.drawable.default_image))
                .into(contentImage);
          } else {
            // With no image URL the default image is set directly, so a reload never leaves a
            // stale picture from earlier.
            contentImage.setImageDrawable(getResources().getDrawable(R.drawable.default_image));
          }

          // 跳转到获取评论
          Message message = new Message();
          // Comments are requested only after the question loads. On failure the chain stops here
          // and no comments are fetched.
          message.arg1 = MessageHandler.MESSAGE_GET_COMMENTS;
          handler.sendMessage(message);
        } else {
          // 关闭对话框
          Message message = new Message();
          message.arg1 = MessageHandler.MESSAGE_CLOSE_DIALOG;
          handler.sendMessage(message);

          // Failure is only logged; the header keeps whatever it showed before.
          Log.e("MyQuestionDetail", "失败：" + e.getMessage() + "," + e.getErrorCode());
        }
      }
    });
  }

  /**
   * 获取评论
   */
  private void loadComments() {
    // 显示对话框
    Message message = new Message();
    // If loadQuestion already opened the dialog, showing it again keeps the same dialog up.
    message.arg1 = MessageHandler.MESSAGE_SHOW_DIALOG;
    handler.sendMessage(message);

    // The list is cleared before the query, so a reload never appends to the old results. The
    // adapter is told of the clear at once and of the new rows when the callback runs.
    comments.clear();
    commentAdapter.notifyDataSetChanged();

    BmobQuery<CommentLists> commentListsBmobQuery = new BmobQuery<>();
    // Matches only comments whose detailId equals this question's id; "-createdAt" sorts them
    // newest first.
    commentListsBmobQuery.addWhereEqualTo("detailId", questionId);
    commentListsBmobQuery.order("-createdAt");
    commentListsBmobQuery.findObjects(new FindListener<CommentLists>() {
      @Override
      public void done(List<CommentLists> list, BmobException e) {
        if(e == null) {
          // 关闭对话框
          Message message = new Message();
          message.arg1 = MessageHandler.MESSAGE_CLOSE_DIALOG;
          handler.sendMessage(message);

          // Each server row is copied into a CommentItem with its id, author, text and creation
          // time. An empty result leaves the list empty after the earlier clear.
          for(int i = 0; i < list.size(); i++) {
            CommentItem commentItem = new CommentItem();
            commentItem.setObjectId(list.get(i).getObjectId());
            commentItem.setUserName(list.get(i).getComment_username());
            commentItem.setContent(list.get(i).getCommentContent());
            commentItem.setCreatedAt(list.get(i).getCreatedAt());
            comments.add(commentItem);
          }

          commentAdapter.notifyDataSetChanged();
        } else {
          // 关闭对话框
          Message message = new Message();
          message.arg1 = MessageHandler.MESSAGE_CLOSE_DIALOG;
          handler.sendMessage(message);

          // On failure the list stays empty from the earlier clear, and the server message is
          // shown.
          Toast.makeText(MyQuestionDetailActivity.this, "获取失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
      }
    });
  }
}
