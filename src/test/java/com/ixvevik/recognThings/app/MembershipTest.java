/*
 * Checks the membership purchase screen: an Alipay click ends in a failure toast, and a WeChat Pay
 * click is completed by starting WXPayEntryActivity with a pay result, as the WeChat app would. A
 * cancelled result leaves the user a non-member with ads on. A successful one is toasted once,
 * makes the user a member locally and in the Bmob user row, turns ads off and changes the personal
 * center. A second test swaps in a recording IWXAPI to inspect the PayReq that WxPayHelper sends.
 */
package com.ixvevik.recognThings.app;

import android.content.Intent;
import android.os.Bundle;

import com.ixvevik.recognThings.app.activity.MemberTreatmentActivity;
import com.ixvevik.recognThings.app.activity.PersonalCenterActivity;
import com.ixvevik.recognThings.app.model.NewUserInfo;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.wxapi.WXPayEntryActivity;
import com.ixvevik.recognThings.app.wxapi.WxPayHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import static com.ixvevik.recognThings.app.Steps.byText;
import static com.ixvevik.recognThings.app.Steps.login;
import static com.ixvevik.recognThings.app.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: MemberTreatmentActivity's Alipay and WeChat Pay stay unpaid; a WeChat pay result is handed on to it. */
public class MembershipTest extends AppTest {

    /** What the WeChat app puts into the intent that starts WXPayEntryActivity. Only a test makes a successful one. */
    private static Intent payResult(int errCode) {
        // toBundle writes errCode into the extras in the form the WeChat SDK reads back from the
        // intent.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras);
    }

    /** The WeChat app, in front of the member screen, answers with errCode. */
    private static void wechatAnswers(ActivityController<MemberTreatmentActivity> member, int errCode) {
        // Stopping the member screen first and restarting it afterwards mirrors the WeChat app
        // covering it; the result must reach the screen across that resume.
        member.pause().stop();
        // WXPayEntryActivity must finish at once after handing the result on.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, payResult(errCode)).setup().get().isFinishing());
        member.restart().resume();
    }

    private static boolean remoteMember(String objectId) throws InterruptedException {
        // The query answers through a callback, so the row is passed back in an AtomicReference; a
        // failed query sets null, and the wait carries on.
        AtomicReference<NewUserInfo> row = new AtomicReference<>();
        new BmobQuery<NewUserInfo>().getObject(objectId, new QueryListener<NewUserInfo>() {
            @Override
            public void done(NewUserInfo user, BmobException e) {
                row.set(user);
            }
        });
        waitFor(() -> row.get() != null);
        return row.get().isMember();
    }

    @Test
    public void payButtonsStayUnpaidAndAWechatResultIsHandedOn() throws Exception {
        login("code-xiaoming");
        String userId = UserSession.getUserId(RuntimeEnvironment.getApplication());
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.renewal_layout).performClick();
        ActivityController<MemberTreatmentActivity> member =
                Robolectric.buildActivity(MemberTreatmentActivity.class, shadowOf(center).getNextStartedActivity()).setup();
        MemberTreatmentActivity screen = member.get();

        byText(screen.getWindow().getDecorView(), "支付宝支付").performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        byText(screen.getWindow().getDecorView(), "微信支付").performClick();
        // -2 is the WeChat SDK's cancel code, and 0 below is its success code.
        wechatAnswers(member, -2);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isMember(screen));
        assertTrue(AdConfig.isAdEnabled());

        // Counting toasts before the success result proves it is toasted exactly once.
        int toasts = ShadowToast.shownToastCount();
        wechatAnswers(member, 0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // handed on once, however often the screen resumed
        assertTrue(UserSession.isMember(screen));
        assertFalse(AdConfig.isAdEnabled());
        // Membership must also be written to the user's Bmob row.
        assertTrue(remoteMember(userId));

        // A fresh personal center reads the new state: the label says member, and renewal is
        // refused with a toast.
        center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("会员", text(center, R.id.renewal));
        center.findViewById(R.id.renewal_layout).performClick();
        assertEquals("您已经是会员，无需再开通！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatPayRequestCarriesThePrepayIdAndATimestampInSeconds() throws Exception {
        // sendReq may be called off the main thread, so requests are gathered in a thread-safe
        // list.
        List<PayReq> sent = new CopyOnWriteArrayList<>();
        WxPayHelper helper = new WxPayHelper(RuntimeEnvironment.getApplication());
        helper.wxApi = new IWXAPI() {
            public boolean registerApp(String appId) {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                sent.add((PayReq) req);
                return false;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
        helper.startWxPay();
        waitFor(() -> !sent.isEmpty());
        PayReq req = sent.get(0);
        assertFalse(req.prepayId.isEmpty());
        assertEquals("Sign=WXPay", req.packageValue);
        // The timestamp must be in seconds, within 600 of the current milliseconds divided by
        // 1000; a millisecond value would be off by far more.
        assertTrue(Math.abs(Long.parseLong(req.timeStamp) - System.currentTimeMillis() / 1000) < 600);
        // The signature must be 32 upper-case hexadecimal digits.
        assertTrue(req.sign.matches("[0-9A-F]{32}"));
    }
}
