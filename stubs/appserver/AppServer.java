/*
 * Stand-in for the app's server, https://app-server.example/hi3518/user_login/..., which can't
 * be had here. A small HTTPS server on loopback (com.sun.net.httpserver) that answers the JSON
 * requests of the app's tasks by the page of their path, with its state in memory; its starting
 * accounts and shares come from a data file (stubs/app-server-data.json), its key and certificate
 * for app-server.example from a PKCS12 key store (password "appserver") that the build makes with
 * keytool. The app's URLs stay as they are: the JVM's proxy settings (https.proxyHost=127.0.0.1,
 * https.proxyPort=getPort()) send its requests to a tunnel here that passes them on to the HTTPS
 * server. E-mail codes are delivered by logging them (tag AppServer).
 */
package appserver;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {
    private static final String TAG = "AppServer";

    private final SecureRandom random = new SecureRandom();
    /** Account (phone or e-mail) to its password, as the app sends it (3DES, Base64). */
    private final Map<String, String> accounts = new HashMap<>();
    /** E-mail address to the last code mailed to it. */
    private final Map<String, String> mailedCodes = new HashMap<>();
    /** Device UID to the users it is shared with: [{"id", "user_name"}]. */
    private final Map<String, JSONArray> shares = new HashMap<>();
    /** The server's key and its certificate for app-server.example. */
    private final KeyStore keys;
    private final HttpsServer server;
    /** Where the JVM's proxy opens its tunnels (CONNECT) to the HTTPS server. */
    private final ServerSocket tunnel;

    public AppServer(File dataFile, File keyStore)
        throws IOException, JSONException, GeneralSecurityException {
        JSONObject data = new JSONObject(
            new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONObject startAccounts = data.getJSONObject("accounts");
        for (Iterator<String> it = startAccounts.keys(); it.hasNext(); ) {
            String account = it.next();
            accounts.put(account, startAccounts.getString(account));
        }
        JSONObject startShares = data.getJSONObject("shares");
        for (Iterator<String> it = startShares.keys(); it.hasNext(); ) {
            String devUid = it.next();
            shares.put(devUid, startShares.getJSONArray(devUid));
        }
        // One dispatcher thread handles every request, so the maps need no locks.
        keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, "appserver".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(
            KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "appserver".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(this::openTunnels).start();
    }

    /** The key store with the server's certificate, for a client to trust. */
    public KeyStore getKeyStore() {
        return keys;
    }

    public int getPort() {
        return tunnel.getLocalPort();
    }

    public void stop() throws IOException {
        tunnel.close();
        server.stop(0);
    }

    /** Answers each CONNECT and then copies bytes both ways between the app and the server. */
    private void openTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket app = tunnel.accept();
                InputStream request = app.getInputStream();
                for (int last = 0, b; last != 0x0d0a0d0a && (b = request.read()) != -1; ) {
                    last = last << 8 | b;
                }
                app.getOutputStream().write(
                    "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket https = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                copy(app, https);
                copy(https, app);
            } catch (IOException e) {
                Log.w(TAG, "tunnel: " + e);
            }
        }
    }

    private static void copy(Socket from, Socket to) {
        new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (IOException e) {
                // The other end has closed.
            }
        }).start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(
                exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            answer.put("code", answer(path.substring(path.lastIndexOf('/') + 1), request, answer));
        } catch (JSONException e) {
            Log.w(TAG, "bad request: " + e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer.has("code") ? 200 : 400, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Returns the result code of the request and puts what else it answers into answer. */
    private int answer(String page, JSONObject request, JSONObject answer) throws JSONException {
        String account = request.getString("user_name");
        String password = request.getString("password");
        switch (page) {
            case "user_register.php":
                // The phone's code was checked on the phone by the SMS service.
                return accounts.putIfAbsent(account, password) == null ? 200 : 201;
            case "user_email_register.php":
                if (accounts.containsKey(account)) {
                    return 201;
                }
                if (!request.getString("verification_code").equals(mailedCodes.get(account))) {
                    return 202;
                }
                accounts.put(account, password);
                return 200;
            case "user_email_code.php":
                String code = String.format("%06d", random.nextInt(1000000));
                mailedCodes.put(account, code);
                Log.i(TAG, "mail to " + account + ": " + code);
                return 200;
            case "user_reset_password.php":
            case "user_email_reset_password.php":
                return accounts.replace(account, password) != null ? 200 : 201;
            case "user_share_list.php":
                if (!password.equals(accounts.get(account))) {
                    return 201;
                }
                JSONArray users = shares.get(request.getString("dev_uid"));
                answer.put("users", users == null ? new JSONArray() : users);
                return 200;
            case "user_del_share.php":
                JSONArray shared = shares.get(request.getString("dev_uid"));
                if (!password.equals(accounts.get(account)) || shared == null) {
                    return 201;
                }
                for (int i = 0; i < shared.length(); i++) {
                    if (shared.getJSONObject(i).getString("id")
                        .equals(request.getString("share_user_id"))) {
                        shared.remove(i);
                        return 200;
                    }
                }
                return 201;
            default:
                return 404;
        }
    }
}
