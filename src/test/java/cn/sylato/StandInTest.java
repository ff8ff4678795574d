package cn.sylato;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import appserver.AppServer;
import cn.sylato.util.ApaiDes3Util;
import cn.sylato.util.HttpUtils;
import cn.sylato.util.Preferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Runs each test with the stand-in server on loopback, as the app's proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    /** In stubs/app-server-data.json, with password abc123. */
    public static final String OWNER = "13800138000";

    protected AppServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = new AppServer(new File("stubs/app-server-data.json"),
            new File("target/appserver.p12"));
        // JVM-wide: every HTTPS connection opened after this, the app's included, uses the tunnel
        // port as its proxy.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        // The phone would trust the server's certificate through its authority; here the
        // stand-in's own certificate is the one trusted.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm());
        trust.init(server.getKeyStore());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // Only connections created after this use the factory, so it is set before any activity
        // starts.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** As after a login. */
    protected void saveLogin(String account, String password) {
        // Needs context, so it works only after startServer. JUnit runs this class's @Before
        // before a subclass's, so a subclass may call it in its own @Before.
        Preferences.setUserAccount(context, account);
        Preferences.setUserPassword(context, password);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The stubs answer on their own threads, which need real time. Idling after each 20 ms
            // sleep runs the callbacks those threads posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the action and returns the code of the first SMS or mail it sends (logged under the tag). */
    public static String codeSentBy(String tag, Runnable action) throws InterruptedException {
        // Codes logged before the action are counted here, so get(before) is the first one the
        // action produced.
        int before = codes(tag).size();
        action.run();
        waitFor(() -> codes(tag).size() > before);
        String msg = codes(tag).get(before).msg;
        // The stubs end each message with the code, so a message ending ": 042517" gives "042517".
        return msg.substring(msg.length() - 6);
    }

    private static List<ShadowLog.LogItem> codes(String tag) {
        // Only INFO items: the stubs log codes at INFO, but their other lines at DEBUG or WARN.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.type == Log.INFO)
            .collect(Collectors.toList());
    }

    /** Whether the server takes this password for the account (it lists shares only then). */
    public static boolean serverAccepts(String account, String password) throws Exception {
        JSONObject json = new JSONObject();
        json.put("user_name", account);
        json.put("password", ApaiDes3Util.encrypt(password));
        json.put("dev_uid", "CAM001");
        return HttpUtils.post("https://app-server.example/hi3518/user_login/user_share_list.php",
            json.toString()) == 200;
    }
}
