/*
 * Robolectric tests of ActivityLogger and the classes behind it, run against StandInServer over
 * HTTPS on the loopback address. Each test resets the server and builds a fresh Activity. await
 * drives the main looper while background requests finish, because callbacks are delivered there.
 * The tests cover a 200 JSON answer reported as success with code 0, non-200 answers and refused
 * ports reported as failures with their status and reason, a 200 page that is not JSON reported as
 * failure -1, canLog's three preconditions, and HttpRequestTask posting nothing while LoginManager
 * holds no activity.
 */
package com.melvevex.ktcslogsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvevex.ktcslogsdk.callback.AuthInfo;
import com.melvevex.ktcslogsdk.login.LogUploader;
import com.melvevex.ktcslogsdk.login.LoginManager;
import com.melvevex.ktcslogsdk.model.LogPayload;
import com.melvevex.ktcslogsdk.model.LogRequest;
import com.melvevex.ktcslogsdk.network.HttpRequestTask;
import com.melvevex.ktcslogsdk.network.ResponseListener;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoggerTest {

    /**
     * StandInServer's base HTTPS URL; the port comes from the standin.httpsPort system property,
     * or 18443 when it is unset.
     */
    private static String server;
    private Activity activity;

    /** Writes down what the listener and the AuthInfo callback are told, in order. */
    static class Recorder implements ResponseListener, AuthInfo {
        /**
         * Each entry is one formatted line, so a test compares the whole ordered list at once.
         */
        final List<String> events = new ArrayList<String>();

        @Override
        public void onSuccess(int requestId, LogPayload payload) {
            events.add("success " + requestId + " " + payload.getCode());
        }

        @Override
        public void onFailure(int requestId, LogPayload payload) {
            events.add("failure " + requestId + " " + payload.getCode() + " " + payload.getDescription());
        }

        @Override
        public void onResult(String result) {
            events.add(result);
        }
    }

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
        server = "https://127.0.0.1:" + System.getProperty("standin.httpsPort", "18443");
    }

    @Before
    public void setUp() {
        StandInServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void await(Recorder recorder, int count) throws InterruptedException {
        // Runs up to 500 rounds of idling plus a 20 ms sleep (about 10 s) and stops as soon as
        // count events are in. The check is for equality, so extra events fail too, and the
        // message lists what arrived.
        for (int i = 0; i < 500 && recorder.events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(recorder.events.toString(), count, recorder.events.size());
    }

    @Test
    public void postsTheBodyOverHttpsAndReportsTheAnswersCode() throws Exception {
        Recorder recorder = new Recorder();
        ActivityLogger.getInstance().startLogging(activity,
                new LogRequest(server + "/ktlog", 7, "event=login&role=10001", recorder));
        await(recorder, 1);
        // Means request id 7 with payload code 0.
        assertEquals("success 7 0", recorder.events.get(0));
        assertEquals("event=login&role=10001", StandInServer.lastBody("/ktlog"));

        // A caller's own AuthInfo is told the code as JSON, before the listener.
        LogUploader.getInstance().upload(activity, new LogRequest(server + "/ktlog", 8, "event=logout", recorder), recorder);
        await(recorder, 3);
        // The order proves the AuthInfo result comes before the listener's success for request 8,
        // while request 7's event stays first.
        assertEquals(Arrays.asList("success 7 0", "{\"code\":\"0\"}", "success 8 0"), recorder.events);
        assertEquals(2, StandInServer.requests("/ktlog").size());
    }

    @Test
    public void failuresReachTheListenerWithStatusAndReasonAndLeaveTheSdkWorking() throws Exception {
        Recorder recorder = new Recorder();
        ActivityLogger logger = ActivityLogger.getInstance();
        // more non-200 answers than the pool keeps connections per server
        logger.startLogging(activity, new LogRequest(server + "/nolog", 9, "event=login", recorder));
        await(recorder, 1);
        logger.startLogging(activity, new LogRequest(server + "/nolog", 10, "event=login", recorder));
        await(recorder, 2);

        // Binding port 0 gets a free port, and closing it at once leaves a port that refuses
        // connections, which gives a connect failure.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        logger.startLogging(activity, new LogRequest("https://127.0.0.1:" + closedPort + "/ktlog", 11, "event=login", recorder));
        await(recorder, 3);

        // A good request after the failures shows the logger still works.
        logger.startLogging(activity, new LogRequest(server + "/ktlog", 12, "event=login", recorder));
        await(recorder, 4);
        // A 404 reports the HTTP status and reason phrase. A connect failure reports -1 with an
        // empty description, hence the trailing space in "failure 11 -1 ".
        assertEquals(Arrays.asList("failure 9 404 Not Found", "failure 10 404 Not Found", "failure 11 -1 ", "success 12 0"),
                recorder.events);
    }

    @Test
    public void anAnswerThatIsNotJsonIsAFailure() throws Exception {
        // A server with the stand-in's key pair that answers 200 with a page.
        char[] password = "changeit".toCharArray();
        // The JVM's configured truststore file is loaded as the key store, so the page server
        // presents a certificate the client already accepts.
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 picks a free port, and page.getAddress().getPort() supplies it for the request
        // URL.
        HttpsServer page = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.setHttpsConfigurator(new HttpsConfigurator(tls));
        page.createContext("/", exchange -> {
            byte[] body = "<html>busy</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        try {
            Recorder recorder = new Recorder();
            ActivityLogger.getInstance().startLogging(activity,
                    new LogRequest("https://127.0.0.1:" + page.getAddress().getPort() + "/ktlog", 13, "event=login", recorder));
            await(recorder, 1);
            // Only the prefix is fixed; the text after -1 is whatever the parse failure reports.
            assertTrue(recorder.events.get(0), recorder.events.get(0).startsWith("failure 13 -1 "));
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void canLogNeedsActivityAuthInfoAndInternetPermission() {
        ActivityLogger logger = ActivityLogger.getInstance();
        Recorder auth = new Recorder();
        ShadowApplication app = shadowOf(activity.getApplication());
        // The permission is denied first, with a valid activity and auth, so that false comes from
        // the permission alone. After it is granted, each null argument alone gives false.
        app.denyPermissions(Manifest.permission.INTERNET);
        assertFalse(logger.canLog(activity, auth));
        app.grantPermissions(Manifest.permission.INTERNET);
        assertFalse(logger.canLog(null, auth));
        assertFalse(logger.canLog(activity, null));
        assertTrue(logger.canLog(activity, auth));
    }

    @Test
    public void nothingIsPostedWhileNoActivityIsKept() {
        final List<Object> messages = new ArrayList<Object>();
        HttpRequestTask task = new HttpRequestTask();
        task.setUrl(server + "/ktlog");
        task.setBody("event=login");
        task.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.obj);
            }
        });

        // With no activity kept, run must neither post to the server nor send a handler message.
        // After setActivity, the same task instance sends one of each, so run can be called again
        // on it.
        LoginManager.getInstance().setActivity(null);
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandInServer.requests("/ktlog").isEmpty());
        assertTrue(messages.isEmpty());

        LoginManager.getInstance().setActivity(activity);
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, StandInServer.requests("/ktlog").size());
        assertEquals(1, messages.size());
    }
}
