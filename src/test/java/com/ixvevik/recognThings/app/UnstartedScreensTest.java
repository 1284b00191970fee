/*
 * Builds screens that no other screen starts, giving them the extras they read, and checks them
 * against rows saved to the backend through Steps. It covers an ad splash that closes when no ad
 * arrives. It covers a topic detail screen that lists comments matching its topic id, sends a
 * logged-out user to login before collecting, and refuses an empty comment. It also covers the
 * logged-in user's list of collected topics and the detail screen that comments on a collected
 * topic and removes it. Answers come from worker threads, so the tests rely on waitFor and on
 * helpers that run the main looper one task at a time.
 */
package com.ixvevik.recognThings.app;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvevik.recognThings.app.activity.KaiPingAdActivity;
import com.ixvevik.recognThings.app.activity.LatesTopicsDetailActivity;
import com.ixvevik.recognThings.app.activity.LoginActivity;
import com.ixvevik.recognThings.app.activity.MyLatesTopicsDetailActivity;
import com.ixvevik.recognThings.app.activity.MyLatesTopicstListsActivity;
import com.ixvevik.recognThings.app.model.CollectTopic;
import com.ixvevik.recognThings.app.model.CommentItem;
import com.ixvevik.recognThings.app.model.LatesTopicsItemModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.bmob.v3.BmobQuery;

import static com.ixvevik.recognThings.app.Steps.comment;
import static com.ixvevik.recognThings.app.Steps.count;
import static com.ixvevik.recognThings.app.Steps.layoutWhenEmptied;
import static com.ixvevik.recognThings.app.Steps.leaveWhileLoading;
import static com.ixvevik.recognThings.app.Steps.login;
import static com.ixvevik.recognThings.app.Steps.save;
import static com.ixvevik.recognThings.app.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the screens nothing starts, started with the extras they read. */
public class UnstartedScreensTest extends AppTest {

    /**
     * Reads every collected-topic row with no filter, so the results include other users' rows.
     */
    private static List<CollectTopic> collectedTopics() throws InterruptedException {
        return new Steps.Rows<CollectTopic>() { }.of(new BmobQuery<>());
    }

    private static CollectTopic topic(String user, String type, String content) {
        CollectTopic topic = new CollectTopic();
        topic.setUser_name(user);
        topic.setData_type(type);
        topic.setContent(content);
        return topic;
    }

    /**
     * Adapter positions count the header views first, so index 0 is the first comment after the
     * headers.
     */
    private static String commentAt(ListView list, int index) {
        return ((CommentItem) list.getAdapter().getItem(list.getHeaderViewsCount() + index)).getContent();
    }

    @Test
    public void kaiPingAdClosesWithoutAnAd() throws Exception {
        KaiPingAdActivity splash = Robolectric.buildActivity(KaiPingAdActivity.class).setup().get();
        waitFor(splash::isFinishing);
    }

    @Test
    public void topicDetailShowsCommentsTakesOneAndCollects() throws Exception {
        // Two comments on different topic ids are stored; only the one on topic-1 may appear on
        // this screen.
        comment("topic-1", "看叶子像是月季");
        comment("topic-2", "别的话题");

        Intent extras = new Intent().putExtra("LATES_TOPICS_ID", "topic-1")
                .putExtra("LATES_TOPICS_TYPE", "植物").putExtra("LATES_TOPICS_CONTENT", "这是什么花？");
        LatesTopicsDetailActivity detail = Robolectric.buildActivity(LatesTopicsDetailActivity.class, extras).setup().get();
        ListView comments = detail.findViewById(R.id.detail_refresh_list_view);
        waitFor(() -> count(comments) == 2);
        assertEquals("植物", text(detail, R.id.topic_type));
        assertEquals("这是什么花？", text(detail, R.id.topic_content));
        assertEquals("看叶子像是月季", commentAt(comments, 0));

        detail.findViewById(R.id.detail_collect).performClick();
        // Collecting while logged out only starts the login screen and stores nothing.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(collectedTopics().isEmpty());

        login("code-xiaoming");
        detail.findViewById(R.id.detail_submit).performClick();
        // An empty comment is refused with a toast.
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.detail_comment)).setText("是月季，花期很长");
        detail.findViewById(R.id.detail_submit).performClick();
        // Submitting reloads the comments. The helper lays the list out at the moment the reload
        // has emptied it, so reaching the count of 3 afterwards shows the list view stayed in step
        // through the reload.
        layoutWhenEmptied(comments);
        waitFor(() -> count(comments) == 3);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new comment is at index 0, ahead of the older one.
        assertEquals("是月季，花期很长", commentAt(comments, 0));

        detail.findViewById(R.id.detail_collect).performClick();
        // The collect save answers on a worker thread, so the test waits for its success toast.
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        List<CollectTopic> collected = collectedTopics();
        assertEquals(1, collected.size());
        assertEquals("植物", collected.get(0).getData_type());
        assertEquals("这是什么花？", collected.get(0).getContent());
    }

    @Test
    public void leavingTopicDetailsWhileLoadingClosesTheirDialogs() {
        // Each screen is destroyed as soon as its loading dialog shows, and that dialog must no
        // longer be showing afterwards.
        assertFalse(leaveWhileLoading(LatesTopicsDetailActivity.class).isShowing());
        assertFalse(leaveWhileLoading(MyLatesTopicsDetailActivity.class).isShowing());
    }

    @Test
    public void collectedTopicsListOpensDetailWhichCommentsAndUncollects() throws Exception {
        String name = login("code-xiaoming");
        // Two rows belong to this user and one to another, saved in this order. The list must show
        // only this user's two, with the later one first.
        save(topic(name, "动物", "这是什么鸟？"));
        save(topic("小红", "植物", "别人的收藏"));
        save(topic(name, "植物", "这是什么树？"));

        MyLatesTopicstListsActivity list = Robolectric.buildActivity(MyLatesTopicstListsActivity.class).setup().get();
        ListView topics = list.findViewById(R.id.push_list);
        waitFor(() -> count(topics) == 2);
        LatesTopicsItemModel newest = (LatesTopicsItemModel) topics.getAdapter().getItem(0);
        assertEquals("这是什么树？", newest.getContent());
        shadowOf(topics).performItemClick(0);
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        // Tapping the row passes that topic's object id as the extra the detail screen reads.
        assertEquals(newest.getObjectId(), toDetail.getStringExtra("LATES_TOPICS_ID"));

        MyLatesTopicsDetailActivity detail = Robolectric.buildActivity(MyLatesTopicsDetailActivity.class, toDetail).setup().get();
        assertEquals("植物", text(detail, R.id.tv_type));
        assertEquals("这是什么树？", text(detail, R.id.tv_content));
        ListView comments = detail.findViewById(R.id.my_list_view);
        ((EditText) detail.findViewById(R.id.comment_input)).setText("像是银杏");
        detail.findViewById(R.id.submit_button).performClick();
        // The expected count is the header views plus the one new comment.
        waitFor(() -> count(comments) == comments.getHeaderViewsCount() + 1);
        assertEquals("像是银杏", commentAt(comments, 0));
        // A refresh reloads the comments. The same emptied-list layout check applies, and the
        // count must return to the headers plus one comment.
        detail.onRefresh();
        layoutWhenEmptied(comments);
        waitFor(() -> count(comments) == comments.getHeaderViewsCount() + 1);

        detail.findViewById(R.id.btn_collect).performClick();
        // Uncollecting deletes this collection and closes the detail screen.
        waitFor(detail::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        List<CollectTopic> left = collectedTopics();
        // Three rows were saved, so two remain, and neither is the deleted one; the other user's
        // row is one of the two.
        assertEquals(2, left.size());
        assertTrue(left.stream().noneMatch(t -> t.getObjectId().equals(newest.getObjectId())));
    }

    @Test
    public void collectedTopicsListEmptiesOnRefreshOnceTheLastIsUncollected() throws Exception {
        // Only one collected topic exists for the logged-in user.
        save(topic(login("code-xiaoming"), "植物", "这是什么树？"));
        MyLatesTopicstListsActivity list = Robolectric.buildActivity(MyLatesTopicstListsActivity.class).setup().get();
        ListView topics = list.findViewById(R.id.push_list);
        waitFor(() -> count(topics) == 1);
        shadowOf(topics).performItemClick(0);
        MyLatesTopicsDetailActivity detail = Robolectric.buildActivity(MyLatesTopicsDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.btn_collect).performClick();
        waitFor(detail::isFinishing);
        // After its only row is uncollected, refreshing must empty the list rather than keep the
        // old row.
        list.onRefresh();
        waitFor(() -> count(topics) == 0);
    }
}
