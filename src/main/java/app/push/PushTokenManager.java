/*
 * Obtains a push device token from the Umeng push SDK, stores it in preferences, announces it on
 * the app event bus and reports it to a configured server. register initializes the SDK and
 * requests a token. On success the token is prefixed, stored through updateDeviceToken and then
 * sent by uploadTokenToServer. On failure onRegisterFailed logs and broadcasts the error.
 * Preferences hold the current token and also the token and app version the server last accepted,
 * and these decide whether an upload is needed.
 */
package app.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import lib.app.framework.analytics.EventReporter;
import app.util.PrivacyManager;
import app.util.AppContext;
import app.pkg.AppVersion;

import app.events.EventBus;
import net.jalvovia.HttpTask;
import app.http.HttpConstants;
import core.platform.lib.util.DeviceInfo;
import app.util.Event;
import app.common.PrefsStore;

import app.util.ConfigReader;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PushTokenManager {
    public static final String TAG = "a";

    public static final PushTokenManager INSTANCE = new PushTokenManager();

    public PushTokenManager () {
    }

    public static PushTokenManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns an empty string, not null, when no token has been stored yet.
     */
    public String getSavedDeviceToken() {
        return PrefsStore.getDefault().getString("hs.app.umeng.push.device_token", "");
    }

    public void register(Context context) {
        String key = ConfigReader.getString("libCommons", "Analytics", "UMAppKey");
        String secret = ConfigReader.getString("libCommons", "Analytics", "UMSecret");
        // The app key and secret come from configuration and the channel from device info, and
        // initialization happens before the agent is fetched and asked to register.
        UMConfigure.init(context, key, DeviceInfo.getChannel(context), UMConfigure.DEVICE_TYPE_PHONE, secret);
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // The prefix marks the token source, so a raw token "abc" is stored and sent as
                // "umeng:abc".
                String token = "umeng:" + deviceToken;
                updateDeviceToken(token);
                // Upload runs even when the token is unchanged, because uploadTokenToServer itself
                // skips the request if the server already has this token and version.
                uploadTokenToServer();
            }

            @Override
            public void onFailure(String errorCode, String errorDetail) {
                // Code "E1" with detail "timeout" becomes "s:E1,s1:timeout".
                String err = "s:"+errorCode+",s1:"+errorDetail;
                onRegisterFailed(err);
            }
        });
    }

    public final void onRegisterFailed(String error) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("Error Msg", error);
        EventReporter.logEvent("Umeng_Get_Token_Failed", param);

        Event event = new Event();
        event.put("ERROR_STRING", error);
        EventBus.post("hs.app.push.DEVICETOKEN_REQUEST_FAILED", event);
    }

    public final void uploadTokenToServer() {
        // Nothing is sent until privacy is accepted, and a later call is needed to send the token
        // after that.
        if (!PrivacyManager.getInstance().isPrivacyAccepted()) {
            return;
        }
        String token = getSavedDeviceToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        PrefsStore pref = PrefsStore.getDefault();
        String oldToken = pref.getString("hs.app.umeng.push.device_token_server", "");
        String version = AppVersion.getVersionName();
        String oldVersion = pref.getString("hs.app.umeng.push.device_token_server_version", "");
        // Skips only when both the token and the app version match what the server last accepted,
        // so an app update alone triggers a resend.
        if (TextUtils.equals(token, oldToken) && TextUtils.equals(version, oldVersion)) {
            return;
        }
        boolean sendToServer = ConfigReader.isEnabled(new String[]{"libCommons", "Analytics", "SendToServer"});
        if (!sendToServer) {
            return;
        }
        final String packageName = AppContext.getContext().getPackageName();
        final String url = ConfigReader.getString("Servers", "PushToken");
        // The network call runs on a new background thread so the caller is not blocked, and every
        // value used inside is captured before it starts.
        new Thread() {
            @Override
            public void run() {
                StringBuffer urlBuffer = new StringBuffer(url);
                urlBuffer.append("?Token=");
                urlBuffer.append(token);
                urlBuffer.append("&AppName=");
                urlBuffer.append(packageName);
                urlBuffer.append("&Version=");
                urlBuffer.append(version);
                urlBuffer.append("&TimeZone=");
                // The raw offset is in milliseconds and ignores daylight saving, so UTC+8 gives
                // 28800000 / 1000 = 28800.
                urlBuffer.append(String.valueOf(TimeZone.getDefault().getRawOffset() / 1000));
                urlBuffer.append("&Locale=");
                urlBuffer.append(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
                urlBuffer.append("&Platform=Android");
                urlBuffer.append("&OSVersion=");
                urlBuffer.append(Build.VERSION.RELEASE);
                // The previous server token is sent only when one exists and differs, ignoring
                // case, from the new one.
                if (!TextUtils.isEmpty(oldToken) && !oldToken.equalsIgnoreCase(token)) {
                    urlBuffer.append("&Old_Token=");
                    urlBuffer.append(oldToken);
                }

                HttpTask task = new HttpTask(urlBuffer.toString(), HttpConstants.HttpMethod.GET);
                task.execute();

                // Server state is recorded only after a successful request, so a failed upload is
                // retried on the next call.
                if (task.isSuccess()) {
                    pref.putString("hs.app.umeng.push.device_token_server", token);
                    pref.putString("hs.app.umeng.push.device_token_server_version", version);
                }
            }
        }.start();
    }

    public final void onTokenReceived(final String token) {
        Event event = new Event();
        event.put("TOKEN_STRING", token);
        EventBus.post("hs.app.push.DEVICETOKEN_RECEIVED", event);
    }

    public final void updateDeviceToken(String tokenString) {
        String saved = getSavedDeviceToken();

        // Saving and the DEVICETOKEN_RECEIVED event happen only when the token changes, so a
        // repeated identical token posts nothing.
        if (!TextUtils.equals(tokenString, saved)) {
            saveDeviceToken(tokenString);
            onTokenReceived(tokenString);
        }
    }

    public final void saveDeviceToken(String token) {
        PrefsStore.getDefault().putString("hs.app.umeng.push.device_token", token);
    }
}
