/*
 * Drives the question screens end to end under Robolectric: a question is asked in
 * QuestionActivity, appears in the QuestionListsActivity feed, and opens in
 * QuestionDetailActivity, where comments are listed and added. Each test seeds stored rows through
 * the shared step helpers, builds an activity, and polls with waitFor until the background load
 * has filled the list before asserting. Later steps reuse values from earlier ones, such as the
 * object id carried by the tapped row's intent, so the order of steps inside a test matters.
 */
package com.ixvevik.recognThings.app;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvevik.recognThings.app.activity.QuestionActivity;
import com.ixvevik.recognThings.app.activity.QuestionDetailActivity;
import com.ixvevik.recognThings.app.activity.QuestionListsActivity;
import com.ixvevik.recognThings.app.model.QuestionLists;
import com.ixvevik.recognThings.app.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.ixvevik.recognThings.app.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: asking a question, the question feed and the question detail with its comments. */
public class QuestionsTest extends AppTest {

    @Test
    public void askedQuestionAppearsInFeedAndOpensDetailWithComments() throws Exception {
        // Seeds an older question with no user; the true flag makes it one the feed lists (the
        // later tests show false rows left out), and its missing user later shows as the anonymous
        // nickname.
        question(null, "早先的问题", true);
        // The asker's name comes from the stored session, so both the new question and the comment
        // added below carry this name.
        UserSession.setUsername(RuntimeEnvironment.getApplication(), "alice");
        QuestionActivity ask = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        // An empty title is refused with a toast and the screen stays open, so nothing is stored
        // yet.
        ask.findViewById(R.id.question_submit_button).performClick();
        assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isFinishing());
        ((EditText) ask.findViewById(R.id.question_title_input)).setText("这是什么花？");
        ask.findViewById(R.id.question_submit_button).performClick();
        // The save runs in the background; the activity finishing is the sign that it completed.
        waitFor(ask::isFinishing);
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());

        QuestionListsActivity feed = Robolectric.buildActivity(QuestionListsActivity.class).setup().get();
        ListView list = feed.findViewById(R.id.list_view);
        // Two rows, the new question first and the seeded one second, so the feed lists newest
        // first.
        waitFor(() -> count(list) == 2);
        assertEquals("这是什么花？", text(list, 0, R.id.content));
        assertEquals("alice", text(list, 0, R.id.user_nickname));
        assertEquals("匿名用户", text(list, 1, R.id.user_nickname));
        // tap returns the intent the row click starts; its id extra is the stored question's
        // object id, used next to store a comment directly before the detail screen loads.
        Intent open = tap(feed, list, 0);
        assertEquals(QuestionDetailActivity.class.getName(), open.getComponent().getClassName());
        String id = open.getStringExtra(ID);
        comment(id, "先来的评论");

        QuestionDetailActivity d = Robolectric.buildActivity(QuestionDetailActivity.class, open).setup().get();
        ListView comments = d.findViewById(R.id.detail_list_id);
        // One stored comment gives a count of two with the comment at position 1, so position 0
        // holds another row and comments are read from 1 onward.
        waitFor(() -> count(comments) == 2);
        assertEquals("这是什么花？", text(d, R.id.title_id));
        assertEquals("alice", text(d, R.id.user_name_id));
        assertEquals("先来的评论", text(comments, 1, R.id.comment_content));

        // An empty comment is refused with a toast before anything is stored.
        d.findViewById(R.id.commit_button_id2).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.comment_input_id)).setText("像是月季");
        d.findViewById(R.id.commit_button_id2).performClick();
        layoutWhenEmptied(comments);
        waitFor(() -> count(comments) == 3);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new comment takes position 1, ahead of the earlier one, so comments are listed
        // newest first.
        assertEquals("像是月季", text(comments, 1, R.id.comment_content));
        assertEquals("alice", text(comments, 1, R.id.comment_nickname));
        // Two stored comments for this question: the one seeded through the helper and the one
        // just submitted.
        assertEquals(2, storedComments(id).size());
    }

    @Test
    public void contentImageOpensFullScreenPopupOverTheDetail() throws Exception {
        // A question saved with an image address on the test's server, so the detail screen has a
        // content image to tap.
        QuestionLists row = new QuestionLists();
        row.setTitle("这是什么花？");
        row.setNative_image_url(server.baseUrl() + "/flower.jpg");
        String id = save(row);
        QuestionDetailActivity d = Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra(ID, id)).setup().get();
        waitFor(() -> "这是什么花？".equals(text(d, R.id.title_id)));
        d.findViewById(R.id.content_img_id).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's root layout params must carry a window token, which holds only once it is
        // attached to a window.
        assertNotNull(((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
        // Tapping the enlarged image inside the popup dismisses it.
        popup.getContentView().findViewById(R.id.pop_image_popupid).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void leavingQuestionDetailWhileLoadingClosesItsDialog() {
        // leaveWhileLoading returns the loading dialog of a detail screen left before its load
        // finished; that dialog must no longer be showing.
        assertFalse(leaveWhileLoading(QuestionDetailActivity.class).isShowing());
    }

    @Test
    public void questionFeedPagesRefreshesAndOpensDetail() throws Exception {
        // A question the feed must not list; with it stored, the feed shows only the 21 added
        // next.
        question(null, "不公开的问题", false);
        String newest = null;
        for (int i = 1; i <= 21; i++) {
            newest = question(null, "问题" + i, true);
        }
        QuestionListsActivity feed = Robolectric.buildActivity(QuestionListsActivity.class).setup().get();
        ListView list = feed.findViewById(R.id.list_view);
        // pageThrough scrolls the feed until 21 rows are shown, the hidden question left out.
        pageThrough(list, feed.findViewById(R.id.recylerView), 21);
        assertEquals("问题21", text(list, 0, R.id.content));
        // The newest question heads the list, and tapping it carries the id saved last.
        assertEquals(newest, tap(feed, list, 0).getStringExtra(ID));
        breakTable("QuestionLists");        // a failed load-more keeps the rows shown
        pullUp(list, feed.findViewById(R.id.recylerView));
        // idle lets the failed load-more finish before the rows are counted.
        idle();
        assertEquals(20, count(list));
    }

    @Test
    public void emptyQuestionFeedShowsServerQuestions() throws Exception {
        // Only a hidden question is stored, so the feed has nothing of its own and lists the three
        // questions the test's server provides.
        question(null, "不公开的问题", false);
        QuestionListsActivity feed = Robolectric.buildActivity(QuestionListsActivity.class).setup().get();
        ListView list = feed.findViewById(R.id.list_view);
        waitFor(() -> count(list) == 3);
        assertEquals("山路边开的紫色小花叫什么名字？", text(list, 0, R.id.content));
        assertEquals("周末爬山", text(list, 0, R.id.user_nickname));
        // Server questions have no stored id, so tapping one starts nothing and tap returns null.
        assertNull("server rows are not Bmob rows and do not open", tap(feed, list, 0));
        String mine = question(null, "我的问题", true);
        // Once a listed question exists, a pull-down refresh replaces the three server rows with
        // it alone.
        pullDown(list, feed.findViewById(R.id.recylerView));
        waitFor(() -> count(list) == 1);
        assertEquals(mine, tap(feed, list, 0).getStringExtra(ID));
        breakTable("QuestionLists");        // a failed refresh empties the feed at once, then the server's questions come
        // onRefresh is called directly with the table broken; the adapter must be told of the
        // emptying before the server questions arrive.
        feed.onRefresh();
        assertListToldOfChanges(list);
        waitFor(() -> count(list) == 3);
    }
}
