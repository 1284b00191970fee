package com.ixvevik.recognThings.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvevik.recognThings.app.activity.AnimalListsActivity;
import com.ixvevik.recognThings.app.activity.DistinguishDetailActivity;
import com.ixvevik.recognThings.app.activity.DistinguishListsActivity;
import com.ixvevik.recognThings.app.activity.LoginActivity;
import com.ixvevik.recognThings.app.activity.MemberTreatmentActivity;
import com.ixvevik.recognThings.app.activity.PlantListsActivity;
import com.ixvevik.recognThings.app.model.CommentLists;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.net.HttpHelper;
import com.ixvevik.recognThings.app.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Plant and animal feeds, the result detail with its comments, and DistinguishListsActivity. */
public class FeedsTest extends AppTest {

    static final String ID = "PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID";

    /** Saves a row through its model and waits for the save's callback; returns its object id. */
    static String save(BmobObject row) throws InterruptedException {
        boolean[] done = {false};
        row.save(new SaveListener<String>() {
            @Override
            public void done(String id, BmobException e) {
                done[0] = e == null;
            }
        });
        waitFor(() -> done[0]);
        return row.getObjectId();
    }

    static String result(String name, int type, boolean release) throws InterruptedException {
        ResultLists r = new ResultLists();
        r.setName(name);
        r.setResultType(type);
        r.setCanRelease(release);
        r.setSimilar_score("0.5");
        return save(r);
    }

    static String comment(String detailId, String text) throws InterruptedException {
        CommentLists c = new CommentLists();
        c.setDetailId(detailId);
        c.setCommentContent(text);
        return save(c);
    }

    static List<CommentLists> storedComments(String detailId) throws InterruptedException {
        List<CommentLists> out = new ArrayList<>();
        boolean[] done = {false};
        BmobQuery<CommentLists> q = new BmobQuery<>();
        q.addWhereEqualTo("detailId", detailId);
        q.findObjects(new FindListener<CommentLists>() {
            @Override
            public void done(List<CommentLists> list, BmobException e) {
                out.addAll(list);
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return out;
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** One finger drag from y=from to y=to on the view, as the touch screen delivers it. */
    static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, to, 0));
    }

    static int count(ListView list) {
        return list.getAdapter().getCount();
    }

    static CharSequence text(ListView list, int position, int viewId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText();
    }

    /**
     * Pages a feed of `total` rows (20 < total <= 40) as a user does: scroll to the last row and pull up
     * (the next page), pull up again (the end: the rows stay), then back at the top pull down (refresh).
     */
    static void pageThrough(ListView list, View swipe, int total) throws InterruptedException {
        waitFor(() -> count(list) == 20);
        for (int i = 0; i < 2; i++) {
            list.setSelection(count(list) - 1);
            idle();
            drag(swipe, 400, 200);
            waitFor(() -> count(list) == total);
        }
        idle();
        assertEquals(total, count(list));
        pullDown(list, swipe);
        waitFor(() -> count(list) == 20);
    }

    /** At the top of the list, a pull down: the refresh gesture. */
    static void pullDown(ListView list, View swipe) throws InterruptedException {
        list.setSelection(0);
        idle();
        drag(swipe, 10, 400);
        idle();
    }

    /** Taps the row as a user does and returns the started intent. */
    static Intent tap(Activity a, ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void plantFeedPagesRefreshesAndOpensDetail() throws Exception {
        String newest = null;
        for (int i = 1; i <= 25; i++) {
            newest = result("plant" + i, i % 2 == 0 ? 3 : 4, true);
        }
        result("cat", 2, true);
        result("hidden", 3, false);
        PlantListsActivity a = Robolectric.buildActivity(PlantListsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        pageThrough(list, a.findViewById(R.id.refreshLayout), 25);
        assertEquals("plant25", text(list, 0, R.id.result_content_TextView));
        assertEquals("匿名用户", text(list, 0, R.id.username_TextView));
        assertEquals("50.0%", text(list, 0, R.id.similar_TextView));
        Intent open = tap(a, list, 0);
        assertEquals(DistinguishDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest, open.getStringExtra(ID));
    }

    @Test
    public void animalFeedPagesRefreshesAndOpensDetail() throws Exception {
        result("rose", 3, true);
        String oldest = result("animal1", 2, true);
        for (int i = 2; i <= 21; i++) {
            result("animal" + i, 2, true);
        }
        AnimalListsActivity a = Robolectric.buildActivity(AnimalListsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        pageThrough(list, a.findViewById(R.id.swipe_refresh_view), 21);
        assertEquals("animal21", text(list, 0, R.id.result_content_TextView));
        list.setSelection(count(list) - 1);
        idle();
        drag(a.findViewById(R.id.swipe_refresh_view), 400, 200);
        waitFor(() -> count(list) == 21);
        assertEquals(oldest, tap(a, list, 20).getStringExtra(ID));
    }

    @Test
    public void emptyFeedsShowServerRowsUnderOfficialName() throws Exception {
        for (String q : new String[]{"name=兰花&resultType=3", "name=菊花&resultType=3", "name=柴犬&resultType=2"}) {
            assertNotNull(HttpHelper.get("https://results.example:8848/savePzswResult?similar_score=0.9&" + q, null));
        }
        result("unpublished", 3, false);
        PlantListsActivity p = Robolectric.buildActivity(PlantListsActivity.class).setup().get();
        ListView plants = p.findViewById(R.id.listView);
        waitFor(() -> count(plants) == 2);
        assertEquals("菊花", text(plants, 0, R.id.result_content_TextView));
        assertEquals("拍照识物官方", text(plants, 1, R.id.username_TextView));
        assertNull("server rows are not Bmob rows and do not open", tap(p, plants, 0));
        String mine = result("百合", 4, true);
        pullDown(plants, p.findViewById(R.id.refreshLayout));
        waitFor(() -> count(plants) == 1);
        assertEquals(mine, tap(p, plants, 0).getStringExtra(ID));

        AnimalListsActivity a = Robolectric.buildActivity(AnimalListsActivity.class).setup().get();
        ListView animals = a.findViewById(R.id.list_view);
        waitFor(() -> count(animals) == 1);
        assertEquals("柴犬", text(animals, 0, R.id.result_content_TextView));
        assertEquals("拍照识物官方", text(animals, 0, R.id.username_TextView));
    }

    static DistinguishDetailActivity openDetail(String id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DistinguishDetailActivity.class).putExtra(ID, id);
        DistinguishDetailActivity d = Robolectric.buildActivity(DistinguishDetailActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) d.findViewById(R.id.classify_name)).getText().length() > 0);
        idle();
        return d;
    }

    @Test
    public void detailShowsResultAndCommentsAndTakesANewComment() throws Exception {
        ResultLists r = new ResultLists();
        r.setName("月季");
        r.setResultType(4);
        r.setSimilar_score("0.875");
        r.setCalorie("52");
        r.setBaike_url("https://baike.example/rose");
        r.setImage_url(server.baseUrl() + "/img/ff0000.png");
        String id = save(r);
        comment(id, "旧评论");
        comment(id, "新评论");
        comment("other", "别处的评论");
        DistinguishDetailActivity d = openDetail(id);
        assertEquals("匿名用户", ((TextView) d.findViewById(R.id.name)).getText());
        assertEquals("87.5%", ((TextView) d.findViewById(R.id.score)).getText());
        assertEquals("52/100g", ((TextView) d.findViewById(R.id.calorie)).getText());
        assertEquals(r.getCreatedAt(), ((TextView) d.findViewById(R.id.time)).getText());
        ListView list = d.findViewById(R.id.retStrsList);
        assertEquals(3, count(list));
        assertEquals("新评论", text(list, 1, R.id.comment_content));
        assertEquals("旧评论", text(list, 2, R.id.comment_content));

        d.findViewById(R.id.submit_btn).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        UserSession.setUsername(d, "alice");
        EditText input = d.findViewById(R.id.comment_input);
        input.setText("真好看");
        d.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> count(list) == 4);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("真好看", text(list, 1, R.id.comment_content));
        assertEquals("alice", text(list, 1, R.id.comment_nickname));
        assertEquals("", input.getText().toString());
        assertEquals(3, storedComments(id).size());

        d.findViewById(R.id.baike).performClick();
        Intent baike = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, baike.getAction());
        assertEquals("https://baike.example/rose", baike.getDataString());
        d.findViewById(R.id.search).performClick();
        Intent search = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://www.baidu.com/s?wd=如何养月季", search.getData().toString());
    }

    @Test
    public void detailOfNamedUserWithoutCalorieOrEncyclopediaLink() throws Exception {
        ResultLists r = new ResultLists();
        r.setName("柴犬");
        r.setResultType(2);
        r.setUser_name("bob");
        r.setSimilar_score("0.5");
        DistinguishDetailActivity d = openDetail(save(r));
        assertEquals("bob", ((TextView) d.findViewById(R.id.name)).getText());
        assertEquals(View.GONE, d.findViewById(R.id.calorie_layout).getVisibility());
        d.findViewById(R.id.baike).performClick();
        assertEquals("https://www.baidu.com/s?wd=柴犬", shadowOf(d).getNextStartedActivity().getData().toString());
    }

    @Test
    public void savingTheImageIsForMembers() throws Exception {
        ResultLists r = new ResultLists();
        r.setName("月季");
        r.setResultType(4);
        DistinguishDetailActivity d = openDetail(save(r));
        ViewGroup header = (ViewGroup) d.findViewById(R.id.image).getParent();
        View saveImage = null;
        for (int i = 0; i < header.getChildCount(); i++) {
            View v = header.getChildAt(i);
            if (v instanceof TextView && "保存图片".contentEquals(((TextView) v).getText())) {
                saveImage = v;
            }
        }
        saveImage.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        UserSession.setUsername(d, "alice");
        saveImage.performClick();
        assertEquals(MemberTreatmentActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        UserSession.setMember(d, true);
        saveImage.performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void distinguishListsListsPublishedResultsAndOpensDetail() throws Exception {
        String older = result("月季", 4, true);
        result("柴犬", 2, true);
        DistinguishListsActivity a = Robolectric.buildActivity(DistinguishListsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.community_listView);
        waitFor(() -> count(list) == 2);
        assertEquals("柴犬", text(list, 0, R.id.result_content_TextView));
        Intent open = tap(a, list, 1);
        assertEquals(DistinguishDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(older, open.getStringExtra(ID));
    }
}
