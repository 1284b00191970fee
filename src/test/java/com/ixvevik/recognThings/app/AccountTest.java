/*
 * Runs WeChat login, the Mine tab, logout and account cancellation end to end under Robolectric,
 * against the StubServer that AppTest starts once per class. Logins and WeChat replies go through
 * Steps helpers. Each test then checks toasts, the UserSession kept in the application, the views
 * of a freshly built screen, and server rows read back with users, resultCount and questionCount.
 * Server calls finish on worker threads, so any assertion that depends on them waits with waitFor,
 * which idles the main looper. Every test logs in with a different code.
 */
package com.ixvevik.recognThings.app;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.ixvevik.recognThings.app.activity.LoginActivity;
import com.ixvevik.recognThings.app.activity.PersonalCenterActivity;
import com.ixvevik.recognThings.app.model.NewUserInfo;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import static com.ixvevik.recognThings.app.Steps.app;
import static com.ixvevik.recognThings.app.Steps.clickDialogButton;
import static com.ixvevik.recognThings.app.Steps.login;
import static com.ixvevik.recognThings.app.Steps.question;
import static com.ixvevik.recognThings.app.Steps.questionCount;
import static com.ixvevik.recognThings.app.Steps.result;
import static com.ixvevik.recognThings.app.Steps.resultCount;
import static com.ixvevik.recognThings.app.Steps.text;
import static com.ixvevik.recognThings.app.Steps.wxReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 5: WeChat login, the Mine tab, logout and account cancellation. */
public class AccountTest extends AppTest {

    /**
     * Returns the user rows whose username equals name exactly, read through Steps.Rows, whose of
     * method is why InterruptedException is declared.
     */
    private static List<NewUserInfo> users(String name) throws InterruptedException {
        BmobQuery<NewUserInfo> query = new BmobQuery<>();
        query.addWhereEqualTo("username", name);
        return new Steps.Rows<NewUserInfo>() { }.of(query);
    }

    @Test
    public void loginShowsUserOnMineTabAndLogoutClearsIt() throws Exception {
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        // Under Robolectric the WeChat app cannot be opened, so the button only raises this error
        // toast.
        loginScreen.get().findViewById(R.id.login_wechat_button).performClick();
        assertEquals("无法打开微信，请确认已安装微信", ShadowToast.getTextOfLatestToast());

        // The login screen stays paused across the login and is resumed after it, and it must then
        // be finishing because a user is now in session.
        loginScreen.pause();
        String name = login("code-alice");
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(loginScreen.resume().get().isFinishing());
        assertTrue(name, name.startsWith("微信用户"));
        List<NewUserInfo> users = users(name);
        // Exactly one server row matches the name, and its objectId is the id stored in the
        // session.
        assertEquals(1, users.size());
        assertEquals(users.get(0).getObjectId(), UserSession.getUserId(app()));
        String password = ReflectionHelpers.getField(users.get(0), "password");
        assertFalse(password, name.contains(password));     // the name shows the openId: no password from it

        // The membership is set locally so the new Mine screen shows the member label.
        UserSession.setMember(app(), true);
        PersonalCenterActivity mine = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals(name, text(mine, R.id.username));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.logout).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.cancel_layout).getVisibility());
        assertEquals("会员", text(mine, R.id.renewal));
        ImageView avatar = mine.findViewById(R.id.user_avatar);
        // The avatar starts with a placeholder drawable, and the wait ends once the head image has
        // loaded and replaced it.
        Object placeholder = avatar.getDrawable();
        waitFor(() -> avatar.getDrawable() != placeholder);

        // Logout resets the session fields to empty strings and updates the views of this same
        // screen without rebuilding it.
        mine.findViewById(R.id.logout).performClick();
        assertEquals("", UserSession.getUserName(app()));
        assertEquals("", UserSession.getUserId(app()));
        assertEquals("", UserSession.getHeadImageUrl(app()));
        assertEquals("点击登陆", text(mine, R.id.username));
        assertEquals(View.GONE, mine.findViewById(R.id.logout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.cancel_layout).getVisibility());
        // Membership was set to true above, yet after logout the label shows non-member again.
        assertEquals("非会员", text(mine, R.id.renewal));
    }

    @Test
    public void refusedOrCancelledReplyLogsNobodyIn() {
        // Reply codes -4 and -2 each show their own toast and finish the entry screen, and neither
        // leaves a user in the session.
        WXEntryActivity refused = wxReply(-4, null);
        assertEquals("授权出错", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        WXEntryActivity cancelled = wxReply(-2, null);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
        assertEquals("", UserSession.getUserName(app()));
        // A newly built Mine screen still shows the prompt to log in.
        assertEquals("点击登陆", text(Robolectric.buildActivity(PersonalCenterActivity.class).setup().get(), R.id.username));
    }

    @Test
    public void secondLoginFindsTheSameRowAndItsMemberFlag() throws Exception {
        String name = login("code-bob");
        String id = UserSession.getUserId(app());
        NewUserInfo paid = new NewUserInfo();
        // The member flag is written straight to the server row, so only a fresh login can bring
        // it into the session.
        paid.setMember(true);
        final boolean[] done = {false};
        paid.update(id, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                // done is set even when the update fails, so the wait proves only that the call
                // finished.
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        // Only the local name is cleared, so the second login has to match the existing row
        // instead of reusing the session.
        UserSession.setUsername(app(), "");

        // The same code yields the same name and id with no duplicate row, and the member flag
        // comes back from the server.
        assertEquals(name, login("code-bob"));
        assertEquals(id, UserSession.getUserId(app()));
        assertEquals(1, users(name).size());
        assertTrue(UserSession.isMember(app()));
        PersonalCenterActivity mine = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("会员", text(mine, R.id.renewal));
    }

    @Test
    public void unreachableServerEndsTheLoginWithoutCrashing() throws Exception {
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected, so a crash on a worker thread fails
        // the assertion below instead of escaping.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // Port 1 on loopback normally has no listener, so every server call fails.
        System.setProperty("recognthings.server", "http://127.0.0.1:1");
        try {
            // Reply code 0 with a code starts a login, and the loading dialog it shows is captured
            // so the wait can end once it hides.
            WXEntryActivity entry = wxReply(0, "code-offline");
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing());
            assertTrue(crashes.toString(), crashes.isEmpty());
            assertEquals("", UserSession.getUserName(entry));
            assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
        } finally {
            // The server address and the handler are restored even if an assertion fails, because
            // the other tests share them.
            System.setProperty("recognthings.server", server.baseUrl());
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void cancelAccountAfterConfirmDeletesTheUserAndTheirRows() throws Exception {
        String name = login("code-carol");
        // The user gets two results and one question, and the rows under another name must survive
        // the cancellation.
        result(name, "熊猫", 2, true);
        result(name, "玫瑰", 4, true);
        question(name, "这是什么花？", true);
        result("someone else", "老虎", 2, true);
        question("someone else", "这是什么树？", true);
        PersonalCenterActivity mine = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();

        mine.findViewById(R.id.cancel_layout).performClick();
        // Choosing cancel in the confirmation dialog keeps both the session and the rows.
        clickDialogButton(R.string.cancel);
        assertEquals(name, UserSession.getUserName(app()));
        assertEquals(2, resultCount(name));

        mine.findViewById(R.id.cancel_layout).performClick();
        // Confirming clears the session at once, but the server deletions finish later, which is
        // why the wait follows.
        clickDialogButton(R.string.ok);
        assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserSession.getUserName(app()));
        waitFor(() -> {
            try {
                return users(name).isEmpty() && resultCount(name) == 0 && questionCount(name) == 0;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The other user's rows remain, one of each.
        assertEquals(1, resultCount("someone else"));
        assertEquals(1, questionCount("someone else"));
    }

    @Test
    public void cancellingAnAccountWhoseRowIsGoneSaysItFailed() throws Exception {
        login("code-dave");
        final boolean[] done = {false};
        // The row is deleted directly, which leaves the session holding an id the server no longer
        // has.
        new NewUserInfo().delete(UserSession.getUserId(app()), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);                         // the row was already deleted on the server
        PersonalCenterActivity mine = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();

        mine.findViewById(R.id.cancel_layout).performClick();
        clickDialogButton(R.string.ok);
        // Only the failure prefix is matched, and the wait covers the asynchronous server reply.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("注销失败："));
    }
}
