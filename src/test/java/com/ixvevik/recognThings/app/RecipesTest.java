/*
 * Covers the recipe collection: the personal center leads to MyCollectCookListsActivity, whose
 * keyword search opens CookActivity, where a recipe's header fields and steps load by keyword and
 * a collect button stores a CollectCook row for the logged-in user. Tests log in, seed CollectCook
 * rows, and check both the screens and the stored rows read back through collected(). The refresh
 * tests delete the local CollectCook table file under the app's files directory to remove every
 * stored row, then pull down to reload the list.
 */
package com.ixvevik.recognThings.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.File;
import java.util.List;

import cn.bmob.v3.BmobQuery;

import static com.ixvevik.recognThings.app.Steps.count;
import static com.ixvevik.recognThings.app.Steps.idle;
import static com.ixvevik.recognThings.app.Steps.login;
import static com.ixvevik.recognThings.app.Steps.open;
import static com.ixvevik.recognThings.app.Steps.pullDown;
import static com.ixvevik.recognThings.app.Steps.pullUp;
import static com.ixvevik.recognThings.app.Steps.refreshFailureKeepsPlace;
import static com.ixvevik.recognThings.app.Steps.save;
import static com.ixvevik.recognThings.app.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: my recipe collection -> CookActivity (recipe by keyword, collect). */
public class RecipesTest extends AppTest {

    /**
     * Reads every CollectCook row with an unfiltered query; the empty anonymous subclass fixes
     * CollectCook as the type argument of its generic superclass, where it is kept at run time,
     * unlike on a plain new Rows<CollectCook>().
     */
    private static List<CollectCook> collected() throws InterruptedException {
        return new Steps.Rows<CollectCook>() { }.of(new BmobQuery<>());
    }

    /**
     * Starts CookActivity with the same keyword extra the collection screen puts on its intent, so
     * a recipe can be tested without going through the collection list.
     */
    private static CookActivity openRecipe(String keyword) {
        return Robolectric.buildActivity(CookActivity.class,
                new Intent().putExtra("PREFERENCES_GLOBAL_COOK_KEYWORD", keyword)).setup().get();
    }

    @Test
    public void collectionOpensTheRecipeWhichIsCollectedOnce() throws Exception {
        // Logs in, and the row saved next belongs to a different user, so this user's collection
        // must start empty.
        login("code-xiaoming");
        CollectCook others = new CollectCook();
        others.setUser_name("小红");
        others.setCook_name("红烧肉");
        save(others);
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.collect_layout).performClick();
        // The intent is kept so the collection can be reopened later and reload from the store.
        Intent toCollection = shadowOf(center).getNextStartedActivity();
        MyCollectCookListsActivity collection = open(MyCollectCookListsActivity.class, toCollection);
        ListView collectedList = collection.findViewById(R.id.activity_my_collect_cook_lists_content);
        assertEquals(0, count(collectedList)); // 小红's recipe is not mine

        collection.findViewById(R.id.activity_search_cook_button).performClick();
        // A blank keyword is refused with a toast before any recipe screen is started.
        assertEquals("名称内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) collection.findViewById(R.id.activity_my_collect_cook_lists_title)).setText("番茄炒蛋");
        collection.findViewById(R.id.activity_search_cook_button).performClick();
        CookActivity recipe = open(CookActivity.class, shadowOf(collection).getNextStartedActivity());
        ListView steps = recipe.findViewById(R.id.activity_cook_listview);
        // More than one row means the steps have loaded beyond the header.
        waitFor(() -> count(steps) > 1);
        assertEquals("番茄炒蛋", text(recipe, R.id.activity_cook_textview_title));
        assertEquals("5分钟", text(recipe, R.id.layout_listview_header_textview_preparetime));
        assertEquals("10分钟", text(recipe, R.id.layout_listview_header_textview_cookingtime));
        // Only the start is checked because the ingredient text goes on past the first two
        // name:amount pairs.
        assertTrue(text(recipe, R.id.layout_listview_header_textview_material).startsWith(" 鸡蛋:3个; 番茄:2个;"));
        assertEquals(5, count(steps)); // the header and four steps
        // Position 0 is the header, so the first step is item 1; its picture address lies under
        // the test's server /img/ path.
        CookItemModel first = (CookItemModel) steps.getAdapter().getItem(1);
        assertTrue(first.getContent().startsWith("番茄洗净切块"));
        assertTrue(first.getImage().startsWith(server.baseUrl() + "/img/"));

        // The first collect stores a row; the second on the same recipe is refused as a duplicate.
        recipe.findViewById(R.id.activity_cook_button_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        recipe.findViewById(R.id.activity_cook_button_collect).performClick();
        waitFor(() -> "不能重复收藏同一道菜品".equals(ShadowToast.getTextOfLatestToast()));
        // Two rows in all, the other user's and this one, so the refused duplicate stored nothing.
        assertEquals(2, collected().size());

        // Reopening from the kept intent reloads the list, now holding this user's one recipe.
        collection = open(MyCollectCookListsActivity.class, toCollection);
        ListView mine = collection.findViewById(R.id.activity_my_collect_cook_lists_content);
        waitFor(() -> count(mine) == 1);
        assertEquals("番茄炒蛋", ((CollectCookItemModel) mine.getAdapter().getItem(0)).getCook_name());
        // Tapping a collected row starts the recipe screen with the recipe name as its keyword
        // extra.
        shadowOf(mine).performItemClick(0);
        assertEquals("番茄炒蛋", shadowOf(collection).getNextStartedActivity().getStringExtra("PREFERENCES_GLOBAL_COOK_KEYWORD"));
    }

    @Test
    public void refreshedCollectionDropsRemovedRecipesAndTheirPictures() throws Exception {
        // login returns the user's name, stored as each row's owner so the rows show in this
        // user's collection.
        String me = login("code-xiaoming");
        CollectCook pictured = new CollectCook();
        pictured.setUser_name(me);
        pictured.setCook_name("番茄炒蛋");
        pictured.setCook_image_url(server.baseUrl() + "/img/e05a32.png");
        save(pictured);
        MyCollectCookListsActivity collection = Robolectric.buildActivity(MyCollectCookListsActivity.class).setup().get();
        ListView list = collection.findViewById(R.id.activity_my_collect_cook_lists_content);
        View swipe = collection.findViewById(R.id.activity_my_collect_cook_lists_swipe_refresh);
        // getChildCount counts the row views laid out, so the row must be on screen before its
        // picture can be checked.
        waitFor(() -> list.getChildCount() == 1);
        ImageView picture = list.getChildAt(0).findViewById(R.id.cook_imageView);
        // The image view starts on default_image; this waits until a drawable from another source
        // has replaced it.
        waitFor(() -> picture.getDrawable() != null
                && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.default_image); // the loaded picture

        // elsewhere the recipe was taken out of the collection and one without a picture put in
        File table = new File(collection.getFilesDir(), "bmob/CollectCook.json");
        // Deleting the table file removes every stored CollectCook row, including the pictured
        // one.
        assertTrue(table.delete());
        CollectCook plain = new CollectCook();
        plain.setUser_name(me);
        plain.setCook_name("红烧肉");
        save(plain);
        pullDown(list, swipe);
        // The refreshed list's first item is the plain recipe, so the old rows were dropped.
        waitFor(() -> "红烧肉".equals(((CollectCookItemModel) list.getItemAtPosition(0)).getCook_name()));
        // idle lets the reused row view rebind before it is checked.
        idle();
        assertEquals(1, list.getChildCount());
        ImageView row = list.getChildAt(0).findViewById(R.id.cook_imageView);
        // The picture-less recipe shows the default image, so the picture loaded earlier is not
        // left on the reused row view.
        assertEquals(R.drawable.default_image, shadowOf(row.getDrawable()).getCreatedFromResId());

        // and then nothing is left
        assertTrue(table.delete());
        pullDown(list, swipe);
        // An empty result must clear the list rather than keep the last rows shown.
        waitFor(() -> count(list) == 0);
    }

    @Test
    public void collectionRefreshThatFailsKeepsItsPlaceForTheNextPage() throws Exception {
        String me = login("code-xiaoming");
        // 45 rows, more than one page, so after the failed refresh there is a next page for the
        // helper to load.
        for (int i = 1; i <= 45; i++) {
            CollectCook cook = new CollectCook();
            cook.setUser_name(me);
            cook.setCook_name("菜" + i);
            save(cook);
        }
        MyCollectCookListsActivity collection = Robolectric.buildActivity(MyCollectCookListsActivity.class).setup().get();
        ListView list = collection.findViewById(R.id.activity_my_collect_cook_lists_content);
        View swipe = collection.findViewById(R.id.activity_my_collect_cook_lists_swipe_refresh);
        refreshFailureKeepsPlace(list, swipe, "CollectCook");
        // Position 44, the last of 45, holds the first recipe saved: the list is newest first and
        // every row was reached despite the failed refresh.
        assertEquals("菜1", ((CollectCookItemModel) list.getItemAtPosition(44)).getCook_name());
    }

    @Test
    public void recipeWithoutIngredientsShowsItsSteps() throws Exception {
        CookActivity recipe = openRecipe("白米饭");
        ListView steps = recipe.findViewById(R.id.activity_cook_listview);
        waitFor(() -> count(steps) == 3); // the header and two steps
        assertEquals("30分钟", text(recipe, R.id.layout_listview_header_textview_preparetime));
        // With no ingredients the material text stays empty while the steps still load.
        assertEquals("", text(recipe, R.id.layout_listview_header_textview_material));
    }

    @Test
    public void loggedOutCollectOpensLogin() throws Exception {
        CookActivity recipe = openRecipe("红烧肉");
        waitFor(() -> "90分钟".equals(text(recipe, R.id.layout_listview_header_textview_cookingtime)));
        recipe.findViewById(R.id.activity_cook_button_collect).performClick();
        // Collecting while logged out starts LoginActivity with a toast and stores no row.
        assertEquals(LoginActivity.class.getName(), shadowOf(recipe).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录或注册", ShadowToast.getTextOfLatestToast());
        assertTrue(collected().isEmpty());
    }

    @Test
    public void keywordWithAnAmpersandIsSearchedWhole() throws Exception {
        CookActivity recipe = openRecipe("番茄&炒蛋");     // not a search for 番茄
        // The latest dialog is the loading dialog shown while the recipe is searched; its
        // dismissal marks the search as done.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> shadowOf(loading).hasBeenDismissed());
        // No recipe matched the whole keyword, so the header fields stay blank.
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
        // Only the header row remains in the step list.
        assertEquals(1, count(recipe.findViewById(R.id.activity_cook_listview)));
    }
}
