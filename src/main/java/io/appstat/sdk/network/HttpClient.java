/*
 * Small HTTP helper built on HttpURLConnection. All three POST methods go through post(), which
 * writes the body as UTF-8 with the given content type. post() then rejects any status other than
 * 200 and reads the whole answer as a UTF-8 string. The two form and JSON senders catch
 * IOException and only log it, while makeHttpsPostRequest hands errors and JSON parse failures to
 * its caller. makeGetRequest reads only the status code.
 */
package io.appstat.sdk.network;

import io.appstat.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    /**
     * Posts a form body. Failures are only logged.
     */
    public static void makeHttpPostRequest(String url, String body) {
        try {
            // The answer string returned by post is discarded here.
            post(url, body, "application/x-www-form-urlencoded");
        } catch (IOException e) {
            Logger.log(HttpClient.class.getSimpleName(), "POST failed: " + e.getMessage());
        }
    }

    /**
     * Posts a JSON body. Failures are only logged.
     */
    public static void makeHttpPostJsonRequest(String url, JSONObject body) {
        try {
            // body.toString() gives compact JSON text. A null body throws NullPointerException,
            // which this catch does not handle.
            post(url, body.toString(), "application/json");
        } catch (IOException e) {
            Logger.log(HttpClient.class.getSimpleName(), "POST failed: " + e.getMessage());
        }
    }

    /**
     * Posts a form body and returns the answer as JSON. Throws on a network error, a status other
     * than 200 or an answer that is not a JSON object.
     */
    public static JSONObject makeHttpsPostRequest(String url, String body) throws IOException, JSONException {
        // Works for http and https URLs alike, since the scheme comes from url. An answer such as
        // [] or plain text makes the JSONObject constructor throw.
        return new JSONObject(post(url, body, "application/x-www-form-urlencoded"));
    }

    /**
     * Sends a GET, used for tracking, and returns the status code.
     */
    public int makeGetRequest(String url) throws IOException {
        // A new HttpURLConnection defaults to the GET method, so no method is set here.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request; the response body is never read.
            int code = connection.getResponseCode();
            Logger.log(HttpClient.class.getSimpleName(), code + " " + url);
            return code;
        } finally {
            // disconnect runs in finally, so the connection is released whether reading the status
            // succeeds or throws.
            connection.disconnect();
        }
    }

    private static String post(String url, String body, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // setDoOutput(true) must come before getOutputStream, which otherwise throws
            // ProtocolException.
            connection.setDoOutput(true);
            // The charset is appended, giving for example "application/json; charset=UTF-8", which
            // matches the bytes written next.
            connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.getBytes("UTF-8"));
            // Closing the stream ends the body before getResponseCode waits for the answer.
            outputStream.close();
            int code = connection.getResponseCode();
            Logger.log(HttpClient.class.getSimpleName(), code + " " + url);
            // Any other status, including 201 or 204, becomes an IOException, so callers treat it
            // as a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server response code " + code);
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream; the whole
            // answer is held in memory.
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                answer.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            // Decoding after all bytes are collected keeps multi-byte UTF-8 characters that were
            // split across chunks intact.
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
