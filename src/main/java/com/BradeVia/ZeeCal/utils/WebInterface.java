/*
 * Checks whether the device counts as a tablet and whether it has a network connection, and posts
 * form-encoded parameters to a URL. isOnline uses isTablet to choose how connectivity is judged.
 * doWSNew sends a POST with a new client on each call and fills an ApiResponse with the status
 * code. Only on HTTP 200 does it read the body, which cleanResponse trims to start at the first
 * JSON bracket.
 */
package com.BradeVia.ZeeCal.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.BradeVia.ZeeCal.bean.ApiResponse;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WebInterface {
    public static String TAG = WebInterface.class.getSimpleName();

    /**
     * To check device is tablet or not.
     */
    public static boolean isTablet(Context context) {
        // Masks screenLayout down to its size bits, so large and xlarge screens both count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isOnline(Context pContext) {
        boolean status;
        try {
            status = false;
            if (pContext != null) {
                ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Tablets look only at the active network, while other devices check the mobile
                // and wifi states separately.
                if (isTablet(pContext)) {
                    if (cm != null) {
                        if (cm.getActiveNetworkInfo().isConnected()) {
                            return status = true;
                        }
                    }
                } else {
                    NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
                    NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                    // A CONNECTING state counts as online, just as CONNECTED does.
                    if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                        status = true;
                    } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                        status = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown above is logged and reported as offline.
            status = false;
            Log.error("WenInterface :: isonline() ", e);
        }
        return status;
    }

    public static ApiResponse doWSNew(String pUrl, java.util.List<BasicNameValuePair> data) throws Exception {
        android.util.Log.d(TAG, "==============================");
        android.util.Log.d(TAG, "URL : " + pUrl);
        android.util.Log.d(TAG, "Request parameter : " + data);
        android.util.Log.d(TAG, "==============================");
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(pUrl);
        // The name-value pairs become the URL-encoded form body of the POST.
        httppost.setEntity(new UrlEncodedFormEntity(data));
        HttpResponse httpresponse = httpclient.execute(httppost);
        ApiResponse response = new ApiResponse();
        response.code = httpresponse.getStatusLine().getStatusCode();
        // On any code other than 200 the body is never read, and response.response keeps whatever
        // value ApiResponse starts with.
        if (response.code == HttpStatus.SC_OK) {
            HttpEntity httpentity = httpresponse.getEntity();
            response.response = EntityUtils.toString(httpentity);
            response.response = cleanResponse(response.response);
        }
        android.util.Log.d(TAG, "==============================");
        android.util.Log.d(TAG, "URL : " + pUrl);
        android.util.Log.d(TAG, "CODE : " + response.code);
        android.util.Log.d(TAG, "Response : " + response.response);
        android.util.Log.d(TAG, "==============================");
        com.BradeVia.ZeeCal.utils.Log.debug(WebInterface.class + "::doWSNew()", "Url : " + pUrl + "<BR/>Code : " + response.code + "<BR/>Response : " + response.response);
        // Shuts down this call's own client, since every call creates a new DefaultHttpClient.
        httpclient.getConnectionManager().shutdown();
        return response;
    }

    /**
     * Drops everything before the first '[' or '{' of the response.
     */
    public static String cleanResponse(String response) {
        String result = null;
        int index;
        // Stops at the first '[' or '{'; if neither appears, index ends equal to the length.
        for (index = 0; index < response.length(); index++) {
            char character = response.charAt(index);
            if (character == '[' || character == '{') {
                break;
            }
        }
        // For "ok{\"a\":1}", index is 2 and the result is "{\"a\":1}". A non-empty response with
        // no bracket becomes an empty string. Input that already starts with a bracket is returned
        // unchanged.
        if (index > 0) {
            result = response.substring(index);
        } else {
            result = response;
        }
        return result;
    }
}
