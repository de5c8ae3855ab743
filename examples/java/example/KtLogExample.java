package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.melvevex.ktcslogsdk.activity.ActivityLogger;
import com.melvevex.ktcslogsdk.callback.AuthInfo;
import com.melvevex.ktcslogsdk.login.LogUploader;
import com.melvevex.ktcslogsdk.model.LogPayload;
import com.melvevex.ktcslogsdk.model.LogRequest;
import com.melvevex.ktcslogsdk.network.ResponseListener;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * KT log SDK example: starts logging from an activity against the stand-in server's HTTPS log
 * endpoint and prints what the listener and the callback get. The SDK needs an Android host, so
 * the example runs under Robolectric, as the launcher does.
 * Run: mvn -q test-compile exec:exec -Dmain=example.KtLogExample
 */
@RunWith(RobolectricTestRunner.class)
public class KtLogExample {

    public static void main(String[] args) {
        // Running through JUnitCore lets RobolectricTestRunner supply the Android classes;
        // failures come back in the Result instead of being thrown out of main.
        Result result = JUnitCore.runClasses(KtLogExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "example: done" : "example: failed");
        // The exit status mirrors the test outcome, 0 on success and 1 otherwise, so a calling
        // script can detect failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Counts listener calls of either kind across both requests. It is static so the anonymous
     * listener and waitForAnswers share it, and it is never reset, so the second wait asks for 2,
     * not 1.
     */
    private static int answers = 0;

    @Test
    public void log() throws Exception {
        StandInServer.start();
        String url = "https://127.0.0.1:" + System.getProperty("standin.httpsPort", "18443") + "/ktlog";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the device grants INTERNET at install
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onSuccess(int requestId, LogPayload payload) {
                System.out.println("listener: request " + requestId + " sent, code " + payload.getCode());
                answers++;
            }

            @Override
            public void onFailure(int requestId, LogPayload payload) {
                System.out.println("listener: request " + requestId + " failed, code " + payload.getCode()
                        + " " + payload.getDescription());
                answers++;
            }
        };
        AuthInfo callback = new AuthInfo() {
            @Override
            public void onResult(String result) {
                System.out.println("callback: " + result);
            }
        };

        ActivityLogger logger = ActivityLogger.getInstance();
        // The canLog result is only printed; the sends below go ahead whatever it returns.
        System.out.println("canLog: " + logger.canLog(activity, callback));
        logger.startLogging(activity, new LogRequest(url, 1, "event=login&role=10001&level=35", listener));
        waitForAnswers(1);
        // the uploader under it also takes a callback of the caller's own
        LogUploader.getInstance().upload(activity, new LogRequest(url, 2, "event=logout&role=10001", listener), callback);
        waitForAnswers(2);
    }

    /**
     * Polls at most 500 times with a 20 ms sleep each, about 10 s plus looper work. Each round
     * idles the main looper so that callbacks posted there run on this thread before answers is
     * checked again.
     */
    private static void waitForAnswers(int count) throws InterruptedException {
        for (int i = 0; i < 500 && answers < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (answers < count) {
            throw new AssertionError("the log server did not answer");
        }
    }
}
