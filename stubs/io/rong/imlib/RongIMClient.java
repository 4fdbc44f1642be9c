// Stands in for the Rong IM SDK (io.rong.imlib.RongIMClient): talks to the stub back end by tools/IM_PROTOCOL.md.
package io.rong.imlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.RongPushClient;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Network work runs on one worker thread (so sends keep their order) and on a long-poll thread;
 * every callback and listener is called on the main thread.
 */
public class RongIMClient {

    private static final String BASE_URL = "http://im.example:7788";
    private static final long POLL_TIMEOUT = 25000;
    private static final long POLL_RETRY_DELAY = 3000;
    private static final RongIMClient INSTANCE = new RongIMClient();

    private static Context context;
    private static OnReceiveMessageListener receiveMessageListener;
    private static ConnectionStatusListener connectionStatusListener;
    private static ReadReceiptListener readReceiptListener;

    private final OkHttpClient http = new OkHttpClient.Builder()
            .readTimeout(POLL_TIMEOUT + 15000, TimeUnit.MILLISECONDS).build();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rong-worker");
        t.setDaemon(true);
        return t;
    });
    private volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private volatile String token;
    private volatile String userId;
    private volatile Thread pollThread;
    private volatile Call pollCall;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Keeps the context for the message id counter and the voice files. */
    public static void init(Context ctx) {
        // No app key is read or checked; the Rong SDK's init(Context) takes it from the manifest
        // meta-data.
        context = ctx.getApplicationContext();
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setReadReceiptListener(ReadReceiptListener listener) {
        readReceiptListener = listener;
    }

    public static void connect(String token, ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
    }

    /** Connects again with the token of the last connect. */
    public void reconnect(ConnectCallback callback) {
        doConnect(token, callback);
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** Stops receiving; the status becomes DISCONNECTED without telling the listener (it would reconnect). */
    public void logout() {
        // The push registration done by connect stays in place; in the Rong SDK, logout also stops
        // remote push, which disconnect keeps.
        stopPolling();
        status = ConnectionStatus.DISCONNECTED;
        request(form("/im/logout"), r -> { }, e -> { });
    }

    public void sendMessage(final Conversation.ConversationType type, final String targetId, final MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback callback,
                            final ResultCallback<Message> resultCallback) {
        // pushContent and pushData are ignored; the Rong SDK uses them as the text and extra data
        // of the remote push notification.
        worker.execute(() -> {
            Message message = outgoing(type, targetId, content);
            if (resultCallback != null) {
                main.post(() -> resultCallback.onSuccess(message));
            }
            ErrorCode error = send(message);
            Integer id = message.getMessageId();
            if (callback != null) {
                main.post(() -> {
                    if (error == null) {
                        callback.onSuccess(id);
                    } else {
                        callback.onError(id, error);
                    }
                });
            }
        });
    }

    /** Uploads the image's local file, then sends RC:ImgMsg with the URL the back end returned. */
    public void sendImageMessage(final Conversation.ConversationType type, final String targetId, final MessageContent content,
                                 String pushContent, String pushData, final SendImageMessageCallback callback) {
        // pushContent and pushData are ignored here too, while the Rong SDK puts them into the
        // remote push notification.
        worker.execute(() -> {
            Message message = outgoing(type, targetId, content);
            main.post(() -> callback.onAttached(message));
            ErrorCode error;
            try {
                ImageMessage image = (ImageMessage) content;
                File file = new File(image.getLocalUri().getPath());
                JSONObject r = upload(file, message, callback);
                int code = r.getInt("code");
                if (code == 0) {
                    image.setRemoteUri(Uri.parse(r.getString("url")));
                    error = send(message);
                } else {
                    error = ErrorCode.valueOf(code);
                }
            } catch (IOException | JSONException e) {
                error = ErrorCode.RC_NET_CHANNEL_INVALID;
            }
            ErrorCode result = error;
            main.post(() -> {
                if (result == null) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, result);
                }
            });
        });
    }

    /** Tells the peer that its messages up to timestamp were read (RC:ReadNtf). */
    public void sendReadReceiptMessage(final Conversation.ConversationType type, final String targetId, final long timestamp) {
        worker.execute(() -> send(outgoing(type, targetId, new ReadReceiptMessage(timestamp))));
    }

    public void getDiscussion(String discussionId, final ResultCallback<Discussion> callback) {
        HttpUrl url = HttpUrl.get(BASE_URL + "/im/discussion/get").newBuilder()
                .addQueryParameter("token", tokenParam()).addQueryParameter("id", discussionId).build();
        request(new Request.Builder().url(url).build(), r -> {
            JSONArray ids = r.getJSONArray("memberIds");
            List<String> members = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                members.add(ids.getString(i));
            }
            Discussion discussion = new Discussion(r.optString("name"), r.optString("creatorId"), members);
            main.post(() -> callback.onSuccess(discussion));
        }, callback::onError);
    }

    /** userIds: the creator first. */
    public void createDiscussion(String name, List<String> userIds, final CreateDiscussionCallback callback) {
        request(form("/im/discussion/create", "name", name, "userIds", TextUtils.join(",", userIds)), r -> {
            String discussionId = r.getString("discussionId");
            main.post(() -> callback.onSuccess(discussionId));
        }, callback::onError);
    }

    public void addMemberToDiscussion(String discussionId, List<String> userIds, OperationCallback callback) {
        operation(form("/im/discussion/add", "id", discussionId, "userIds", TextUtils.join(",", userIds)), callback);
    }

    public void removeMemberFromDiscussion(String discussionId, String userId, OperationCallback callback) {
        operation(form("/im/discussion/remove", "id", discussionId, "userId", userId), callback);
    }

    public void quitDiscussion(String discussionId, OperationCallback callback) {
        operation(form("/im/discussion/quit", "id", discussionId), callback);
    }

    public void setDiscussionName(String discussionId, String name, OperationCallback callback) {
        operation(form("/im/discussion/rename", "id", discussionId, "name", name), callback);
    }

    private void doConnect(final String newToken, final ConnectCallback callback) {
        stopPolling();
        token = newToken;
        setStatus(ConnectionStatus.CONNECTING);
        request(form("/im/connect"), r -> {
            userId = r.getString("userId");
            String connectedUser = userId;
            setStatus(ConnectionStatus.CONNECTED);
            startPolling(newToken);
            RongPushClient.register(context, newToken);
            main.post(() -> callback.onSuccess(connectedUser));
        }, error -> {
            status = ConnectionStatus.DISCONNECTED;
            if (error == ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR) {
                callback.onTokenIncorrect();
            } else {
                callback.onError(error);
            }
        });
    }

    private void setStatus(final ConnectionStatus newStatus) {
        status = newStatus;
        final ConnectionStatusListener listener = connectionStatusListener;
        if (listener != null) {
            main.post(() -> listener.onChanged(newStatus));
        }
    }

    /**
     * Messages arrive by repeated HTTP long-polls on a daemon thread; the Rong SDK keeps a
     * persistent socket connection to its servers instead.
     */
    private void startPolling(final String pollToken) {
        stopPolling();
        Thread t = new Thread(() -> poll(pollToken), "rong-poll");
        t.setDaemon(true);
        pollThread = t;
        t.start();
    }

    private void stopPolling() {
        pollThread = null;
        Call call = pollCall;
        if (call != null) {
            call.cancel();
        }
    }

    /** Long-polls until another connect or a logout replaces this thread. */
    private void poll(String pollToken) {
        Thread self = Thread.currentThread();
        HttpUrl url = HttpUrl.get(BASE_URL + "/im/poll").newBuilder().addQueryParameter("token", pollToken)
                .addQueryParameter("timeout", String.valueOf(POLL_TIMEOUT)).build();
        while (pollThread == self) {
            try {
                Call call = http.newCall(new Request.Builder().url(url).build());
                pollCall = call;
                JSONObject r = execute(call);
                int code = r.getInt("code");
                if (code == 0) {
                    // The back end hands each message out once, so a fetched batch is always delivered.
                    deliver(r.getJSONArray("messages"));
                    if (pollThread == self && status != ConnectionStatus.CONNECTED) {
                        setStatus(ConnectionStatus.CONNECTED);
                    }
                    continue;
                }
                if (pollThread != self) {
                    return;
                }
                if (code == ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR.getValue() || code == ErrorCode.RC_SOCKET_DISCONNECTED.getValue()
                        || code == ErrorCode.RC_DISCONN_KICK.getValue()) {
                    // The back end no longer knows the token or dropped the connection (the
                    // listener may reconnect), or the same user connected from another client.
                    pollThread = null;
                    setStatus(code == ErrorCode.RC_DISCONN_KICK.getValue()
                            ? ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT : ConnectionStatus.DISCONNECTED);
                    return;
                }
                throw new IOException("poll failed: " + code);
            } catch (IOException | JSONException e) {
                if (pollThread != self) {
                    return;
                }
                if (status != ConnectionStatus.NETWORK_UNAVAILABLE) {
                    setStatus(ConnectionStatus.NETWORK_UNAVAILABLE);
                }
                try {
                    Thread.sleep(POLL_RETRY_DELAY);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    /** Hands each message to the listener; left = messages still following in this batch. */
    private void deliver(JSONArray messages) {
        for (int i = 0; i < messages.length(); i++) {
            final Message message;
            try {
                message = incoming(messages.getJSONObject(i));
            } catch (IOException | JSONException e) {
                continue;
            }
            if (message == null) {
                continue;
            }
            final int left = messages.length() - 1 - i;
            main.post(() -> {
                OnReceiveMessageListener listener = receiveMessageListener;
                // Without a listener the message is lost, since this stub stores no messages; the
                // Rong SDK would still keep it in its local database.
                if (listener != null) {
                    listener.onReceived(message, left);
                }
                ReadReceiptListener receiptListener = readReceiptListener;
                if (receiptListener != null && message.getContent() instanceof ReadReceiptMessage) {
                    receiptListener.onReadReceiptReceived(message);
                }
            });
        }
    }

    /** Builds a received message M of the protocol; null for an object name the app does not know. */
    private Message incoming(JSONObject m) throws IOException, JSONException {
        JSONObject c = m.getJSONObject("content");
        int messageId = nextMessageId();
        MessageContent content;
        switch (m.getString("objectName")) {
            case "RC:TxtMsg":
                content = TextMessage.obtain(c.getString("content"));
                break;
            case "RC:ImgMsg":
                ImageMessage image = ImageMessage.obtain(null, null);
                image.setRemoteUri(Uri.parse(c.getString("imageUri")));
                content = image;
                break;
            case "RC:VcMsg":
                // The app accepts voice only as a local file under <files dir>/<current user id>/.
                File file = new File(context.getFilesDir(), userId + "/voice_" + messageId + ".amr");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(Base64.decode(c.getString("base64"), Base64.DEFAULT));
                }
                content = VoiceMessage.obtain(Uri.fromFile(file), c.getInt("duration"));
                break;
            case "RC:CmdMsg":
                content = CommandMessage.obtain(c.getString("name"), c.optString("data"));
                break;
            case "RC:ReadNtf":
                content = new ReadReceiptMessage(c.getLong("lastMessageSendTime"));
                break;
            case "RC:DizNtf":
                content = new DiscussionNotificationMessage(c.getInt("type"), c.optString("extension"), c.optString("operator"));
                break;
            default:
                return null;
        }
        Message message = Message.obtain(m.getString("targetId"),
                Conversation.ConversationType.valueOf(m.getString("conversationType")), content);
        message.setSenderUserId(m.getString("senderUserId"));
        message.setSentTime(m.getLong("sentTime"));
        message.setUId(m.getString("uid"));
        message.setMessageId(messageId);
        return message;
    }

    /**
     * The message lives only in memory and its id comes from a SharedPreferences counter; the Rong
     * SDK saves each sent and received message in its local database and takes the id from there.
     */
    private Message outgoing(Conversation.ConversationType type, String targetId, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(userId);
        message.setSentTime(System.currentTimeMillis());
        message.setMessageId(nextMessageId());
        return message;
    }

    /** Sends on the calling (worker) thread; null on success, when uid and sentTime are set. */
    private ErrorCode send(Message message) {
        MessageContent content = message.getContent();
        try {
            // Only text, image, voice and read receipt contents are encoded; any other type, such
            // as CommandMessage, returns UNKNOWN without a request, while the Rong SDK sends every
            // registered message type.
            String objectName;
            JSONObject json = new JSONObject();
            if (content instanceof TextMessage) {
                objectName = "RC:TxtMsg";
                json.put("content", ((TextMessage) content).getContent());
            } else if (content instanceof ImageMessage) {
                objectName = "RC:ImgMsg";
                json.put("imageUri", ((ImageMessage) content).getRemoteUri().toString());
            } else if (content instanceof VoiceMessage) {
                objectName = "RC:VcMsg";
                json.put("base64", ((VoiceMessage) content).getBase64());
                json.put("duration", ((VoiceMessage) content).getDuration());
            } else if (content instanceof ReadReceiptMessage) {
                objectName = "RC:ReadNtf";
                json.put("lastMessageSendTime", ((ReadReceiptMessage) content).getLastMessageSendTime());
            } else {
                // The app passes null content when it could not encode a voice file.
                return ErrorCode.UNKNOWN;
            }
            JSONObject r = execute(http.newCall(form("/im/send", "conversationType", message.getConversationType().name(),
                    "targetId", message.getTargetId(), "objectName", objectName, "content", json.toString())));
            int code = r.getInt("code");
            if (code != 0) {
                return ErrorCode.valueOf(code);
            }
            message.setUId(r.getString("uid"));
            message.setSentTime(r.getLong("sentTime"));
            return null;
        } catch (IOException | JSONException e) {
            return ErrorCode.RC_NET_CHANNEL_INVALID;
        }
    }

    /** POST /im/upload with the raw bytes, reporting percent progress. */
    private JSONObject upload(File file, final Message message, final SendImageMessageCallback callback)
            throws IOException, JSONException {
        final byte[] bytes;
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            bytes = source.readByteArray();
        }
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                int sent = 0;
                int lastPercent = -1;
                while (sent < bytes.length) {
                    int n = Math.min(8192, bytes.length - sent);
                    sink.write(bytes, sent, n);
                    sent += n;
                    final int percent = (int) (sent * 100L / bytes.length);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        main.post(() -> callback.onProgress(message, percent));
                    }
                }
            }
        };
        HttpUrl url = HttpUrl.get(BASE_URL + "/im/upload").newBuilder()
                .addQueryParameter("token", tokenParam()).addQueryParameter("name", file.getName()).build();
        return execute(http.newCall(new Request.Builder().url(url).post(body).build()));
    }

    private interface Reply {
        void on(JSONObject reply) throws JSONException;
    }

    /** Runs a request on the worker; code 0 goes to reply, anything else to onError on the main thread. */
    private void request(final Request request, final Reply reply, final Consumer<ErrorCode> onError) {
        worker.execute(() -> {
            ErrorCode error;
            try {
                JSONObject r = execute(http.newCall(request));
                int code = r.getInt("code");
                if (code == 0) {
                    reply.on(r);
                    return;
                }
                error = ErrorCode.valueOf(code);
            } catch (IOException | JSONException e) {
                error = ErrorCode.RC_NET_CHANNEL_INVALID;
            }
            ErrorCode result = error;
            main.post(() -> onError.accept(result));
        });
    }

    private void operation(Request request, final OperationCallback callback) {
        request(request, r -> main.post(callback::onSuccess), callback::onError);
    }

    /** A form POST carrying the current token plus name/value pairs. */
    private Request form(String path, String... pairs) {
        FormBody.Builder body = new FormBody.Builder().add("token", tokenParam());
        for (int i = 0; i < pairs.length; i += 2) {
            body.add(pairs[i], pairs[i + 1]);
        }
        return new Request.Builder().url(BASE_URL + path).post(body.build()).build();
    }

    private String tokenParam() {
        return token == null ? "" : token;
    }

    private static JSONObject execute(Call call) throws IOException, JSONException {
        try (Response response = call.execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Device-unique message ids, counted in the SharedPreferences of the init context. */
    private static synchronized int nextMessageId() {
        SharedPreferences prefs = context.getSharedPreferences("rong_im", Context.MODE_PRIVATE);
        int id = prefs.getInt("lastMessageId", 0) + 1;
        prefs.edit().putInt("lastMessageId", id).commit();
        return id;
    }

    /**
     * Only six codes exist here, so any other code from the back end becomes UNKNOWN; the Rong
     * SDK's ErrorCode lists many more.
     */
    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        NOT_IN_DISCUSSION(21406, "not in discussion"),
        RC_NET_CHANNEL_INVALID(30001, "connection to the server failed"),
        RC_SOCKET_DISCONNECTED(30011, "disconnected by the server"),
        RC_CONN_USER_OR_PASSWD_ERROR(31004, "token incorrect"),
        RC_DISCONN_KICK(31010, "logged in on another client");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }

        public static ErrorCode valueOf(int value) {
            for (ErrorCode code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return UNKNOWN;
        }
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages of the same batch still follow. */
        boolean onReceived(Message message, int left);
    }

    public interface ReadReceiptListener {
        void onReadReceiptReceived(Message message);

        /**
         * This stub never calls this method or onMessageReceiptResponse, as it handles only
         * RC:ReadNtf; the Rong SDK calls them for read receipt requests and responses of group and
         * discussion messages.
         */
        void onMessageReceiptRequest(Conversation.ConversationType type, String targetId, String messageUId);

        void onMessageReceiptResponse(Conversation.ConversationType type, String targetId, String messageUId,
                                      HashMap<String, Long> respondUserIdList);
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class CreateDiscussionCallback {
        public abstract void onSuccess(String discussionId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onProgress(Message message, int progress);

        public abstract void onSuccess(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);
    }
}
