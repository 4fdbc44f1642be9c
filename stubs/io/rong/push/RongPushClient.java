// Stands in for the Rong IM SDK push client (io.rong.push.RongPushClient) and its push service.
package io.rong.push;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.rong.push.notification.PushNotificationMessage;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The device's push service, which lives apart from the app (it outlasts the app's process): it
 * long-polls the back end's /im/push with the token of the last IM connect and broadcasts each
 * message pushed (one the user's app was not connected for) to the app's push receiver.
 */
public class RongPushClient {

    public enum ConversationType {
        PRIVATE, DISCUSSION, SYSTEM
    }

    private static volatile Context context;
    private static volatile String token;
    private static Thread service;

    /** The IM client registers the device with the token of each connect; the first starts the service. */
    public static synchronized void register(Context ctx, String imToken) {
        context = ctx.getApplicationContext();
        token = imToken;
        if (service == null) {
            service = new Thread(RongPushClient::serve, "rong-push");
            service.setDaemon(true);
            service.start();
        }
    }

    private static void serve() {
        OkHttpClient http = new OkHttpClient.Builder().readTimeout(40, TimeUnit.SECONDS).build();
        while (true) {
            try {
                HttpUrl url = HttpUrl.get("http://im.example:7788/im/push").newBuilder()
                        .addQueryParameter("token", token).addQueryParameter("timeout", "25000").build();
                JSONArray messages;
                try (Response r = http.newCall(new Request.Builder().url(url).build()).execute()) {
                    messages = new JSONObject(r.body().string()).getJSONArray("messages");
                }
                for (int i = 0; i < messages.length(); i++) {
                    broadcast(messages.getJSONObject(i));
                }
            } catch (IOException | JSONException e) {
                // no back end, or it no longer knows the token: try again later
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    /** MESSAGE_ARRIVED with the notification built from the IM message M; commands, receipts and notices push nothing. */
    private static void broadcast(JSONObject m) throws JSONException {
        String text;
        switch (m.getString("objectName")) {
            case "RC:TxtMsg":
                text = m.getJSONObject("content").getString("content");
                break;
            case "RC:ImgMsg":
                text = "[图片]";
                break;
            case "RC:VcMsg":
                text = "[语音]";
                break;
            default:
                return;
        }
        PushNotificationMessage message = new PushNotificationMessage(ConversationType.valueOf(m.getString("conversationType")),
                m.getString("senderUserId"), m.getString("targetId"), m.getLong("sentTime"), m.getString("objectName"),
                m.getString("senderUserId") + ":" + text, m.getString("uid"));
        Context app = context;
        app.sendBroadcast(new Intent("io.rong.push.intent.MESSAGE_ARRIVED").setPackage(app.getPackageName())
                .putExtra("message", message));
    }
}
