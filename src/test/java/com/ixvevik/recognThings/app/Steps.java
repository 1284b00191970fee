package com.ixvevik.recognThings.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvevik.recognThings.app.model.CommentLists;
import com.ixvevik.recognThings.app.model.QuestionLists;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import static com.ixvevik.recognThings.app.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the test classes share: logging in, storing and counting rows, and a user's taps, reads and drags. */
final class Steps {

    /** The extra that carries a result's or question's object id to its detail screen. */
    static final String ID = "PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID";

    private Steps() {
    }

    static Context app() {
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

    /** Saves the row through its model and waits for the save's callback; returns its object id. */
    static String save(BmobObject row) throws InterruptedException {
        AtomicReference<String> id = new AtomicReference<>();
        row.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                id.set(objectId);
            }
        });
        waitFor(() -> id.get() != null);
        return id.get();
    }

    static String result(String user, String name, int type, boolean release) throws InterruptedException {
        ResultLists row = new ResultLists();
        row.setUser_name(user);
        row.setName(name);
        row.setResultType(type);
        row.setCanRelease(release);
        row.setSimilar_score("0.5");
        return save(row);
    }

    static String question(String user, String title, boolean release) throws InterruptedException {
        QuestionLists row = new QuestionLists();
        row.setUser_name(user);
        row.setTitle(title);
        row.setCanRelease(release);
        return save(row);
    }

    static String comment(String detailId, String text) throws InterruptedException {
        CommentLists row = new CommentLists();
        row.setDetailId(detailId);
        row.setCommentContent(text);
        return save(row);
    }

    /**
     * Finds the rows a query matches and waits for them. Made as {@code new Rows<Table>() { }}, so that
     * the backend reads the table from the listener's type argument.
     */
    abstract static class Rows<T> extends FindListener<T> {
        private final AtomicReference<List<T>> rows = new AtomicReference<>();

        @Override
        public void done(List<T> list, BmobException e) {
            rows.set(list);
        }

        List<T> of(BmobQuery<T> query) throws InterruptedException {
            query.findObjects(this);
            waitFor(() -> rows.get() != null);
            return rows.get();
        }
    }

    static int resultCount(String user) throws InterruptedException {
        BmobQuery<ResultLists> query = new BmobQuery<>();
        query.addWhereEqualTo("user_name", user);
        return new Rows<ResultLists>() { }.of(query).size();
    }

    static int questionCount(String user) throws InterruptedException {
        BmobQuery<QuestionLists> query = new BmobQuery<>();
        query.addWhereEqualTo("user_name", user);
        return new Rows<QuestionLists>() { }.of(query).size();
    }

    static List<CommentLists> storedComments(String detailId) throws InterruptedException {
        BmobQuery<CommentLists> query = new BmobQuery<>();
        query.addWhereEqualTo("detailId", detailId);
        return new Rows<CommentLists>() { }.of(query);
    }

    /** Starts the screen the intent names, as the host would, after checking it is the expected one. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view on screen showing exactly this text. */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = byText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the button with that text on the latest dialog. */
    static void clickDialogButton(int textId) {
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(textId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    static int count(ListView list) {
        return list.getAdapter().getCount();
    }

    /** Runs the main looper's messages due within that time, on a clock that moves only when told to. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets worker threads answer and the main looper run what they post. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            idleFor(100);
            Thread.sleep(20);
        }
    }

    /** One finger drag from y=from to y=to on the view, as the touch screen delivers it. */
    private static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** At the last row of the list, a pull up: the load-more gesture. */
    static void pullUp(ListView list, View swipe) throws InterruptedException {
        list.setSelection(count(list) - 1);
        idle();
        drag(swipe, 400, 200);
    }

    /** At the top of the list, a pull down: the refresh gesture. */
    static void pullDown(ListView list, View swipe) throws InterruptedException {
        list.setSelection(0);
        idle();
        drag(swipe, 10, 400);
        idle();
    }

    /** The backend's table can no longer be read, so each query or save of it fails; returns what it held. */
    static byte[] breakTable(String table) throws IOException {
        File file = new File(app().getFilesDir(), "bmob/" + table + ".json");
        file.getParentFile().mkdirs();
        byte[] rows = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
        Files.write(file.toPath(), "unreadable".getBytes());
        return rows;
    }

    static void restoreTable(String table, byte[] rows) throws IOException {
        Files.write(new File(app().getFilesDir(), "bmob/" + table + ".json").toPath(), rows);
    }

    /**
     * Runs the main looper only until the list is emptied (e.g. by a failed refresh), lets worker threads
     * answer without running it again, then checks that the list view was told of every change to its
     * rows (its next layout throws otherwise).
     */
    static void assertListToldOfChanges(ListView list) throws InterruptedException {
        for (int i = 0; i < 20 && count(list) > 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Thread.sleep(300);
        assertEquals("rows changed but the list view was not told", list.getCount(), count(list));
    }

    /**
     * After a comment reload was asked for: runs the main looper's tasks one at a time until the list
     * shows only its headers (the reload emptied it), then lays the list out one pixel lower without
     * measuring it again, as a frame does when a view above it grows (a measure would recount the rows).
     */
    static void layoutWhenEmptied(ListView list) {
        for (int i = 0; i < 50 && count(list) > list.getHeaderViewsCount(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(list.getHeaderViewsCount(), count(list));
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
    }

    /** Opens the screen, pulls to refresh, leaves the screen as soon as its loading dialog shows; returns the dialog. */
    static Dialog leaveWhileLoading(Class<? extends Activity> type) {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
        ((SwipeRefreshLayout.OnRefreshListener) screen.get()).onRefresh();
        for (int i = 0; i < 50 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        screen.pause().stop().destroy();
        return dialog;
    }

    /**
     * On a list of 45 rows: pages to 40, then the backend fails a pull-down refresh. The 40 rows stay,
     * and once the backend is back the next page brings rows 41-45.
     */
    static void refreshFailureKeepsPlace(ListView list, View swipe, String table) throws InterruptedException, IOException {
        waitFor(() -> count(list) == 20);
        pullUp(list, swipe);
        waitFor(() -> count(list) == 40);
        byte[] rows = breakTable(table);
        pullDown(list, swipe);
        assertEquals(40, count(list));
        restoreTable(table, rows);
        pullUp(list, swipe);
        waitFor(() -> count(list) == 45);
    }

    /**
     * Pages a feed of `total` rows (20 < total <= 40) as a user does: pull up at the last row (the next
     * page), pull up again (the end: the rows stay), then back at the top pull down (refresh).
     */
    static void pageThrough(ListView list, View swipe, int total) throws InterruptedException {
        waitFor(() -> count(list) == 20);
        for (int i = 0; i < 2; i++) {
            pullUp(list, swipe);
            waitFor(() -> count(list) == total);
        }
        idle();
        assertEquals(total, count(list));
        pullDown(list, swipe);
        waitFor(() -> count(list) == 20);
    }

    /** Taps the row as a user does and returns the started intent. */
    static Intent tap(Activity a, ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return shadowOf(a).getNextStartedActivity();
    }
}
