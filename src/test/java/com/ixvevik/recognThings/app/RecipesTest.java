package com.ixvevik.recognThings.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvevik.recognThings.app.activity.CookActivity;
import com.ixvevik.recognThings.app.activity.LoginActivity;
import com.ixvevik.recognThings.app.activity.MyCollectCookListsActivity;
import com.ixvevik.recognThings.app.activity.PersonalCenterActivity;
import com.ixvevik.recognThings.app.model.CollectCook;
import com.ixvevik.recognThings.app.model.CollectCookItemModel;
import com.ixvevik.recognThings.app.model.CookItemModel;
import com.ixvevik.recognThings.app.model.NewUserInfo;
import com.ixvevik.recognThings.app.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: my recipe collection -> CookActivity (recipe by keyword, collect). Holds the helpers the Mine tests share. */
public class RecipesTest extends AppTest {

    /** Logs in as the WeChat login does: a `_User` row saved through the app's model, and the session filled. */
    static String login(String name) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        NewUserInfo user = new NewUserInfo();
        user.setUsername(name);
        user.setMember(false);
        String id = saved(user);
        UserSession.setUsername(context, name);
        UserSession.setObjectId(context, id);
        UserSession.setHeadImageUrl(context, server.baseUrl() + "/img/3366cc.png");
        return id;
    }

    /** Saves the row through the app's model and waits for its object id. */
    static String saved(BmobObject row) throws InterruptedException {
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

    /** The view on screen showing exactly this text. */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = byText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<CollectCook> collected() throws InterruptedException {
        AtomicReference<List<CollectCook>> rows = new AtomicReference<>();
        new BmobQuery<CollectCook>().findObjects(new FindListener<CollectCook>() {
            @Override
            public void done(List<CollectCook> list, BmobException e) {
                rows.set(list);
            }
        });
        waitFor(() -> rows.get() != null);
        return rows.get();
    }

    private static CookActivity openRecipe(String keyword) {
        return Robolectric.buildActivity(CookActivity.class,
                new Intent().putExtra("PREFERENCES_GLOBAL_COOK_KEYWORD", keyword)).setup().get();
    }

    @Test
    public void collectionOpensTheRecipeWhichIsCollectedOnce() throws Exception {
        login("小明");
        CollectCook others = new CollectCook();
        others.setUser_name("小红");
        others.setCook_name("红烧肉");
        saved(others);
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.collect_layout).performClick();
        Intent toCollection = shadowOf(center).getNextStartedActivity();
        MyCollectCookListsActivity collection = Robolectric.buildActivity(MyCollectCookListsActivity.class, toCollection).setup().get();
        ListView collectedList = collection.findViewById(R.id.activity_my_collect_cook_lists_content);
        assertEquals(0, collectedList.getAdapter().getCount()); // 小红's recipe is not mine

        collection.findViewById(R.id.activity_search_cook_button).performClick();
        assertEquals("名称内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) collection.findViewById(R.id.activity_my_collect_cook_lists_title)).setText("番茄炒蛋");
        collection.findViewById(R.id.activity_search_cook_button).performClick();
        Intent toRecipe = shadowOf(collection).getNextStartedActivity();
        assertEquals(CookActivity.class.getName(), toRecipe.getComponent().getClassName());

        CookActivity recipe = Robolectric.buildActivity(CookActivity.class, toRecipe).setup().get();
        ListView steps = recipe.findViewById(R.id.activity_cook_listview);
        waitFor(() -> steps.getAdapter().getCount() > 1);
        assertEquals("番茄炒蛋", text(recipe, R.id.activity_cook_textview_title));
        assertEquals("5分钟", text(recipe, R.id.layout_listview_header_textview_preparetime));
        assertEquals("10分钟", text(recipe, R.id.layout_listview_header_textview_cookingtime));
        assertTrue(text(recipe, R.id.layout_listview_header_textview_material).startsWith(" 鸡蛋:3个; 番茄:2个;"));
        assertEquals(5, steps.getAdapter().getCount()); // the header and four steps
        CookItemModel first = (CookItemModel) steps.getAdapter().getItem(1);
        assertTrue(first.getContent().startsWith("番茄洗净切块"));
        assertTrue(first.getImage().startsWith(server.baseUrl() + "/img/"));

        recipe.findViewById(R.id.activity_cook_button_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        recipe.findViewById(R.id.activity_cook_button_collect).performClick();
        waitFor(() -> "不能重复收藏同一道菜品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, collected().size());

        collection = Robolectric.buildActivity(MyCollectCookListsActivity.class, toCollection).setup().get();
        ListView mine = collection.findViewById(R.id.activity_my_collect_cook_lists_content);
        waitFor(() -> mine.getAdapter().getCount() == 1);
        assertEquals("番茄炒蛋", ((CollectCookItemModel) mine.getAdapter().getItem(0)).getCook_name());
        shadowOf(mine).performItemClick(0);
        assertEquals("番茄炒蛋", shadowOf(collection).getNextStartedActivity().getStringExtra("PREFERENCES_GLOBAL_COOK_KEYWORD"));
    }

    @Test
    public void loggedOutCollectOpensLogin() throws Exception {
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.collect_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        CookActivity recipe = openRecipe("红烧肉");
        waitFor(() -> "90分钟".equals(text(recipe, R.id.layout_listview_header_textview_cookingtime)));
        recipe.findViewById(R.id.activity_cook_button_collect).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(recipe).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录或注册", ShadowToast.getTextOfLatestToast());
        assertTrue(collected().isEmpty());
    }

    @Test
    public void unknownKeywordLeavesTheRecipeBlank() throws Exception {
        CookActivity recipe = openRecipe("不存在的菜");
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> shadowOf(loading).hasBeenDismissed());
        assertFalse(loading.isShowing());
        assertEquals("", text(recipe, R.id.layout_listview_header_textview_preparetime));
        assertEquals("", text(recipe, R.id.layout_listview_header_textview_material));
        assertEquals(1, ((ListView) recipe.findViewById(R.id.activity_cook_listview)).getAdapter().getCount());
    }
}
