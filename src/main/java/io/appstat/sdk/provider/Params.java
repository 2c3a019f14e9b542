/*
 * Builds the parameters sent with requests from two static settings and the provider classes, then
 * serializes them as a URL-encoded form or as a JSON object. getParams gathers the common fields
 * in insertion order. getStatPostBody and getFarmBody use them unchanged, and getAdPostBody
 * appends advertisingType last. The site id and advertising type live in static fields shared by
 * every caller and read 0 until their setters run, so the setters must be called before any body
 * is built.
 */
package io.appstat.sdk.provider;

import android.content.Context;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request bodies: siteId, package, device, os, connection and advertisingId (only when known);
 * the ad request adds advertisingType.
 */
public class Params {

    private static int mSiteId = 0;
    private static int mAdvertisingType = 0;

    public static void setSiteId(int siteId) {
        mSiteId = siteId;
    }

    public static void setAdvertisingType(int advertisingType) {
        mAdvertisingType = advertisingType;
    }

    public static String getStatPostBody(Context context) {
        return toForm(getParams(context));
    }

    public static String getAdPostBody(Context context) {
        Map<String, String> params = getParams(context);
        // getParams returns a new map on each call, so this extra key never reaches the stat or
        // farm bodies.
        params.put("advertisingType", String.valueOf(mAdvertisingType));
        return toForm(params);
    }

    public static JSONObject getFarmBody(Context context) {
        // JSONObject takes the map's entries directly, so the JSON carries the same keys as the
        // form, without URL encoding.
        return new JSONObject(getParams(context));
    }

    private static Map<String, String> getParams(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("siteId", String.valueOf(mSiteId));
        params.put("package", context.getPackageName());
        params.put("device", Hardware.deviceModel());
        params.put("os", Hardware.osVersion());
        params.put("connection", Connectivity.getConnectionType(context));
        String advertisingId = Advertising.getAdvertisingIdInfo(context);
        if (advertisingId != null) {
            params.put("advertisingId", advertisingId);
        }
        return params;
    }

    private static String toForm(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Only values are encoded, and URLEncoder turns spaces into "+": device "A B"
                // becomes "device=A+B".
                body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch only converts the
            // checked exception to an unchecked one.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
