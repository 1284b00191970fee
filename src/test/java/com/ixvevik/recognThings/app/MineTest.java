/*
 * Checks the Mine tab's own lists, my published results and my questions, reached from
 * PersonalCenterActivity after a login. The list tests seed the logged-in user's rows beside
 * another user's and page with onLoadMore. They then open a row's detail screen, comment on it and
 * delete it through the shared comment and delete steps, and check the counts left in the store.
 * Other tests cover the empty state after the last row is deleted or when only other users have
 * rows, the login gate on four Mine entries, and dialogs closing when a detail screen is left
 * while loading.
 */
package com.ixvevik.recognThings.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvevik.recognThings.app.activity.LoginActivity;
import com.ixvevik.recognThings.app.activity.MyQuestionDetailActivity;
import com.ixvevik.recognThings.app.activity.MyQuestionListsActivity;
import com.ixvevik.recognThings.app.activity.MyReleaseRecordActivity;
import com.ixvevik.recognThings.app.activity.MyReleaseResultDetailActivity;
import com.ixvevik.recognThings.app.activity.PersonalCenterActivity;
import com.ixvevik.recognThings.app.activity.RecognBuildingActivity;
import com.ixvevik.recognThings.app.model.CommentItem;
import com.ixvevik.recognThings.app.model.CommunityItemModel;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static com.ixvevik.recognThings.app.Steps.clickDialogButton;
import static com.ixvevik.recognThings.app.Steps.count;
import static com.ixvevik.recognThings.app.Steps.layoutWhenEmptied;
import static com.ixvevik.recognThings.app.Steps.leaveWhileLoading;
import static com.ixvevik.recognThings.app.Steps.login;
import static com.ixvevik.recognThings.app.Steps.open;
import static com.ixvevik.recognThings.app.Steps.question;
import static com.ixvevik.recognThings.app.Steps.questionCount;
import static com.ixvevik.recognThings.app.Steps.result;
import static com.ixvevik.recognThings.app.Steps.resultCount;
import static com.ixvevik.recognThings.app.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: my published results and my questions, from the Mine tab, and the Mine rows that need a login. */
public class MineTest extends AppTest {

    /** Clicks a Mine-tab entry and starts the screen it opens, with the intent it sent. */
    private static <T extends Activity> T openFromMine(int entry, Class<T> expected) {
        // Each call builds a fresh personal center, so it reads the current session.
        PersonalCenterActivity mine = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        mine.findViewById(entry).performClick();
        return open(expected, shadowOf(mine).getNextStartedActivity());
    }

    /** Taps a list row and starts the screen it opens, with the intent it sent. */
    private static <T extends Activity> T openRow(Activity list, int listId, int row, Class<T> expected) {
        ((ListView) list.findViewById(listId)).performItemClick(null, row, row);
        // The row click above uses a null view and the row index as both position and id; open
        // then starts the screen from the intent it sent.
        return open(expected, shadowOf(list).getNextStartedActivity());
    }

    /** Comments on a detail screen: an empty one is refused, a written one is listed under the header and stays on a refresh. */
    private static void comment(Activity detail) throws InterruptedException {
        // The comment list's first row is not a comment, so one new comment makes two rows, with
        // it at index 1.
        ListView comments = detail.findViewById(R.id.swipe_list);
        // An empty submit must be refused with a toast before any comment is written.
        detail.findViewById(R.id.submit_comment).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("真好看");
        detail.findViewById(R.id.submit_comment).performClick();
        waitFor(() -> count(comments) == 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("真好看", ((CommentItem) comments.getItemAtPosition(1)).getContent());
        assertEquals("", text(detail, R.id.comment_edit));
        ((SwipeRefreshLayout.OnRefreshListener) detail).onRefresh();
        // After onRefresh empties the list, a layout pass runs on it; the wait then shows the
        // comment came back from the store.
        layoutWhenEmptied(comments);
        waitFor(() -> count(comments) == 2);
    }

    /** Deletes from a detail screen, declining its confirm dialog once first. */
    private static void delete(Activity detail) throws InterruptedException {
        // The first delete is cancelled and the screen must stay open; the second is confirmed,
        // and the screen finishes with a toast.
        detail.findViewById(R.id.delete_button).performClick();
        clickDialogButton(R.string.cancel);
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.delete_button).performClick();
        clickDialogButton(R.string.ok);
        waitFor(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /** Publishes the landmark from its result screen, as the logged-in user does. */
    private static void publishLandmark(String landmark) throws Exception {
        // A small file in the cache dir gives the screen a real photo path.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "landmark.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The extras carry a JSON result holding the landmark name, the photo path and result type
        // 6.
        RecognBuildingActivity screen = Robolectric.buildActivity(RecognBuildingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecognBuildingActivity.class)
                        .putExtra("PREFERENCES_GLOBAL_COMMON_RESULT", "{\"result\":{\"landmark\":\"" + landmark + "\"}}")
                        .putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE", photo.getPath())
                        .putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", 6)).setup().get();
        // Send is clicked only once the private oss field, read by reflection, is set.
        waitFor(() -> ReflectionHelpers.getField(screen, "oss") != null);
        screen.findViewById(R.id.button_send).performClick();
        // The screen finishes after publishing, and the wait relies on that.
        waitFor(screen::isFinishing);
    }

    @Test
    public void myResultsListOnlyMineInPagesThenDetailCommentAndDelete() throws Exception {
        // dave gets 20 results plus the landmark, 21 in all; the other user's row must not appear.
        String name = login("code-dave");
        for (int i = 1; i <= 20; i++) {
            result(name, "结果" + i, 2, true);
        }
        publishLandmark("天安门");
        result("someone else", "老虎", 2, true);
        MyReleaseRecordActivity list = openFromMine(R.id.layout_release_record, MyReleaseRecordActivity.class);
        ListView listView = list.findViewById(R.id.listViewMyRelease);
        // The first page holds 20, with the landmark, published last, at row 0.
        waitFor(() -> count(listView) == 20);
        assertEquals("天安门", ((CommunityItemModel) listView.getItemAtPosition(0)).getName());
        // The second page adds the one remaining row, and every row carries dave's name.
        list.onLoadMore();
        waitFor(() -> count(listView) == 21);
        for (int i = 0; i < 21; i++) {
            assertEquals(name, ((CommunityItemModel) listView.getItemAtPosition(i)).getUser_name());
        }
        // A further load-more with nothing left keeps 21 rows and no empty-state view.
        list.onLoadMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, count(listView));
        assertEquals(View.GONE, list.findViewById(R.id.emptyResultRecord).getVisibility());

        MyReleaseResultDetailActivity detail = openRow(list, R.id.listViewMyRelease, 0, MyReleaseResultDetailActivity.class);
        waitFor(() -> "天安门".equals(text(detail, R.id.result_name)));
        comment(detail);
        delete(detail);
        // Deleting the landmark leaves dave's 20 seeded results.
        assertEquals(20, resultCount(name));
    }

    @Test
    public void myListsEmptyOnRefreshOnceTheirLastRowIsDeleted() throws Exception {
        String name = login("code-hank");
        result(name, "老虎", 2, true);
        question(name, "这是什么？", true);
        MyReleaseRecordActivity results = openFromMine(R.id.layout_release_record, MyReleaseRecordActivity.class);
        ListView resultList = results.findViewById(R.id.listViewMyRelease);
        waitFor(() -> count(resultList) == 1);
        MyReleaseResultDetailActivity result = openRow(results, R.id.listViewMyRelease, 0, MyReleaseResultDetailActivity.class);
        waitFor(() -> "老虎".equals(text(result, R.id.result_name)));
        // Deleting the only result, then refreshing, must empty the list and show the empty-state
        // view; the questions list is checked the same way below.
        delete(result);
        results.onRefresh();
        waitFor(() -> results.findViewById(R.id.emptyResultRecord).getVisibility() == View.VISIBLE);
        assertEquals(0, count(resultList));

        MyQuestionListsActivity questions = openFromMine(R.id.question_layout, MyQuestionListsActivity.class);
        ListView questionList = questions.findViewById(R.id.listViewMyQuestion);
        waitFor(() -> count(questionList) == 1);
        MyQuestionDetailActivity question = openRow(questions, R.id.listViewMyQuestion, 0, MyQuestionDetailActivity.class);
        waitFor(() -> "这是什么？".equals(text(question, R.id.title_text)));
        delete(question);
        questions.onRefresh();
        waitFor(() -> questions.findViewById(R.id.emptyResultRecord).getVisibility() == View.VISIBLE);
        assertEquals(0, count(questionList));
    }

    @Test
    public void mineRowsNeedLoginAndListsShowAnEmptyState() throws Exception {
        PersonalCenterActivity mine = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // Without a login, each of these four entries opens the login screen with a toast.
        for (int entry : new int[]{R.id.layout_release_record, R.id.question_layout, R.id.collect_layout, R.id.renewal_layout}) {
            mine.findViewById(entry).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
            assertEquals("请先登录或注册", ShadowToast.getTextOfLatestToast());
        }

        login("code-erin");
        // Rows exist only for another user, so both lists show their empty state and no rows.
        result("someone else", "老虎", 2, true);
        question("someone else", "这是什么？", true);
        MyReleaseRecordActivity results = openFromMine(R.id.layout_release_record, MyReleaseRecordActivity.class);
        waitFor(() -> results.findViewById(R.id.emptyResultRecord).getVisibility() == View.VISIBLE);
        assertEquals("您还没有记录哦", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(results.findViewById(R.id.listViewMyRelease)));
        MyQuestionListsActivity questions = openFromMine(R.id.question_layout, MyQuestionListsActivity.class);
        waitFor(() -> questions.findViewById(R.id.emptyResultRecord).getVisibility() == View.VISIBLE);
        assertEquals(0, count(questions.findViewById(R.id.listViewMyQuestion)));
    }

    @Test
    public void leavingMyDetailScreensWhileLoadingClosesTheirDialogs() {
        // Each detail screen is left while still loading, and what leaveWhileLoading returns must
        // not be showing.
        assertFalse(leaveWhileLoading(MyReleaseResultDetailActivity.class).isShowing());
        assertFalse(leaveWhileLoading(MyQuestionDetailActivity.class).isShowing());
    }

    @Test
    public void myQuestionsListOnlyMineThenDetailCommentAndDelete() throws Exception {
        String name = login("code-gina");
        for (int i = 1; i <= 20; i++) {
            // gina gets 20 questions, exactly one page; the other user's question must not join
            // it.
            question(name, "问题" + i, true);
        }
        question("someone else", "这是什么树？", true);
        MyQuestionListsActivity list = openFromMine(R.id.question_layout, MyQuestionListsActivity.class);
        ListView listView = list.findViewById(R.id.listViewMyQuestion);
        waitFor(() -> count(listView) == 20);
        // Load-more finds nothing of gina's beyond the first page, so the count stays 20.
        list.onLoadMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, count(listView));
        assertEquals(View.GONE, list.findViewById(R.id.emptyResultRecord).getVisibility());

        MyQuestionDetailActivity detail = openRow(list, R.id.listViewMyQuestion, 0, MyQuestionDetailActivity.class);
        // Row 0 is the newest question, 问题20.
        waitFor(() -> "问题20".equals(text(detail, R.id.title_text)));
        comment(detail);
        delete(detail);
        // Only gina's question is deleted; the other user's stays.
        assertEquals(19, questionCount(name));
        assertEquals(1, questionCount("someone else"));
    }
}
