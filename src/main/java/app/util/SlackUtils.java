/*
 * Builds a JSON message with one attachment and posts it to the webhook URL held by SdkManager.
 * Control runs sendWarning, then sendAlert, then postToWebhook. When no webhook URL is configured,
 * nothing is sent. The HTTP outcome is only logged.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.core.SdkManager;
import app.http.HttpConstants;
import app.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlackUtils {

    /**
     * Each constant holds the attachment title and colour for one kind of message; a new style
     * needs both values.
     */
    public enum SlackAttachmentStyle {
        //色值
        AD_CHANCE_WARNING("GoldenEye ad chance warning", "#ff0000");
        public String title;
        public String color;

        SlackAttachmentStyle(String title, String color) {
            this.title = title;
            this.color = color;
        }

        public String getTitle() {
            return title;
        }

        public final String getColor() {
            return color;
        }
    }

    //app前缀
    public static String getAppPrefix() {
        // With app key "abc", the prefix is "abc - ", and the title becomes "abc - " followed by
        // the style title; a null or empty key gives no prefix.
        String appKey = SdkManager.getInstance().getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            return "";
        }
        return appKey + " - ";
    }

    public static void sendWarning(String content) {
        sendAlert(content, SlackAttachmentStyle.AD_CHANCE_WARNING);
    }

    public static void sendAlert(String content, SlackAttachmentStyle style) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            JSONArray attachments = new JSONArray();

            JSONObject obj = new JSONObject();
            obj.put("title", getAppPrefix() + style.getTitle());
            obj.put("color", style.getColor());
            obj.put("text", content);

            attachments.put(obj);
            // The body has the shape {"attachments":[{"title":…,"color":…,"text":…}]}.
            params.put("attachments", attachments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postToWebhook(params.toString());
    }

    public static void postToWebhook(String params) {
        //校验
        if (TextUtils.isEmpty(SdkManager.getInstance().getSlackWebhookUrl())) {
            return;
        }
        HttpRequest httpRequest = new HttpRequest(SdkManager.getInstance().getSlackWebhookUrl(), HttpConstants.HttpMethod.POST);
        // 设置body
        httpRequest.setBody(params);
        httpRequest.setTimeout(60000);
        httpRequest.setRetryCount(60000);
        httpRequest.setFinishListener(new HttpRequest.ResultListener() {
            @Override
            public void onSuccess(HttpRequest request) {
                String msg = "getResponseMessage = " + request.getStatusMessage()
                        + ", getResponseCode = " + request.getStatusCode() + ", getBodyString = " + request.getResponseText();
                // Only status 200 is logged as info; any other code that still reaches onSuccess
                // is logged as an error.
                if (request.getStatusCode() == 200) {
                    Logger.info("GESlackUtils", msg);
                } else {
                    Logger.error("GESlackUtils", msg);
                }
            }

            @Override
            public void onFailure(HttpRequest request, ErrorInfo errorInfo) {
                String msg = "getResponseMessage = " + request.getStatusMessage()
                        + ", getResponseCode = " + request.getStatusCode() + ", getBodyString = " + request.getResponseText();
                Logger.error("GESlackUtils", msg + ", error = " + errorInfo.toString());
            }
        });
        // The Handler is given the main looper explicitly, so this call does not require the
        // calling thread to have a looper of its own.
        httpRequest.startOn(new Handler(Looper.getMainLooper()));
    }

}
