/*
 * Walks each recognition kind from the ImageRecognitionActivity tab to its result screen:
 * recognise() taps a kind's button, answers the photo request with a generated PNG, and returns
 * the intent of the screen the tab then starts, which open() brings up. The @Before step marks the
 * policy agreed, waits for AppInitializer to store a token, and records the free-recognition count
 * in free, so each test can check how many recognitions were charged. Screens that publish write
 * ResultLists rows, which rows() reads back with the feeds' filters; other tests break a table,
 * the token or the photo to check each screen's failure message.
 */
package com.ixvevik.recognThings.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.ixvevik.recognThings.app.activity.AdvancedSelectResultActivity;
import com.ixvevik.recognThings.app.activity.ImageRecognitionActivity;
import com.ixvevik.recognThings.app.activity.LoginActivity;
import com.ixvevik.recognThings.app.activity.MemberTreatmentActivity;
import com.ixvevik.recognThings.app.activity.PlateResultActivity;
import com.ixvevik.recognThings.app.activity.QuestionActivity;
import com.ixvevik.recognThings.app.activity.RecognAdvancedActivity;
import com.ixvevik.recognThings.app.activity.RecognBuildingActivity;
import com.ixvevik.recognThings.app.activity.RecognCurrencyActivity;
import com.ixvevik.recognThings.app.activity.RecognRedwineActivity;
import com.ixvevik.recognThings.app.activity.RecognResultActivity;
import com.ixvevik.recognThings.app.activity.RecognResultDetailActivity;
import com.ixvevik.recognThings.app.constants.GlobalInfo;
import com.ixvevik.recognThings.app.model.FoodResult;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.net.HttpHelper;
import com.ixvevik.recognThings.app.session.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import appinit.core.loader.AppInitializer;
import cn.bmob.v3.BmobQuery;

import static com.ixvevik.recognThings.app.Steps.breakTable;
import static com.ixvevik.recognThings.app.Steps.byText;
import static com.ixvevik.recognThings.app.Steps.clickDialogButton;
import static com.ixvevik.recognThings.app.Steps.count;
import static com.ixvevik.recognThings.app.Steps.open;
import static com.ixvevik.recognThings.app.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a photo of each kind, from the recognition tab into its result screen, and on from there. */
public class RecognitionTest extends AppTest {
    /**
     * Intent extra key carrying the path of the photo file, passed from the tab to result screens
     * and on to the question and select screens.
     */
    static final String IMAGE = "PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE";
    Context ctx;
    /**
     * Free-recognition count read after setup; tests compare against it to see how many
     * recognitions were charged.
     */
    int free;

    /** As the start does: the policy agreed, then AppInitializer fetches the Baidu token. */
    @Before
    public void token() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        UserSession.setFirstOpen(ctx, false);
        UserSession.setPolicyAgreed(ctx, true);
        AppInitializer.init(ctx);
        // Recognition needs the token, so no test starts before the initializer has stored one.
        waitFor(() -> GlobalInfo.getToken(ctx) != null);
        free = UserSession.getFreeCount(ctx);
    }

    @Test
    public void animalListsCandidatesPublishesThemAndOpensDetailAndAsk() throws Exception {
        // Test photos differ only in colour, and the colour decides what the recognition returns:
        // this one an animal list headed by a golden retriever, while (60, 200, 60) matches no
        // animal.
        Intent shown = recognise(R.id.btn_recogn_animal, photo(215, 165, 90));
        RecognResultActivity screen = open(RecognResultActivity.class, shown);
        assertEquals("动物", text(screen, R.id.title_view));
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(5, count(list));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("金毛寻回犬", text(first, R.id.nickname));
        assertEquals("100.0%", text(first, R.id.score));
        assertEquals("橘猫", text(list, 1, R.id.nickname));
        // A successful animal recognition uses one free recognition.
        assertEquals(free - 1, UserSession.getFreeCount(ctx));

        // rows(2, true) reads the releasable rows of type 2: all five candidates were stored for
        // publishing.
        List<ResultLists> rows = rows(2, true);
        assertEquals(5, rows.size());
        assertEquals("金毛寻回犬", rows.get(0).getName());
        // The result server's type-2 query is polled until the top candidate appears, so that
        // publish finishes after the screen is open.
        waitFor(() -> String.valueOf(HttpHelper.get("https://wxapi.service.example:8848/queryPzswResult?num=60&type=2", null))
                .contains("\"name\":\"金毛寻回犬\""));

        // Tapping the first row starts the detail screen with the candidate as a serializable
        // FoodResult extra.
        list.performItemClick(first, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        FoodResult golden = (FoodResult) detail.getSerializableExtra("PREFERENCES_GLOBAL_REC_RESULT_DETAIL");
        assertEquals("金毛寻回犬", golden.getName());
        // the encyclopedia link (percent-encoded, as Baidu sends it) reaches the result server unchanged
        assertTrue(golden.getBaikeUrl().contains("%E9%87%91"));
        assertTrue(HttpHelper.get("https://wxapi.service.example:8848/queryPzswResult?num=60&type=2", null)
                .contains("\"baike_url\":\"" + golden.getBaikeUrl() + "\""));
        RecognResultDetailActivity page = open(RecognResultDetailActivity.class, detail);
        assertEquals("动物", text(page, R.id.result_detail_title));
        // The detail shows the score with six decimals, where the list showed it as 100.0%.
        assertEquals("相似度：1.000000", text(page, R.id.result_detail_score));
        assertTrue(text(page, R.id.result_detail_description).contains("性情温顺"));

        // Asking a question passes on the same photo path, and the file is still there with
        // content.
        screen.findViewById(R.id.question_button).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(shown.getStringExtra(IMAGE), ask.getStringExtra(IMAGE));
        assertTrue(new File(ask.getStringExtra(IMAGE)).length() > 0);
    }

    @Test
    public void dishAndCarListTheirOwnFieldsAndPublishNothing() throws Exception {
        RecognResultActivity dish = open(RecognResultActivity.class, recognise(R.id.btn_recogn_dish, photo(130, 55, 30)));
        ListView list = dish.findViewById(R.id.listview);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("红烧肉", text(first, R.id.nickname));
        // Dish rows put calories per 100 g into the weight field.
        assertEquals("470/100g", text(first, R.id.weight));
        list.performItemClick(first, 0, 0);
        RecognResultDetailActivity page = open(RecognResultDetailActivity.class, shadowOf(dish).getNextStartedActivity());
        assertEquals("卡路里（每100克）：470", text(page, R.id.result_detail_calorie));

        RecognResultActivity car = open(RecognResultActivity.class, recognise(R.id.btn_recogn_car, photo(40, 80, 170)));
        assertEquals("车辆", text(car, R.id.title_view));
        list = car.findViewById(R.id.listview);
        assertEquals("本田思域——年代 2016-2021", text(list, 0, R.id.nickname));
        // No ResultLists rows at all: neither dish nor car results are stored for publishing.
        assertEquals(0, rows(null, null).size());
        // The two recognitions each used one free recognition.
        assertEquals(free - 2, UserSession.getFreeCount(ctx));
    }

    @Test
    public void generalListsKeywordsAndRowOpensSelectResult() throws Exception {
        Intent shown = recognise(R.id.btn_recogn_general, photo(100, 60, 35));
        // General recognition opens RecognAdvancedActivity instead of the shared result screen.
        RecognAdvancedActivity screen = open(RecognAdvancedActivity.class, shown);
        ListView list = screen.findViewById(R.id.result_list_view);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("咖啡", text(first, R.id.nickname));
        assertEquals(5, count(list));
        assertEquals(free - 1, UserSession.getFreeCount(ctx));

        list.performItemClick(first, 0, 0);
        Intent select = shadowOf(screen).getNextStartedActivity();
        // The row's keyword and the same photo path go on to the select screen.
        assertEquals("咖啡", select.getStringExtra("PREFERENCES_GLOBAL_SEARCH_CONTENT"));
        assertEquals(shown.getStringExtra(IMAGE), select.getStringExtra(IMAGE));
        AdvancedSelectResultActivity page = open(AdvancedSelectResultActivity.class, select);
        assertEquals("咖啡", text(page, R.id.advanced_select_name));
        // Here the score is shown as received, with no percent sign or fixed decimals.
        assertEquals("相似度：1", text(page, R.id.advanced_select_score));
        assertTrue(text(page, R.id.advanced_select_description).contains("咖啡因"));
        page.findViewById(R.id.advanced_select_baike).performClick();
        // The encyclopedia button starts an intent whose data is the entry's encyclopedia page
        // address.
        assertTrue(shadowOf(page).getNextStartedActivity().getDataString().startsWith("https://baike.baidu.com/item/"));
    }

    @Test
    public void generalEntryWithoutEncyclopediaInfoIsListedWithoutIt() throws Exception {
        // The result JSON is handed in as an extra, skipping recognition; its only entry has a
        // keyword, score and root but no encyclopedia info.
        RecognAdvancedActivity screen = open(RecognAdvancedActivity.class, new Intent(ctx, RecognAdvancedActivity.class)
                .putExtra("PREFERENCES_GLOBAL_COMMON_RESULT", "{\"result\":[{\"keyword\":\"杯子\",\"score\":0.8,\"root\":\"商品-容器\"}]}"));
        ListView list = screen.findViewById(R.id.result_list_view);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("杯子", text(first, R.id.nickname));
        list.performItemClick(first, 0, 0);
        // The missing encyclopedia info becomes an empty description extra, not a missing one.
        assertEquals("", shadowOf(screen).getNextStartedActivity().getStringExtra("PREFERENCES_GLOBAL_SEARCH_DESCRIPTION"));
    }

    @Test
    public void landmarkPublishAsksLoggedOutUsersToLogInAndStoresForLoggedInOnes() throws Exception {
        Intent shown = recognise(R.id.btn_recogn_landmark, photo(190, 50, 40));
        RecognBuildingActivity screen = open(RecognBuildingActivity.class, shown);
        assertEquals("识别到的结果：天安门", text(screen, R.id.text_view_result));
        screen.findViewById(R.id.button_send).performClick();
        // Logged out, sending opens a dialog asking to log in, and its OK button starts
        // LoginActivity.
        assertNotNull(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您还没有登录，请先登录！"));
        clickDialogButton(R.string.ok);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // With a name and object id in the session, a new screen from the same intent can publish.
        UserSession.setUsername(ctx, "微信用户c0de");
        UserSession.setObjectId(ctx, "u0001");
        RecognBuildingActivity again = open(RecognBuildingActivity.class, shown);
        // Waits until the screen's oss field is set, so the send below does not run before it.
        waitFor(() -> ReflectionHelpers.getField(again, "oss") != null);
        again.findViewById(R.id.button_send).performClick();
        waitFor(again::isFinishing);
        assertEquals("提交成功，审核通过后会进行发布！", ShadowToast.getTextOfLatestToast());
        List<ResultLists> rows = rows(null, null);
        // One stored row of type 0 with the logged-in name; rows(null, true) finds none because it
        // is not releasable until reviewed.
        assertEquals(1, rows.size());
        assertEquals("天安门", rows.get(0).getName());
        assertEquals("微信用户c0de", rows.get(0).getUser_name());
        assertEquals(0, rows.get(0).getResultType());
        assertEquals(0, rows(null, true).size());
        // The row's native_image_url is a key under the local oss/default store, and the stored
        // file has the photo's size.
        File stored = new File(ctx.getFilesDir(), "oss/default/" + rows.get(0).getNative_image_url());
        assertEquals(new File(shown.getStringExtra(IMAGE)).length(), stored.length());
    }

    @Test
    public void landmarkPublishThatFailsClosesTheDialogSaysSoAndStays() throws Exception {
        Intent shown = recognise(R.id.btn_recogn_landmark, photo(190, 50, 40));
        UserSession.setUsername(ctx, "微信用户c0de");
        RecognBuildingActivity screen = open(RecognBuildingActivity.class, shown);
        // The loading dialog is read by field name before sending, so it can be checked after the
        // failure.
        Dialog loading = ReflectionHelpers.getField(screen, "mLoadingDialog");
        // the backend cannot store the row
        breakTable("ResultLists");
        screen.findViewById(R.id.button_send).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提交失败："));
        // The failure path dismisses the dialog and keeps the screen open for another try.
        assertTrue(shadowOf(loading).hasBeenDismissed());
        assertFalse(loading.isShowing());
        assertFalse(screen.isFinishing());
        // the photo is gone before the upload
        assertTrue(new File(ctx.getFilesDir(), "bmob/ResultLists.json").delete());
        assertTrue(new File(shown.getStringExtra(IMAGE)).delete());
        // Cleared so the wait below sees the second failure toast and not the first.
        ShadowToast.reset();
        screen.findViewById(R.id.button_send).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提交失败："));
        assertFalse(loading.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(0, rows(null, null).size());
    }

    @Test
    public void currencyRedWineAndPlateShowTheirFields() throws Exception {
        RecognCurrencyActivity currency = open(RecognCurrencyActivity.class, recognise(R.id.btn_recogn_currency, photo(90, 120, 190)));
        assertEquals("欧元", text(currency, R.id.tv_name));
        assertEquals("EUR", text(currency, R.id.tv_code));
        assertEquals("20欧元", text(currency, R.id.tv_denomination));

        RecognRedwineActivity wine = open(RecognRedwineActivity.class, recognise(R.id.btn_recogn_redwine, photo(230, 210, 140)));
        assertEquals("雷司令甜白葡萄酒", text(wine, R.id.tv_name));
        assertEquals("甜型", text(wine, R.id.tv_sugar));
        assertEquals("德国", text(wine, R.id.tv_country));

        PlateResultActivity plate = open(PlateResultActivity.class, recognise(R.id.btn_recogn_plate, photo(80, 190, 110)));
        assertEquals("车牌颜色：green", text(plate, R.id.plate_color));
        assertEquals("车牌号码：粤C6F789", text(plate, R.id.plate_number));
        // Currency, wine and plate recognitions leave the free count unchanged.
        assertEquals(free, UserSession.getFreeCount(ctx));
    }

    @Test
    public void badTokenEndsInTheScreensOwnMessageAndCostsNothing() throws Exception {
        // A token the server does not accept.
        GlobalInfo.setToken(ctx, "24.unknown");
        RecognResultActivity dish = open(RecognResultActivity.class, recognise(R.id.btn_recogn_dish, photo(225, 90, 50)));
        assertEquals("抱歉未能正确识别，调整拍照角度再试试吧", ShadowToast.getTextOfLatestToast());
        ListView list = dish.findViewById(R.id.listview);
        // The dish screen shows a single failure row scored 0.0%, and nothing is charged.
        assertEquals(1, count(list));
        assertEquals("0.0%", text(list, 0, R.id.score));
        assertEquals(free, UserSession.getFreeCount(ctx));

        PlateResultActivity plate = open(PlateResultActivity.class, recognise(R.id.btn_recogn_plate, photo(30, 70, 180)));
        // The plate screen shows the server's error message in its colour field.
        assertEquals("Access token invalid or no longer valid", text(plate, R.id.plate_color));
    }

    @Test
    public void unreadableOrUnknownPhotosEndInTheScreensOwnMessage() throws Exception {
        // A text file with a .png name, which cannot be decoded as an image.
        File note = new File(ctx.getCacheDir(), "note.png");
        Files.write(note.toPath(), "not a photo".getBytes());
        Uri unreadable = Uri.fromFile(note);
        RecognAdvancedActivity general = open(RecognAdvancedActivity.class, recognise(R.id.btn_recogn_general, unreadable));
        assertEquals("抱歉未能正确识别", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(general.findViewById(R.id.result_list_view)));
        ShadowToast.reset();
        RecognBuildingActivity landmark = open(RecognBuildingActivity.class, recognise(R.id.btn_recogn_landmark, unreadable));
        // The landmark screen closes itself, and the latest toast text is empty.
        assertTrue(landmark.isFinishing());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        RecognCurrencyActivity currency = open(RecognCurrencyActivity.class, recognise(R.id.btn_recogn_currency, unreadable));
        assertTrue(currency.isFinishing());
        assertEquals("抱歉未能正确识别", ShadowToast.getTextOfLatestToast());

        // a photo of no animal: the non-match is neither listed nor published
        RecognResultActivity animal = open(RecognResultActivity.class, recognise(R.id.btn_recogn_animal, photo(60, 200, 60)));
        ListView list = animal.findViewById(R.id.listview);
        // The failure text takes the name field of the only row.
        assertEquals("抱歉未能正确识别，调整拍照角度再试试吧", text(list, 0, R.id.nickname));
        assertEquals(0, rows(null, null).size());
        // an unknown landmark cannot be published, even logged in
        UserSession.setUsername(ctx, "微信用户c0de");
        RecognBuildingActivity unknown = open(RecognBuildingActivity.class, recognise(R.id.btn_recogn_landmark, photo(20, 200, 230)));
        unknown.findViewById(R.id.button_send).performClick();
        // A failed landmark is refused with a toast before any upload.
        assertEquals("抱歉，识别失败不能发布，可以提问哦！", ShadowToast.getTextOfLatestToast());

        // a picked photo that is gone: the tab says so and opens nothing
        ImageRecognitionActivity tab = Robolectric.buildActivity(ImageRecognitionActivity.class).setup().get();
        tab.findViewById(R.id.btn_recogn_plant).performClick();
        Intent pick = shadowOf(tab).getNextStartedActivity();
        // The picker answers with a file that does not exist.
        shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(ctx.getCacheDir(), "gone.png"))));
        assertEquals("无法读取所选图片", ShadowToast.getTextOfLatestToast());
        // No result screen is started for an unreadable pick.
        assertNull(shadowOf(tab).getNextStartedActivity());
    }

    @Test
    public void freeCountFallsForNonMembersAndSendsThemToLoginThenMembershipWhenUsedUp() throws Exception {
        // One free recognition left, which the general recognition below uses up.
        UserSession.setFreeCount(ctx, 1);
        open(RecognAdvancedActivity.class, recognise(R.id.btn_recogn_general, photo(90, 160, 70)));
        assertEquals(0, UserSession.getFreeCount(ctx));

        ImageRecognitionActivity tab = Robolectric.buildActivity(ImageRecognitionActivity.class).setup().get();
        tab.findViewById(R.id.btn_recogn_dish).performClick();
        // At zero, a logged-out user is sent to login with a toast.
        assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        UserSession.setUsername(ctx, "微信用户c0de");
        tab.findViewById(R.id.btn_recogn_dish).performClick();
        // Logged in but not a member, the user is sent to the membership screen instead.
        assertEquals(MemberTreatmentActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        assertEquals("免费识别次数已用完，开通会员后可继续使用", ShadowToast.getTextOfLatestToast());

        UserSession.setMember(ctx, true);
        // A member can recognise with the count at zero, and the count stays at zero.
        open(RecognResultActivity.class, recognise(R.id.btn_recogn_dish, photo(60, 140, 60)));
        assertEquals(0, UserSession.getFreeCount(ctx));
    }

    // ---- helpers ----

    /** Taps the kind's button on the recognition tab, answers the photo request, returns the screen it starts. */
    private static Intent recognise(int button, Uri photo) throws Exception {
        ImageRecognitionActivity tab = Robolectric.buildActivity(ImageRecognitionActivity.class).setup().get();
        tab.findViewById(button).performClick();
        Intent pick = shadowOf(tab).getNextStartedActivity();
        // The tab asks for a photo with ACTION_GET_CONTENT; receiveResult answers that request as
        // a picker would.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Recognition runs in the background, so this polls until the tab starts a screen; peek
        // leaves the intent in place for getNextStartedActivity to return.
        waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
        return shadowOf(tab).getNextStartedActivity();
    }

    /** A small solid-colour PNG in the cache dir. */
    private static Uri photo(int r, int g, int b) throws Exception {
        // The colour is in the file name, so each colour has its own file and a repeated colour
        // overwrites the same one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + r + "-" + g + "-" + b + ".png");
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // i runs from 0 to 255 over the 16 by 16 grid, x = i % 16 and y = i / 16, so i = 17 sets
        // pixel (1, 1); the shifts pack r, g, b into one int, e.g. (215, 165, 90) gives 0xD7A55A.
        for (int i = 0; i < 256; i++) {
            img.setRGB(i % 16, i / 16, (r << 16) | (g << 8) | b);
        }
        ImageIO.write(img, "png", file);
        return Uri.fromFile(file);
    }

    /** The ResultLists rows, filtered as the feeds filter them when type / releasable are given. */
    private static List<ResultLists> rows(Integer type, Boolean releasable) throws Exception {
        BmobQuery<ResultLists> query = new BmobQuery<>();
        // A null argument leaves its filter off, so rows(null, null) reads every row.
        if (type != null) {
            query.addWhereEqualTo("resultType", type);
        }
        if (releasable != null) {
            query.addWhereEqualTo("isCanRelease", releasable);
        }
        // The empty anonymous subclass keeps ResultLists as the superclass's type argument at run
        // time.
        return new Steps.Rows<ResultLists>() { }.of(query);
    }
}
