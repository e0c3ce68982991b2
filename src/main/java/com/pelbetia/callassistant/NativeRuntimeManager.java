package com.pelbetia.callassistant;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.room.Room;

import com.hihonor.push.sdk.HonorPushCallback;
import com.pelbetia.callassistant.storage.LegacyDatabase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The native runtime: the session the Flutter UI signs in with, the consent flag and device id in the
 * prefs file {@code lzl_native_runtime}, the local database, and the backend calls made for the
 * session. It also serves as the no-op Honor callback when a token is deleted.
 */
public final class NativeRuntimeManager implements HonorPushCallback {
    public static final NativeRuntimeManager INSTANCE = new NativeRuntimeManager();
    /**
     * Volatile for the double-checked lock below. Without it, another thread could see a partly
     * built instance.
     */
    private static volatile LegacyDatabase database;

    public static SharedPreferences getPreferences(Context context) {
        // AssistantUtils stores push_route in this same file.
        return context.getSharedPreferences("lzl_native_runtime", Context.MODE_PRIVATE);
    }

    public static boolean isConsentGiven(Context context) {
        // False until consent has been written.
        return getPreferences(context).getBoolean("consent", false);
    }

    /** The session written by the sign-in, or null when there is none. */
    public NativeCredentials getSession(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String origin = preferences.getString("session_origin", null);
        String account = preferences.getString("session_account", null);
        // An empty or missing origin or account counts as signed out. A missing token still yields
        // a session.
        if (origin == null || origin.isEmpty() || account == null || account.isEmpty()) return null;
        return new NativeCredentials(origin, account, preferences.getString("session_token", null));
    }

    /** The device id, made once and kept in the prefs. */
    public String getDeviceId(Context context) {
        return new InterceptionStore(context).getDeviceId();
    }

    public LegacyDatabase getDatabase(Context context) {
        if (database == null) {
            synchronized (NativeRuntimeManager.class) {
                if (database == null) {
                    // The application context keeps this process-wide instance from holding an
                    // activity.
                    database = Room.databaseBuilder(context.getApplicationContext(), LegacyDatabase.class, "lzl_native_runtime.db").build();
                }
            }
        }
        return database;
    }

    /**
     * Posts {@code body} as JSON to the session's origin plus {@code path}; see {@link #request}.
     * {@code defaults} is the default-argument mask the callers pass; every such call posts.
     */
    public static JSONObject sendApiRequest(Context context, NativeCredentials session, String path, JSONObject body, int defaults) {
        return request(context, session, "POST", path, body);
    }

    /**
     * Sends {@code body} (none when null) as JSON with the session's bearer token and returns the JSON
     * answer; a non-2xx answer throws {@link HttpStatusException}.
     */
    public static JSONObject request(Context context, NativeCredentials session, String method, String path, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(session.origin + path).openConnection();
            // 15 seconds each for connect and read, so one call can block for over 30 seconds.
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(15_000);
            connection.setRequestMethod(method);
            // Without a token, the request goes out with no Authorization header.
            if (session.token != null) connection.setRequestProperty("Authorization", "Bearer " + session.token);
            if (body != null) {
                // Must precede getOutputStream, which otherwise throws.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds: 204 gives 2 and passes, 302 gives 3 and throws,
            // 404 gives 4 and throws.
            if (status / 100 != 2) throw new HttpStatusException(status);
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(text);
            }
            String answer = text.toString("UTF-8").trim();
            // An empty answer, such as after a 204, gives an empty object. A JSON array or other
            // non-object text throws.
            return answer.isEmpty() ? new JSONObject() : new JSONObject(answer);
        } catch (Exception e) {
            // IOException and JSONException pass through undeclared; HttpStatusException is
            // rethrown unchanged.
            throw NativeRuntimeManager.<RuntimeException>sneakyThrow(e);
        }
    }

    public static Toast showToast(int duration, String message, Context context) {
        // Must be called on a thread with a Looper, normally the main thread.
        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
        return toast;
    }

    /** Window parameters of the incoming-call overlay: over other apps, at the top, not focusable. */
    public static WindowManager.LayoutParams createLayoutParams(Context context) {
        // Width comes from popupSize; height wraps the content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                OverlaySupport.INSTANCE.popupSize(context).getWidth(),
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        return params;
    }

    /**
     * Honor's result is ignored on success.
     */
    @Override
    public void onSuccess(Object result) {
    }

    /**
     * Honor's failure is ignored too.
     */
    @Override
    public void onFailure(int errorCode, String errorString) {
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
