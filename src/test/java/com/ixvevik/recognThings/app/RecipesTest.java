package com.ixvevik.recognThings.app;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvevik.recognThings.app.activity.CookActivity;
import com.ixvevik.recognThings.app.activity.LoginActivity;
import com.ixvevik.recognThings.app.activity.MyCollectCookListsActivity;
import com.ixvevik.recognThings.app.activity.PersonalCenterActivity;
import com.ixvevik.recognThings.app.model.CollectCook;
import com.ixvevik.recognThings.app.model.CollectCookItemModel;
import com.ixvevik.recognThings.app.model.CookItemModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import static com.ixvevik.recognThings.app.Steps.count;
import static com.ixvevik.recognThings.app.Steps.login;
import static com.ixvevik.recognThings.app.Steps.open;
import static com.ixvevik.recognThings.app.Steps.save;
import static com.ixvevik.recognThings.app.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: my recipe collection -> CookActivity (recipe by keyword, collect). */
public class RecipesTest extends AppTest {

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
        login("code-xiaoming");
        CollectCook others = new CollectCook();
        others.setUser_name("小红");
        others.setCook_name("红烧肉");
        save(others);
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.collect_layout).performClick();
        Intent toCollection = shadowOf(center).getNextStartedActivity();
        MyCollectCookListsActivity collection = open(MyCollectCookListsActivity.class, toCollection);
        ListView collectedList = collection.findViewById(R.id.activity_my_collect_cook_lists_content);
        assertEquals(0, count(collectedList)); // 小红's recipe is not mine

        collection.findViewById(R.id.activity_search_cook_button).performClick();
        assertEquals("名称内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) collection.findViewById(R.id.activity_my_collect_cook_lists_title)).setText("番茄炒蛋");
        collection.findViewById(R.id.activity_search_cook_button).performClick();
        CookActivity recipe = open(CookActivity.class, shadowOf(collection).getNextStartedActivity());
        ListView steps = recipe.findViewById(R.id.activity_cook_listview);
        waitFor(() -> count(steps) > 1);
        assertEquals("番茄炒蛋", text(recipe, R.id.activity_cook_textview_title));
        assertEquals("5分钟", text(recipe, R.id.layout_listview_header_textview_preparetime));
        assertEquals("10分钟", text(recipe, R.id.layout_listview_header_textview_cookingtime));
        assertTrue(text(recipe, R.id.layout_listview_header_textview_material).startsWith(" 鸡蛋:3个; 番茄:2个;"));
        assertEquals(5, count(steps)); // the header and four steps
        CookItemModel first = (CookItemModel) steps.getAdapter().getItem(1);
        assertTrue(first.getContent().startsWith("番茄洗净切块"));
        assertTrue(first.getImage().startsWith(server.baseUrl() + "/img/"));

        recipe.findViewById(R.id.activity_cook_button_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        recipe.findViewById(R.id.activity_cook_button_collect).performClick();
        waitFor(() -> "不能重复收藏同一道菜品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, collected().size());

        collection = open(MyCollectCookListsActivity.class, toCollection);
        ListView mine = collection.findViewById(R.id.activity_my_collect_cook_lists_content);
        waitFor(() -> count(mine) == 1);
        assertEquals("番茄炒蛋", ((CollectCookItemModel) mine.getAdapter().getItem(0)).getCook_name());
        shadowOf(mine).performItemClick(0);
        assertEquals("番茄炒蛋", shadowOf(collection).getNextStartedActivity().getStringExtra("PREFERENCES_GLOBAL_COOK_KEYWORD"));
    }

    @Test
    public void loggedOutCollectOpensLogin() throws Exception {
        CookActivity recipe = openRecipe("红烧肉");
        waitFor(() -> "90分钟".equals(text(recipe, R.id.layout_listview_header_textview_cookingtime)));
        recipe.findViewById(R.id.activity_cook_button_collect).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(recipe).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录或注册", ShadowToast.getTextOfLatestToast());
        assertTrue(collected().isEmpty());
    }

    @Test
    public void keywordWithAnAmpersandIsSearchedWhole() throws Exception {
        CookActivity recipe = openRecipe("番茄&炒蛋");     // not a search for 番茄
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> shadowOf(loading).hasBeenDismissed());
        assertEquals("", text(recipe, R.id.layout_listview_header_textview_preparetime));
    }

    @Test
    public void unknownKeywordLeavesTheRecipeBlank() throws Exception {
        CookActivity recipe = openRecipe("不存在的菜");
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> shadowOf(loading).hasBeenDismissed());
        assertFalse(loading.isShowing());
        assertEquals("", text(recipe, R.id.layout_listview_header_textview_preparetime));
        assertEquals("", text(recipe, R.id.layout_listview_header_textview_material));
        assertEquals(1, count(recipe.findViewById(R.id.activity_cook_listview)));
    }
}
