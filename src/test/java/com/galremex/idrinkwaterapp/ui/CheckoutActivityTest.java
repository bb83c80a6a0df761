package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.utils.payment.alipay.AlipayManager;
import com.galremex.idrinkwaterapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest {

    private SaveData saveData;

    @Before
    public void setUp() {
        TestSupport.start();
        saveData = new SaveData(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(SplashScreenActivity.class).setup();   // stores the device token
        TestSupport.idle();
    }

    private CheckoutActivity open() {
        return Robolectric.buildActivity(CheckoutActivity.class).setup().get();
    }

    /** The latest dialog if it is a MaterialDialog (checked to show the message), else null. */
    private MaterialDialog unlockDialog(CheckoutActivity checkout, int msg) {
        if (!(ShadowDialog.getLatestDialog() instanceof MaterialDialog)) {
            return null;
        }
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(checkout.getString(msg), dialog.getContentView().getText().toString());
        return dialog;
    }

    @Test
    public void drawerHealthRowOpensCheckoutAndAlipayEndsUnpaid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationDrawerItemSelected(ConstantValue.ORDER_ID_HEALTH);
        CheckoutActivity checkout = TestSupport.open(shadowOf(main).getNextStartedActivity());

        checkout.findViewById(R.id.pay_btn).performClick();
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Payment handler").isEmpty(); i++) {
            TestSupport.idle();
            Thread.sleep(50);
        }
        assertEquals("支付失败", ShadowLog.getLogsForTag("Payment handler").get(0).msg);
        assertNull(unlockDialog(checkout, R.string.feature_unlocked_msg));
        assertFalse(saveData.isExist("rated_key"));
    }

    @Test
    public void alipaySuccessAnswerUnlocks() throws Exception {
        CheckoutActivity checkout = open();
        Field field = AlipayManager.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(new AlipayManager(checkout));
        handler.obtainMessage(1, "resultStatus={9000};memo={};result={success=\"true\"}").sendToTarget();
        TestSupport.idle();

        assertTrue(saveData.isExist("rated_key"));
        unlockDialog(checkout, R.string.feature_unlocked_msg).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void wechatPayEndsUnpaid() throws Exception {
        CheckoutActivity checkout = open();
        checkout.findViewById(R.id.wechatpay_option).performClick();
        checkout.findViewById(R.id.pay_btn).performClick();
        Intent answer = TestSupport.awaitNextActivity(checkout, 5000);

        assertTrue(new PayResp(answer.getExtras()).prepayId.startsWith("wx"));
        WXPayEntryActivity pay = TestSupport.open(answer);
        assertTrue(pay.isFinishing());
        assertFalse(saveData.isExist("rated_key"));
        assertNull(unlockDialog(checkout, R.string.feature_unlocked_msg));
    }

    @Test
    public void wechatPaySuccessAnswerUnlocks() throws Exception {
        CheckoutActivity checkout = open();
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        WXPayEntryActivity pay = TestSupport.open(
                new Intent(checkout, WXPayEntryActivity.class).putExtras(bundle));

        assertTrue(pay.isFinishing());
        assertTrue(saveData.isExist("rated_key"));
        unlockDialog(checkout, R.string.feature_unlocked_msg).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void restoreFindsNoPaidOrder() throws Exception {
        CheckoutActivity checkout = open();
        shadowOf(checkout).clickMenuItem(R.id.action_restore);
        TestSupport.idle();

        assertNotNull(unlockDialog(checkout, R.string.payment_restore_fail_msg));
        assertFalse(saveData.isExist("rated_key"));
    }
}
