/*
 * Every request goes through postForResult, which opens one connection, writes the body as UTF-8
 * JSON, reads the whole answer and parses it. post keeps only the code from that answer, and
 * JsonUserRegisterData builds one kind of body.
 */
package cn.sylato.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the app's server: each request posts a JSON body, and the server answers with a
 * JSON object whose "code" is the result of the request.
 */
public class HttpUtils {

    /** Posts the JSON body and returns the server's result code. */
    public static int post(String url, String body) throws IOException, JSONException {
        // Throws JSONException if the answer has no code or a code that is not a number.
        return postForResult(url, body).getInt("code");
    }

    /** Posts the JSON body and returns the server's whole answer. */
    public static JSONObject postForResult(String url, String body)
        throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
        try {
            // Ten-second limits on connecting and on each read make a silent server end in an
            // IOException instead of a task that never returns.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // setDoOutput must be set before getOutputStream is requested, or writing the body
            // fails.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // For a status of 400 or above, getInputStream throws IOException, so such replies
            // never reach the JSON parser.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in chunks of up to 4096 bytes until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // An empty or non-JSON answer throws JSONException here.
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            // disconnect runs on every path, including when writing, reading or parsing throws.
            conn.disconnect();
        }
    }

    /** The body of a sign-up or a password reset. */
    public static String JsonUserRegisterData(Context context, String account,
        String password, String verificationCode, int type) throws JSONException {
        // The context argument is never read; type is written as given, and ChangePasswordTask
        // passes 0.
        JSONObject json = new JSONObject();
        json.put("user_name", account);
        json.put("password", password);
        json.put("verification_code", verificationCode);
        json.put("type", type);
        return json.toString();
    }
}
