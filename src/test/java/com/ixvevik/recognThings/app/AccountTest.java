package com.ixvevik.recognThings.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevik.recognThings.app.activity.LoginActivity;
import com.ixvevik.recognThings.app.activity.PersonalCenterActivity;
import com.ixvevik.recognThings.app.model.NewUserInfo;
import com.ixvevik.recognThings.app.model.QuestionLists;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: WeChat login, the Mine tab, logout and account cancellation. */
public class AccountTest extends AppTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts WXEntryActivity with the intent the WeChat app sends back: its sign-in reply in the extras. */
    static WXEntryActivity wxReply(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app(), WXEntryActivity.class).putExtras(extras)).setup().get();
    }

    /** Logs in through WXEntryActivity as WeChat's reply with that code would; returns the user name. */
    static String login(String code) throws InterruptedException {
        WXEntryActivity entry = wxReply(0, code);
        waitFor(entry::isFinishing);
        return UserSession.getUserName(app());
    }

    static void save(BmobObject row) throws InterruptedException {
        final boolean[] done = {false};
        row.save(new SaveListener<String>() {
            @Override
            public void done(String id, BmobException e) {
                done[0] = e == null;
            }
        });
        waitFor(() -> done[0]);
    }

    static ResultLists result(String user, String name) throws InterruptedException {
        ResultLists row = new ResultLists();
        row.setUser_name(user);
        row.setName(name);
        row.setSimilar_score("0.8");
        row.setDescription(name + " description");
        save(row);
        return row;
    }

    static QuestionLists question(String user, String title) throws InterruptedException {
        QuestionLists row = new QuestionLists();
        row.setUser_name(user);
        row.setTitle(title);
        save(row);
        return row;
    }

    static List<NewUserInfo> users(String name) throws InterruptedException {
        final List<NewUserInfo> found = new ArrayList<>();
        BmobQuery<NewUserInfo> query = new BmobQuery<>();
        query.addWhereEqualTo("username", name);
        final boolean[] done = {false};
        query.findObjects(new FindListener<NewUserInfo>() {
            @Override
            public void done(List<NewUserInfo> list, BmobException e) {
                found.addAll(list);
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return found;
    }

    static int resultCount(String user) throws InterruptedException {
        final int[] count = {-1};
        BmobQuery<ResultLists> query = new BmobQuery<>();
        query.addWhereEqualTo("user_name", user);
        query.findObjects(new FindListener<ResultLists>() {
            @Override
            public void done(List<ResultLists> list, BmobException e) {
                count[0] = list.size();
            }
        });
        waitFor(() -> count[0] >= 0);
        return count[0];
    }

    static int questionCount(String user) throws InterruptedException {
        final int[] count = {-1};
        BmobQuery<QuestionLists> query = new BmobQuery<>();
        query.addWhereEqualTo("user_name", user);
        query.findObjects(new FindListener<QuestionLists>() {
            @Override
            public void done(List<QuestionLists> list, BmobException e) {
                count[0] = list.size();
            }
        });
        waitFor(() -> count[0] >= 0);
        return count[0];
    }

    /** Clicks the button with that text on the latest dialog (the confirm dialog has two). */
    static void clickDialogButton(int textId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, app().getString(textId), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(app().getString(textId))) {
                view.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginShowsUserOnMineTabAndLogoutClearsIt() throws Exception {
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        loginScreen.get().findViewById(R.id.login_wechat_button).performClick();
        assertEquals("无法打开微信，请确认已安装微信", ShadowToast.getTextOfLatestToast());

        loginScreen.pause();
        String name = login("code-alice");
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(loginScreen.resume().get().isFinishing());
        assertTrue(name, name.startsWith("微信用户"));
        List<NewUserInfo> users = users(name);
        assertEquals(1, users.size());
        assertEquals(users.get(0).getObjectId(), UserSession.getUserId(app()));

        PersonalCenterActivity mine = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals(name, ((TextView) mine.findViewById(R.id.username)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.logout).getVisibility());
        ImageView avatar = mine.findViewById(R.id.user_avatar);
        Object placeholder = avatar.getDrawable();
        waitFor(() -> avatar.getDrawable() != placeholder);

        mine.findViewById(R.id.logout).performClick();
        assertEquals("", UserSession.getUserName(app()));
        assertEquals("", UserSession.getUserId(app()));
        assertEquals("", UserSession.getHeadImageUrl(app()));
        assertEquals("点击登陆", ((TextView) mine.findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.logout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.cancel_layout).getVisibility());
    }

    @Test
    public void refusedOrCancelledReplyLogsNobodyIn() {
        WXEntryActivity refused = wxReply(-4, null);
        assertEquals("授权出错", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        WXEntryActivity cancelled = wxReply(-2, null);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
        assertEquals("", UserSession.getUserName(app()));
        assertEquals("点击登陆", ((TextView) Robolectric.buildActivity(PersonalCenterActivity.class).setup().get()
                .findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void secondLoginFindsTheSameRowAndItsMemberFlag() throws Exception {
        String name = login("code-bob");
        String id = UserSession.getUserId(app());
        NewUserInfo paid = new NewUserInfo();
        paid.setMember(true);
        final boolean[] done = {false};
        paid.update(id, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        UserSession.setUsername(app(), "");

        assertEquals(name, login("code-bob"));
        assertEquals(id, UserSession.getUserId(app()));
        assertEquals(1, users(name).size());
        assertTrue(UserSession.isMember(app()));
        PersonalCenterActivity mine = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("会员", ((TextView) mine.findViewById(R.id.renewal)).getText().toString());
    }

    @Test
    public void unreachableServerEndsTheLoginWithoutCrashing() throws Exception {
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        System.setProperty("recognthings.server", "http://127.0.0.1:1");
        try {
            WXEntryActivity entry = wxReply(0, "code-offline");
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing());
            assertTrue(crashes.toString(), crashes.isEmpty());
            assertEquals("", UserSession.getUserName(entry));
        } finally {
            System.setProperty("recognthings.server", server.baseUrl());
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void cancelAccountAfterConfirmDeletesTheUserAndTheirRows() throws Exception {
        String name = login("code-carol");
        result(name, "熊猫");
        result(name, "玫瑰");
        question(name, "这是什么花？");
        result("someone else", "老虎");
        question("someone else", "这是什么树？");
        PersonalCenterActivity mine = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();

        mine.findViewById(R.id.cancel_layout).performClick();
        clickDialogButton(R.string.cancel);
        assertEquals(name, UserSession.getUserName(app()));
        assertEquals(2, resultCount(name));

        mine.findViewById(R.id.cancel_layout).performClick();
        clickDialogButton(R.string.ok);
        assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserSession.getUserName(app()));
        assertEquals(View.GONE, mine.findViewById(R.id.cancel_layout).getVisibility());
        waitFor(() -> {
            try {
                return users(name).isEmpty() && resultCount(name) == 0 && questionCount(name) == 0;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(1, resultCount("someone else"));
        assertEquals(1, questionCount("someone else"));
    }
}
