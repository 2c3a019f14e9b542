/*
 * Static helpers that fetch remote media over HttpURLConnection. Videos are streamed to a file in
 * the app files directory and their path is returned, while images are decoded straight into a
 * Bitmap. Both block the calling thread, so they belong on a background thread.
 */
package io.appstat.sdk.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.appstat.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadClient {

    /**
     * The file is always written to the same "video" path in the app files
     * directory, so each download overwrites the previous one. A non-200 response returns an empty
     * string.
     */
    public static String downloadVideo(Context context, String videoUrl) throws IOException {

        URL url = new URL(videoUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Asks the server to close the connection after this response rather than keep it alive.
        connection.setRequestProperty("connection", "close");
        String path = "";
        try {
            int responseCode = connection.getResponseCode();
            Logger.log(DownloadClient.class.getSimpleName(), String.valueOf(responseCode) + " " + videoUrl);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                path = context.getFilesDir() + File.separator + "video";
                Logger.log(DownloadClient.class.getSimpleName(), "path = " + path);
                FileOutputStream outputStream = new FileOutputStream(path);
                try {
                    int bytesRead = -1;
                    byte[] buffer = new byte[4096];
                    // Copies the body in 4096-byte chunks until read returns -1 at end of stream,
                    // so the whole body never sits in memory.
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } finally {
                    // Runs even if a read or write throws, so the file handle is released.
                    outputStream.close();
                    inputStream.close();
                }
            }
        } finally {
            connection.disconnect();
        }
        Logger.log(DownloadClient.class.getSimpleName(), path);
        return path;
    }

    public static Bitmap downloadImage(String link) throws IOException {
        URL url;
        HttpURLConnection connection;
        try {
            url = new URL(link);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the data is not a decodable image, so callers can
            // receive null rather than an exception.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        } catch (Exception e) {
            // Any failure, including a malformed URL, is rethrown as IOException carrying only the
            // original message.
            throw new IOException(e.getMessage());
        }
    }
}
