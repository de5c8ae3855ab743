/*
 * Stand-in for the SJ channel's billing service (the channel SDK's pay side), loaded by
 * PluginFactory as the pay plugin (type 2 in assets/sj_plugin_config.properties).
 *
 * Result codes it reports through SJSDK.onPayResult (after the caller's pay step, on the main
 * thread, like a billing screen that closes):
 *   10  paid
 *   11  not paid (failed or cancelled)
 * No purchase can be made on this machine, so the answer is 11 unless a test's own call to
 * setPaid(true) says the purchase went through.
 */
package standin.channel;

import android.app.Activity;
import android.util.Log;

import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.callinterface.IPay;
import com.mirorix.sj.platform.SJSDK;

public class ChannelPayPlugin implements IPay {

    public static final int PAY_SUCCESS = 10;
    public static final int PAY_FAILED = 11;

    private static final String TAG = "ChannelPayPlugin";

    private static boolean paid = false;
    private static SJPayParams lastParams;

    // A channel SDK would show its screens on the activity; the stand-in has none.
    public ChannelPayPlugin(Activity activity) {
    }

    /** For tests only: whether the next purchases go through. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** The params of the last purchase the service was asked for. */
    public static SJPayParams lastParams() {
        return lastParams;
    }

    @Override
    public boolean isSupport(String method) {
        return "pay".equals(method);
    }

    @Override
    public void pay(final SJPayParams params) {
        lastParams = params;
        Log.i(TAG, "pay product=" + params.getProductId() + " name=" + params.getProductName()
                + " price=" + params.getPrice() + " role=" + params.getRoleId()
                + " server=" + params.getServerId() + " extension=" + params.getExtension());
        // Paid or not comes only from the static flag as read at this call, never from a purchase
        // as with a real billing service, so a setPaid call after pay returns cannot change this
        // result.
        final boolean ok = paid;
        SJSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SJSDK.getInstance().onPayResult(ok ? PAY_SUCCESS : PAY_FAILED,
                        ok ? "paid " + params.getProductId() : "not paid " + params.getProductId());
            }
        });
    }

}
