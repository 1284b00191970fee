/*
 * Drives the plant, animal and community feed screens and the result detail screen under
 * Robolectric, against rows saved through the shared Steps helpers. Each feed test seeds rows,
 * builds the activity and waits for the ListView to reach an expected count. It then checks row
 * text, which result a tap opens, and what pull-up and pull-down do when the ResultLists table is
 * broken. The detail tests open DistinguishDetailActivity by result id through openDetail and
 * check the header fields, the comment list and its submit flow, the encyclopedia and search
 * intents, and the member gate on saving the image.
 */
package com.ixvevik.recognThings.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvevik.recognThings.app.activity.AnimalListsActivity;
import com.ixvevik.recognThings.app.activity.DistinguishDetailActivity;
import com.ixvevik.recognThings.app.activity.DistinguishListsActivity;
import com.ixvevik.recognThings.app.activity.LoginActivity;
import com.ixvevik.recognThings.app.activity.MemberTreatmentActivity;
import com.ixvevik.recognThings.app.activity.PlantListsActivity;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.net.HttpHelper;
import com.ixvevik.recognThings.app.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static com.ixvevik.recognThings.app.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the plant and animal feeds, the result detail with its comments, and DistinguishListsActivity. */
public class FeedsTest extends AppTest {

    @Test
    public void plantFeedPagesRefreshesAndOpensDetail() throws Exception {
        // Rows are saved oldest first, so the last id kept here is the one the newest-first feed
        // puts at row 0.
        String newest = null;
        for (int i = 1; i <= 25; i++) {
            // Even i saves resultType 3 and odd i saves 4, so both types must reach the plant feed
            // for all 25 rows to be paged through.
            newest = result(null, "plant" + i, i % 2 == 0 ? 3 : 4, true);
        }
        // The type-2 row and the unpublished row below are seeded so that the plant feed is shown
        // to leave them out.
        result(null, "cat", 2, true);
        result(null, "hidden", 3, false);
        PlantListsActivity a = Robolectric.buildActivity(PlantListsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // The later counts show that the list ends this walk on a first page of 20 rows.
        pageThrough(list, a.findViewById(R.id.refreshLayout), 25);
        assertEquals("plant25", text(list, 0, R.id.result_content_TextView));
        assertEquals("匿名用户", text(list, 0, R.id.username_TextView));
        // Row 0 must show the anonymous name in place of a user name, and its similarity score as
        // a percentage.
        assertEquals("50.0%", text(list, 0, R.id.similar_TextView));
        // tap returns the intent the row click started; row 0 must open the detail screen for the
        // newest id.
        Intent open = tap(a, list, 0);
        assertEquals(DistinguishDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest, open.getStringExtra(ID));
        breakTable("ResultLists");          // a failed load-more keeps the rows shown
        pullUp(list, a.findViewById(R.id.refreshLayout));
        idle();
        // 20 is the first page that was on screen before the failed pull-up.
        assertEquals(20, count(list));
    }

    @Test
    public void animalFeedPagesRefreshesAndOpensDetail() throws Exception {
        // The type-3 row must stay out of the animal feed, which is filled by 21 type-2 rows.
        result(null, "rose", 3, true);
        // Saved first, animal1 is the oldest and ends at the last index, 20, once the second page
        // loads.
        String oldest = result(null, "animal1", 2, true);
        for (int i = 2; i <= 21; i++) {
            result(null, "animal" + i, 2, true);
        }
        AnimalListsActivity a = Robolectric.buildActivity(AnimalListsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        // After this walk the list is back to 20 rows, so the pull-up below brings in just the
        // 21st.
        pageThrough(list, a.findViewById(R.id.swipe_refresh_view), 21);
        assertEquals("animal21", text(list, 0, R.id.result_content_TextView));
        pullUp(list, a.findViewById(R.id.swipe_refresh_view));
        waitFor(() -> count(list) == 21);
        assertEquals(oldest, tap(a, list, 20).getStringExtra(ID));
        breakTable("ResultLists");          // a failed load-more keeps the rows shown
        pullUp(list, a.findViewById(R.id.swipe_refresh_view));
        idle();
        assertEquals(21, count(list));
    }

    @Test
    public void emptyFeedsShowServerRowsUnderOfficialName() throws Exception {
        // Three rows are posted to the results server, two plants of type 3 and one animal of type
        // 2; an empty response body fails the test.
        for (String q : new String[]{"name=兰花&resultType=3", "name=菊花&resultType=3", "name=柴犬&resultType=2"}) {
            assertFalse(HttpHelper.get("https://results.example:8848/savePzswResult?similar_score=0.9&" + q, null).isEmpty());
        }
        // An unpublished Bmob row gives the plant feed no published Bmob rows, so it falls back to
        // the server's two plants.
        result(null, "unpublished", 3, false);
        PlantListsActivity p = Robolectric.buildActivity(PlantListsActivity.class).setup().get();
        ListView plants = p.findViewById(R.id.listView);
        waitFor(() -> count(plants) == 2);
        // The later-posted 菊花 comes first, and each server row carries the official account name.
        assertEquals("菊花", text(plants, 0, R.id.result_content_TextView));
        assertEquals("拍照识物官方", text(plants, 1, R.id.username_TextView));
        assertNull("server rows are not Bmob rows and do not open", tap(p, plants, 0));
        String mine = result(null, "百合", 4, true);
        // Once a published Bmob row exists, a refresh shows only that row and drops the server
        // rows.
        pullDown(plants, p.findViewById(R.id.refreshLayout));
        waitFor(() -> count(plants) == 1);
        assertEquals(mine, tap(p, plants, 0).getStringExtra(ID));

        AnimalListsActivity a = Robolectric.buildActivity(AnimalListsActivity.class).setup().get();
        ListView animals = a.findViewById(R.id.list_view);
        // The animal feed holds just the one server animal until Bmob rows are added.
        waitFor(() -> count(animals) == 1);
        assertEquals("柴犬", text(animals, 0, R.id.result_content_TextView));
        assertEquals("拍照识物官方", text(animals, 0, R.id.username_TextView));
        result(null, "金毛", 2, true);
        result(null, "柯基", 2, true);
        pullDown(animals, a.findViewById(R.id.swipe_refresh_view));
        waitFor(() -> count(animals) == 2);
        // Bmob rows open their detail screen, unlike the server rows.
        assertNotNull(tap(a, animals, 0));

        breakTable("ResultLists");          // a failed refresh empties each feed at once, then the server's rows come
        // onRefresh is called directly; the list must be told of the emptied data before the
        // server rows come back.
        p.onRefresh();
        assertListToldOfChanges(plants);
        waitFor(() -> count(plants) == 2);
        a.onRefresh();
        assertListToldOfChanges(animals);
        // The counts match the server rows: two plants and one animal.
        waitFor(() -> count(animals) == 1);
    }

    @Test
    public void aRowWithoutHeadImageShowsTheDefaultHeadInAReusedView() throws Exception {
        // bob has a head image URL; the 菊花 row saved after it has none and, being newer, sits at
        // row 0.
        ResultLists bob = new ResultLists();
        bob.setUser_name("bob");
        bob.setName("月季");
        bob.setResultType(4);
        bob.setCanRelease(true);
        bob.setHead_image_url(server.baseUrl() + "/img/ff0000.png");
        save(bob);
        result(null, "菊花", 3, true);
        PlantListsActivity p = Robolectric.buildActivity(PlantListsActivity.class).setup().get();
        ListView plants = p.findViewById(R.id.listView);
        waitFor(() -> count(plants) == 2);
        // Row 1 is bob's; its view is made fresh, and the test waits until bob's head image has
        // loaded over the default.
        View row = plants.getAdapter().getView(1, null, plants);
        ImageView head = row.findViewById(R.id.head_imageView);
        waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.app_default_headview);
        // Passing bob's view back as convertView must reuse it for row 0, and the default head
        // must replace bob's loaded image rather than linger.
        assertSame(row, plants.getAdapter().getView(0, row, plants));
        assertEquals(R.drawable.app_default_headview, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    /**
     * Opens the detail screen for one result id and waits until the name is shown, then idles the
     * looper so the pending comment work finishes before any check.
     */
    private static DistinguishDetailActivity openDetail(String id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DistinguishDetailActivity.class).putExtra(ID, id);
        DistinguishDetailActivity d = Robolectric.buildActivity(DistinguishDetailActivity.class, intent).setup().get();
        waitFor(() -> text(d, R.id.classify_name).length() > 0);
        idle();
        return d;
    }

    @Test
    public void detailShowsResultAndCommentsAndTakesANewComment() throws Exception {
        ResultLists r = new ResultLists();
        r.setName("月季");
        r.setResultType(4);
        // 0.875 must show as "87.5%" and the calorie 52 as "52/100g", as asserted below.
        r.setSimilar_score("0.875");
        r.setCalorie("52");
        r.setBaike_url("https://baike.example/rose");
        r.setImage_url(server.baseUrl() + "/img/ff0000.png");
        String id = save(r);
        comment(id, "旧评论");
        comment(id, "新评论");
        // A comment on another id must not appear in this result's list.
        comment("other", "别处的评论");
        DistinguishDetailActivity d = openDetail(id);
        assertEquals("匿名用户", text(d, R.id.name));
        assertEquals("87.5%", text(d, R.id.score));
        assertEquals("52/100g", text(d, R.id.calorie));
        assertEquals(r.getCreatedAt(), text(d, R.id.time));
        ListView list = d.findViewById(R.id.retStrsList);
        // Three rows: the list's first row plus the two comments on this id, newest first from
        // index 1.
        assertEquals(3, count(list));
        assertEquals("新评论", text(list, 1, R.id.comment_content));
        assertEquals("旧评论", text(list, 2, R.id.comment_content));

        // With nothing typed, submit only shows a toast.
        d.findViewById(R.id.submit_btn).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        // A username is set so that the new comment is listed under it.
        UserSession.setUsername(d, "alice");
        EditText input = d.findViewById(R.id.comment_input);
        input.setText("真好看");
        d.findViewById(R.id.submit_btn).performClick();
        // The new comment lands at index 1, above the older ones, and the input is cleared.
        waitFor(() -> count(list) == 4);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("真好看", text(list, 1, R.id.comment_content));
        assertEquals("alice", text(list, 1, R.id.comment_nickname));
        assertEquals("", input.getText().toString());
        // The store holds the two earlier comments and the new one; the comment on "other" is not
        // counted.
        assertEquals(3, storedComments(id).size());

        // With a baike URL set, the encyclopedia button opens it, and the search button opens a
        // Baidu search for "如何养" followed by the name.
        d.findViewById(R.id.baike).performClick();
        Intent baike = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, baike.getAction());
        assertEquals("https://baike.example/rose", baike.getDataString());
        d.findViewById(R.id.search).performClick();
        Intent search = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://www.baidu.com/s?wd=" + Uri.encode("如何养月季"), search.getData().toString());
    }

    @Test
    public void detailOfNamedUserWithoutCalorieOrEncyclopediaLink() throws Exception {
        ResultLists r = new ResultLists();
        r.setName("柴犬");
        r.setResultType(2);
        r.setUser_name("bob");
        r.setSimilar_score("0.5");
        // With a user name but no calorie or baike URL, the name is shown, the calorie row is
        // hidden, and the encyclopedia button falls back to a Baidu search of the bare name.
        DistinguishDetailActivity d = openDetail(save(r));
        assertEquals("bob", text(d, R.id.name));
        assertEquals(View.GONE, d.findViewById(R.id.calorie_layout).getVisibility());
        d.findViewById(R.id.baike).performClick();
        assertEquals("https://www.baidu.com/s?wd=" + Uri.encode("柴犬"), shadowOf(d).getNextStartedActivity().getData().toString());
    }

    @Test
    public void searchLinksCarryTheWholeNameAndCommentReloadsKeepTheListInStep() throws Exception {
        ResultLists r = new ResultLists();
        // The name holds & and #, which must be percent-encoded, or getQueryParameter would return
        // only part of it.
        r.setName("虎皮鹦鹉 & 玄凤#2");
        r.setResultType(2);
        String id = save(r);
        comment(id, "旧评论");
        DistinguishDetailActivity d = openDetail(id);
        d.findViewById(R.id.search).performClick();
        assertEquals("如何养虎皮鹦鹉 & 玄凤#2", shadowOf(d).getNextStartedActivity().getData().getQueryParameter("wd"));
        d.findViewById(R.id.baike).performClick();
        assertEquals("虎皮鹦鹉 & 玄凤#2", shadowOf(d).getNextStartedActivity().getData().getQueryParameter("wd"));

        // a layout pass between the reload's clearing of the comments and the query's answer
        ListView list = d.findViewById(R.id.retStrsList);
        ((EditText) d.findViewById(R.id.comment_input)).setText("新评论");
        // Submit reloads the comments; tasks are run one at a time, up to ten, until the list is
        // down to its single first row, just before the query answers.
        d.findViewById(R.id.submit_btn).performClick();
        for (int i = 0; i < 10 && count(list) != 1; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, count(list));
        // A layout pass in that state must not upset the adapter, and the reload must still end
        // with three rows, the new comment first.
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1); // moved by a view above it
        waitFor(() -> count(list) == 3);
        assertEquals("新评论", text(list, 1, R.id.comment_content));
    }

    @Test
    public void savingTheImageIsForMembers() throws Exception {
        ResultLists r = new ResultLists();
        r.setName("月季");
        r.setResultType(4);
        DistinguishDetailActivity d = openDetail(save(r));
        // The save button is found by its label among the image's siblings.
        View saveImage = byText((View) d.findViewById(R.id.image).getParent(), "保存图片");
        // Not logged in, the click goes to the login screen; logged in but not a member, to the
        // membership screen; as a member, it saves and starts no screen.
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
        // The feed lists newest first, so the older 月季 is at row 1 and opens with its own id.
        String older = result(null, "月季", 4, true);
        result(null, "柴犬", 2, true);
        DistinguishListsActivity a = Robolectric.buildActivity(DistinguishListsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.community_listView);
        waitFor(() -> count(list) == 2);
        assertEquals("柴犬", text(list, 0, R.id.result_content_TextView));
        Intent open = tap(a, list, 1);
        assertEquals(DistinguishDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(older, open.getStringExtra(ID));
    }

    @Test
    public void distinguishListsRefreshThatFailsKeepsItsPlaceForTheNextPage() throws Exception {
        // 45 rows need more than two pages of 20.
        for (int i = 1; i <= 45; i++) {
            result(null, "结果" + i, 2, true);
        }
        DistinguishListsActivity a = Robolectric.buildActivity(DistinguishListsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.community_listView);
        View swipe = a.findViewById(R.id.community_SwipeRefreshView);
        refreshFailureKeepsPlace(list, swipe, "ResultLists");
        // 结果1 was saved first, so it is the last of the 45 rows once all of them are loaded.
        assertEquals("结果1", text(list, 44, R.id.result_content_TextView));
    }
}
