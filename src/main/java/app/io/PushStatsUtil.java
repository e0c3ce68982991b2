/*
 * Collects push connection statistics and helpers around them. Disconnect records live in the
 * 'sp_disconnect_stats' preferences as parallel ';'-separated lists, one entry per disconnect in
 * each list. recordDisconnect throttles and appends through saveDisconnectStats,
 * checkDisconnectStats pairs each disconnect with a connected time and decides when to call
 * reportDisconnectStats, and that method parses the lists back and clears them. recordDisconnect
 * and checkDisconnectStats synchronize on the class, so changes made through them run under one
 * lock. The rest maps exceptions to ErrorInfo codes, caches the system UI push version, groups
 * tiny data items per package for upload, and formats, hashes, masks and joins strings.
 */
package app.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.push.service.XMPushService;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import logging.AppLogger;

public abstract class PushStatsUtil {
    /**
     * Version code of the service's package, fetched on first use by saveDisconnectStats; 0 or
     * less means it has not been fetched yet.
     */
    public static int xmsfVersionCode;
    /**
     * Last value read from the system UI meta-data; 0 until a read succeeds.
     */
    public static int systemUiPushVersion;
    /**
     * Time of the last successful meta-data read, used to keep re-reads to once per day.
     */
    public static long lastSystemUiCheckTime;

    /**
     * Returns the cached value when context is null or the last successful read is less than a day
     * old; otherwise it re-reads the 'SupportForPushVersionCode' meta-data entry of the system UI
     * package. Math.abs also forces a re-read when the clock has moved backwards by more than a
     * day.
     */
    public static int getSystemUiPushVersion(Context context) {
        if (context != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // Re-read the SystemUI meta-data at most once a day
            if (Math.abs(currentTimeMillis - lastSystemUiCheckTime) > 86400000L) {
                try {
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.android.systemui", 128);
                    if (applicationInfo != null) {
                        BaseBundle bundle = applicationInfo.metaData;
                        if (bundle != null) {
                            // Bundle.getInt gives 0 when the key is absent.
                            systemUiPushVersion = bundle.getInt("SupportForPushVersionCode");
                            // The check time moves only on success, so a missing package or
                            // missing meta-data bundle is retried on the next call, not after a
                            // day.
                            lastSystemUiCheckTime = currentTimeMillis;
                        }
                    }
                } catch (Throwable th) {
                    // Errors are only logged, and the previous cached value is returned.
                    AppLogger.error("exception occurred in getting systemui support version, exception: " + th);
                }
            }
        }
        return systemUiPushVersion;
    }

    /**
     * Parses the stored parallel lists into DisconnectStat records and builds one key/value map
     * per record with a shared uuid. It then clears the lists and counters whether or not the data
     * was usable, so bad data is not kept around.
     */
    public static void reportDisconnectStats(XMPushService service) {
        ArrayList stats;
        List list = PowerStatsCache.statsList;
        SharedPreferences sharedPreferences = service.getSharedPreferences("sp_disconnect_stats", 0);
        String[] hosts = splitStats(sharedPreferences.getString("host", null));
        // With no hosts there are no records at all, and the other lists are not inspected.
        if (hosts == null || hosts.length <= 0) {
            AppLogger.debug("DisconnectStatsSP Cached hosts data is empty,drop.");
            stats = null;
        } else {
            String[] networkStates = splitStats(sharedPreferences.getString("network_state", null));
            String[] reasons = splitStats(sharedPreferences.getString("reason", null));
            String[] pingIntervals = splitStats(sharedPreferences.getString("ping_interval", null));
            String[] networkTypes = splitStats(sharedPreferences.getString("network_type", null));
            String[] wifiDigests = splitStats(sharedPreferences.getString("wifi_digest", null));
            String[] connectedNetworkTypes = splitStats(sharedPreferences.getString("connected_network_type", null));
            String[] disconnectTimes = splitStats(sharedPreferences.getString("disconnect_time", null));
            String[] connectedTimes = splitStats(sharedPreferences.getString("connected_time", null));
            String[] xmsfVcs = splitStats(sharedPreferences.getString("xmsf_vc", null));
            String[] androidVcs = splitStats(sharedPreferences.getString("android_vc", null));
            boolean lengthMismatch = false;
            // Entries are matched by index, so one missing list, or one list whose entry count
            // differs from the host list, drops the whole set.
            boolean missing = networkStates == null || reasons == null || pingIntervals == null || networkTypes == null || wifiDigests == null || connectedNetworkTypes == null || disconnectTimes == null || connectedTimes == null || xmsfVcs == null || androidVcs == null;
            if (!missing && (hosts.length != networkStates.length || hosts.length != reasons.length || hosts.length != pingIntervals.length || hosts.length != networkTypes.length || hosts.length != wifiDigests.length || hosts.length != connectedNetworkTypes.length || hosts.length != disconnectTimes.length || hosts.length != connectedTimes.length || hosts.length != xmsfVcs.length || hosts.length != androidVcs.length)) {
                lengthMismatch = true;
            }
            if (missing || lengthMismatch) {
                AppLogger.debug("DisconnectStatsSP Cached data incorrect,drop.");
                stats = null;
            } else {
                ArrayList parsed = new ArrayList(hosts.length);
                for (int i = 0; i < hosts.length; i++) {
                    DisconnectStat disconnectStat = new DisconnectStat();
                    disconnectStat.host = hosts[i];
                    // Unparsable numbers become -1 so that one bad entry does not fail the batch.
                    disconnectStat.networkState = PushHelper.parseIntOrDefault(networkStates[i], -1);
                    disconnectStat.reason = PushHelper.parseIntOrDefault(reasons[i], -1);
                    disconnectStat.pingInterval = -1L;
                    if (!TextUtils.isEmpty(pingIntervals[i])) {
                        try {
                            disconnectStat.pingInterval = Long.parseLong(pingIntervals[i]);
                        } catch (Exception ignored) {
                        }
                    }
                    disconnectStat.networkType = PushHelper.parseIntOrDefault(networkTypes[i], -1);
                    disconnectStat.wifiDigest = wifiDigests[i];
                    disconnectStat.connectedNetworkType = PushHelper.parseIntOrDefault(connectedNetworkTypes[i], -1);
                    long disconnectTime = -1;
                    if (!TextUtils.isEmpty(disconnectTimes[i])) {
                        try {
                            disconnectTime = Long.parseLong(disconnectTimes[i]);
                        } catch (Exception ignored) {
                        }
                    }
                    long connectedTime = -1;
                    String connectedTimeValue = connectedTimes[i];
                    if (!TextUtils.isEmpty(connectedTimeValue)) {
                        try {
                            connectedTime = Long.parseLong(connectedTimeValue);
                        } catch (Exception ignored) {
                        }
                    }
                    // Time from disconnect to reconnect, e.g. disconnect 1000 and connected 4000
                    // give 3000. A time that failed to parse counts as -1, so connected 4000 with
                    // a missing disconnect time gives 4001.
                    disconnectStat.duration = connectedTime - disconnectTime;
                    disconnectStat.disconnectTime = disconnectTime;
                    disconnectStat.connectTime = connectedTime;
                    disconnectStat.xmsfVc = PushHelper.parseIntOrDefault(xmsfVcs[i], -1);
                    disconnectStat.androidVc = PushHelper.parseIntOrDefault(androidVcs[i], -1);
                    parsed.add(disconnectStat);
                }
                stats = parsed;
            }
        }
        if (stats != null && stats.size() != 0) {
            int size = stats.size();
            List list2 = PowerStatsCache.statsList;
            // One identifier from C0_2.g is put into every record's map.
            String uuid = com.xiaomi.push.service.C0_2.g(service);
            Iterator iterator = stats.iterator();
            while (iterator.hasNext()) {
                DisconnectStat stat = (DisconnectStat) iterator.next();
                HashMap map = new HashMap();
                stat.getClass();
                // count is always 1, since each map describes a single disconnect.
                map.put("count", 1);
                map.put("host", stat.host);
                map.put("network_state", stat.networkState);
                map.put("reason", stat.reason);
                map.put("ping_interval", stat.pingInterval);
                map.put("network_type", stat.networkType);
                map.put("wifi_digest", stat.wifiDigest);
                map.put("connected_network_type", stat.connectedNetworkType);
                map.put("duration", stat.duration);
                map.put("disconnect_time", stat.disconnectTime);
                map.put("connect_time", stat.connectTime);
                map.put("xmsf_vc", stat.xmsfVc);
                map.put("android_vc", stat.androidVc);
                map.put("uuid", uuid);
            }
        }
        List list3 = PowerStatsCache.statsList;
        // start_time_for_day and discnt_count_in_day are not cleared, so the daily cap keeps
        // counting across reports. last_discnt_time goes back to 0, so the next disconnect is not
        // held by the one-minute gap.
        service.getSharedPreferences("sp_disconnect_stats", 0).edit().putString("host", null).putString("network_state", null).putString("reason", null).putString("ping_interval", null).putString("network_type", null).putString("wifi_digest", null).putString("connected_network_type", null).putString("disconnect_time", null).putString("connected_time", null).putLong("last_discnt_time", 0L).putInt("discnt_count", 0).putInt("cnt_count", 0).putString("xmsf_vc", null).putString("android_vc", null).apply();
    }

    /**
     * Stores one disconnect unless a gate rejects it; every gate returns before anything is
     * written.
     */
    public static void recordDisconnect(XMPushService service, String host, boolean network, long disconnectTime, int reason, long pingInterval, int networkType, String wifiDigest, int connectedNetworkType) {
        synchronized (PushStatsUtil.class) {
            SharedPreferences sharedPreferences = service.getSharedPreferences("sp_disconnect_stats", 0);
            long startTime = sharedPreferences.getLong("start_time_for_day", 0L);
            // Recording starts only after checkDisconnectStats has set the start of the day
            // window.
            if (startTime == 0) {
                List list = PowerStatsCache.statsList;
                return;
            }
            // Ignore disconnects closer than a minute to the previous one
            if (disconnectTime - sharedPreferences.getLong("last_discnt_time", 0L) < 60000) {
                List list2 = PowerStatsCache.statsList;
                return;
            }
            boolean networkFlag = true;
            // Within the day window at most 101 disconnects pass: stored counts 0 through 100 are
            // accepted and incremented, and at 101 the method returns.
            if (disconnectTime - startTime < 86400000) {
                int countInDay = sharedPreferences.getInt("discnt_count_in_day", 0);
                if (countInDay > 100) {
                    List list3 = PowerStatsCache.statsList;
                    return;
                }
                sharedPreferences.edit().putInt("discnt_count_in_day", countInDay + 1).apply();
            } else {
                // Past the day window the daily count is neither checked nor raised until
                // checkDisconnectStats restarts the window.
                List list4 = PowerStatsCache.statsList;
            }
            int disconnectCount = sharedPreferences.getInt("discnt_count", 0);
            // A new disconnect is stored only after the previous one has been paired with a
            // connected time. This keeps discnt_count equal to cnt_count between records and gives
            // connected_time one entry per host entry.
            if (disconnectCount != sharedPreferences.getInt("cnt_count", 0)) {
                List list5 = PowerStatsCache.statsList;
                return;
            }
            if (!network) {
                networkFlag = false;
            }
            // The network flag is stored in network_state as 1 or 0.
            saveDisconnectStats(service, host, networkFlag ? 1 : 0, disconnectTime, reason, pingInterval, networkType, wifiDigest, connectedNetworkType);
            // The counter rises only after the lists are appended, so discnt_count matches the
            // number of stored records.
            sharedPreferences.edit().putLong("last_discnt_time", disconnectTime).putInt("discnt_count", disconnectCount + 1).apply();
            List list6 = PowerStatsCache.statsList;
        }
    }

    /**
     * The first call only opens the day window and zeroes the counters. Later calls pair an
     * outstanding disconnect with currentTime, then report once the window has lasted a day or
     * once 10 disconnects are stored.
     */
    public static void checkDisconnectStats(XMPushService service, long currentTime) {
        synchronized (PushStatsUtil.class) {
            SharedPreferences sharedPreferences = service.getSharedPreferences("sp_disconnect_stats", 0);
            long startTime = sharedPreferences.getLong("start_time_for_day", 0L);
            if (startTime == 0) {
                sharedPreferences.edit().putLong("start_time_for_day", currentTime).putLong("last_discnt_time", 0L).putInt("discnt_count_in_day", 0).putInt("discnt_count", 0).putInt("cnt_count", 0).apply();
                return;
            }
            int disconnectCount = sharedPreferences.getInt("discnt_count", 0);
            int connectCount = sharedPreferences.getInt("cnt_count", 0);
            // A disconnect still lacking its connected time gets currentTime appended, which
            // brings cnt_count level with discnt_count again.
            if (disconnectCount > connectCount) {
                String connectedTimes = appendValue(sharedPreferences.getString("connected_time", null), String.valueOf(currentTime));
                sharedPreferences.edit().putInt("cnt_count", connectCount + 1).putString("connected_time", connectedTimes).apply();
            }
            if (currentTime - startTime >= 86400000) {
                // The window restarts at currentTime and the daily count resets before the report,
                // so recordDisconnect counts the new day from zero.
                sharedPreferences.edit().putLong("start_time_for_day", currentTime).putInt("discnt_count_in_day", 0).apply();
                reportDisconnectStats(service);
            } else if (disconnectCount >= 10) {
                reportDisconnectStats(service);
            }
        }
    }

    /**
     * Appends one entry to each stored list, including the service's version code and the device
     * SDK level. connected_time is not written here; checkDisconnectStats adds it later, and
     * reportDisconnectStats needs it to keep the same length as the other lists.
     */
    public static void saveDisconnectStats(XMPushService service, String host, int networkState, long disconnectTime, int reason, long pingInterval, int networkType, String wifiDigest, int connectedNetworkType) {
        Locale locale = Locale.US;
        List list = PowerStatsCache.statsList;
        SharedPreferences sharedPreferences = service.getSharedPreferences("sp_disconnect_stats", 0);
        String savedHost = sharedPreferences.getString("host", null);
        String savedNetworkState = sharedPreferences.getString("network_state", null);
        String savedReason = sharedPreferences.getString("reason", null);
        String savedPingInterval = sharedPreferences.getString("ping_interval", null);
        String savedNetworkType = sharedPreferences.getString("network_type", null);
        String savedWifiDigest = sharedPreferences.getString("wifi_digest", null);
        String savedConnectedNetworkType = sharedPreferences.getString("connected_network_type", null);
        String savedDisconnectTime = sharedPreferences.getString("disconnect_time", null);
        String savedXmsfVc = sharedPreferences.getString("xmsf_vc", null);
        String savedAndroidVc = sharedPreferences.getString("android_vc", null);
        String hosts = appendValue(savedHost, host);
        String networkStates = appendIntValue(savedNetworkState, networkState);
        String reasons = appendIntValue(savedReason, reason);
        String pingIntervals = appendValue(savedPingInterval, String.valueOf(pingInterval));
        String networkTypes = appendIntValue(savedNetworkType, networkType);
        String wifiDigests = appendValue(savedWifiDigest, wifiDigest);
        String connectedNetworkTypes = appendIntValue(savedConnectedNetworkType, connectedNetworkType);
        String disconnectTimes = appendValue(savedDisconnectTime, String.valueOf(disconnectTime));
        // Fetched once and reused on later calls.
        if (xmsfVersionCode <= 0) {
            xmsfVersionCode = VersionUtils.getVersionCode(service);
        }
        // All lists are put through one editor, so they are updated together.
        sharedPreferences.edit().putString("host", hosts).putString("network_state", networkStates).putString("reason", reasons).putString("ping_interval", pingIntervals).putString("network_type", networkTypes).putString("wifi_digest", wifiDigests).putString("connected_network_type", connectedNetworkTypes).putString("disconnect_time", disconnectTimes).putString("xmsf_vc", appendIntValue(savedXmsfVc, xmsfVersionCode)).putString("android_vc", appendIntValue(savedAndroidVc, Build.VERSION.SDK_INT)).apply();
    }

    /**
     * Maps an exception to a binding ErrorInfo. A ThriftBindException that has a cause is replaced
     * by that cause, and ErrorCodeMapper.resolveCode then picks the branch: 105 gives 38, 109
     * gives 39, 110 gives 40, 199 gives 41, and any other value gives 42. 499 gives 44, or 43 when
     * the message starts with the item-not-found text.
     */
    public static ErrorInfo toBindingErrorCode(Exception e) {
        e.getClass();
        if (e instanceof ThriftBindException) {
            Throwable th = ((ThriftBindException) e).cause;
            if (th != null) {
                e = (Exception) th;
            }
        }
        ErrorInfo errorInfo = new ErrorInfo(1);
        // The message comes from the cause when there is one, else from the exception itself.
        String message = e.getMessage();
        if (e.getCause() != null) {
            message = e.getCause().getMessage();
        }
        int resolvedCode = ErrorCodeMapper.resolveCode(e);
        String description = e.getClass().getSimpleName() + ":" + message;
        if (resolvedCode != 105) {
            if (resolvedCode == 199) {
                errorInfo.code = 41;
            } else if (resolvedCode != 499) {
                if (resolvedCode == 109) {
                    errorInfo.code = 39;
                } else if (resolvedCode != 110) {
                    errorInfo.code = 42;
                } else {
                    errorInfo.code = 40;
                }
            } else {
                errorInfo.code = 44;
                if (message.startsWith("Terminal binding condition encountered: item-not-found")) {
                    errorInfo.code = 43;
                }
            }
        } else {
            errorInfo.code = 38;
        }
        int code = errorInfo.code;
        // Only codes 41, 42 and 44 carry the 'ClassName:message' description.
        if (code == 41 || code == 42 || code == 44) {
            errorInfo.message = description;
        }
        return errorInfo;
    }

    /**
     * Generic mapping: a non-zero resolved code is offset by 10000 and passed to LogFormat.toCode,
     * e.g. 5 becomes toCode(10005). A resolved 0, or a toCode result of 0, falls back to 20.
     */
    public static ErrorInfo toErrorCode(Exception e) {
        e.getClass();
        if (e instanceof ThriftBindException) {
            Throwable th = ((ThriftBindException) e).cause;
            if (th != null) {
                e = (Exception) th;
            }
        }
        ErrorInfo errorInfo = new ErrorInfo(1);
        String message = e.getMessage();
        // Uses the cause's message when there is a cause, as the other mappers do.
        String detail = e.getCause() != null ? e.getCause().getMessage() : message;
        String description = e.getClass().getSimpleName() + ":" + detail;
        int resolvedCode = ErrorCodeMapper.resolveCode(e);
        if (resolvedCode != 0) {
            errorInfo.code = LogFormat.toCode(10000 + resolvedCode);
        }
        if (errorInfo.code == 0) {
            errorInfo.code = 20;
        }
        // Code 20 is the only code here that carries the description.
        if (errorInfo.code == 20) {
            errorInfo.message = description;
        }
        return errorInfo;
    }

    /**
     * Same branching as toBindingErrorCode but with codes 50 to 56, e.g. 110 gives 52 and 105
     * gives 50. Here the message is always the exception's own, never its cause's.
     */
    public static ErrorInfo toRegistrationErrorCode(Exception e) {
        e.getClass();
        if (e instanceof ThriftBindException) {
            Throwable th = ((ThriftBindException) e).cause;
            if (th != null) {
                e = (Exception) th;
            }
        }
        ErrorInfo errorInfo = new ErrorInfo(1);
        String message = e.getMessage();
        int resolvedCode = ErrorCodeMapper.resolveCode(e);
        String description = e.getClass().getSimpleName() + ":" + message;
        if (resolvedCode != 105) {
            if (resolvedCode == 199) {
                errorInfo.code = 53;
            } else if (resolvedCode != 499) {
                if (resolvedCode == 109) {
                    errorInfo.code = 51;
                } else if (resolvedCode != 110) {
                    errorInfo.code = 54;
                } else {
                    errorInfo.code = 52;
                }
            } else {
                errorInfo.code = 56;
                if (message.startsWith("Terminal binding condition encountered: item-not-found")) {
                    errorInfo.code = 55;
                }
            }
        } else {
            errorInfo.code = 50;
        }
        int code = errorInfo.code;
        // The description is attached only for 53, 54 and 56.
        if (code == 53 || code == 54 || code == 56) {
            errorInfo.message = description;
        }
        return errorInfo;
    }

    /**
     * Network variant: a resolved 0 gives 31; otherwise resolved + 20000 goes through
     * LogFormat.toCode.
     */
    public static ErrorInfo toNetworkErrorCode(Exception e) {
        e.getClass();
        if (e instanceof ThriftBindException) {
            Throwable th = ((ThriftBindException) e).cause;
            if (th != null) {
                e = (Exception) th;
            }
        }
        ErrorInfo errorInfo = new ErrorInfo(1);
        String message = e.getMessage();
        if (e.getCause() != null) {
            message = e.getCause().getMessage();
        }
        int resolvedCode = ErrorCodeMapper.resolveCode(e);
        String description = e.getClass().getSimpleName() + ":" + message;
        if (resolvedCode != 0) {
            errorInfo.code = LogFormat.toCode(resolvedCode + 20000);
            // A 33 becomes 32 when the cause is an UnknownHostException, so host lookup failures
            // are told apart.
            if (errorInfo.code == 33) {
                Throwable cause = e.getCause();
                if (cause != null && cause instanceof UnknownHostException) {
                    errorInfo.code = 32;
                }
            }
        } else {
            errorInfo.code = 31;
        }
        int code = errorInfo.code;
        // Codes 31, 30 and 33 carry the description; 32 does not.
        if (code == 31 || code == 30 || code == 33) {
            errorInfo.message = description;
        }
        return errorInfo;
    }

    /**
     * Inverse of appendValue. Null or empty text gives null, not an empty array, and callers treat
     * null as a missing list. String.split drops trailing empty strings, e.g. 'a;;' yields one
     * element.
     */
    public static String[] splitStats(String value) {
        if (value != null && value.length() > 0) {
            return value.split(";");
        }
        return null;
    }

    /**
     * Each of the length characters is drawn from the 62 letters and digits. A length of 0 or less
     * gives an empty string.
     */
    public static String randomString(int length) {
        Random random = new Random();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            stringBuffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(62)));
        }
        return stringBuffer.toString();
    }

    /**
     * Replaces every third character with '*', e.g. 'abcdef' becomes 'ab*de*'. Null or empty input
     * gives an empty string.
     */
    public static String maskString(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int length = input.length();
        // Every step-th character is replaced by '*'
        int step = 3;
        if (length < 3) {
            // For length 1 or 2, length / 3 is 0 and is raised to 1, so every character is masked:
            // 'ab' becomes '**'.
            int candidate = length / 3;
            if (candidate <= 1) {
                candidate = 1;
            }
            if (candidate <= 3) {
                step = candidate;
            }
        }
        for (int i = 0; i < length; i++) {
            int position = i + 1;
            if (position % step == 0) {
                sb.append("*");
            } else {
                sb.append(input.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the MD5 of the input as 32 uppercase hex digits. Null or empty input gives an empty
     * string, and if MD5 is unavailable the input is returned unchanged.
     */
    public static String md5(String str) {
        try {
            if (TextUtils.isEmpty(str)) {
                return "";
            }
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            try {
                // UTF-8 is preferred, with the platform default charset as the fallback.
                messageDigest.update(str.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                messageDigest.update(str.getBytes());
            }
            // Signum 1 keeps the digest non-negative, and %032X restores leading zeros that a
            // plain hex conversion would drop.
            return String.format("%1$032X", new BigInteger(1, messageDigest.digest()));
        } catch (NoSuchAlgorithmException ex) {
            return str;
        }
    }

    public static String appendIntValue(String values, int value) {
        return appendValue(values, String.valueOf(value));
    }

    /**
     * A null or empty value is stored as the text 'null' so every record keeps a non-empty token.
     * An empty last token would be dropped by split, leaving that list shorter than the others,
     * and reportDisconnectStats would then discard every record. Without existing text the value
     * alone is returned.
     */
    public static String appendValue(String values, String value) {
        if (value == null || value.length() == 0) {
            value = "null";
        }
        if (values != null && values.length() > 0) {
            return androidx.media3.common.util.b_2.h(values, ";", value);
        }
        return value;
    }

    /**
     * A null list counts as empty.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Comma-joins the elements. A null collection gives null, an empty one gives '', and a single
     * element gives its toString. With more elements a null element leaves an empty slot, e.g. [a,
     * null, c] gives 'a,,c'.
     */
    public static <T> String join(Collection<T> collection) {
        Iterator<T> iterator;
        if (collection != null && (iterator = collection.iterator()) != null) {
            if (!iterator.hasNext()) {
                return "";
            }
            T first = iterator.next();
            if (!iterator.hasNext()) {
                return first.toString();
            }
            StringBuffer stringBuffer = new StringBuffer(256);
            if (first != null) {
                stringBuffer.append(first);
            }
            while (iterator.hasNext()) {
                stringBuffer.append(",");
                T item = iterator.next();
                if (item != null) {
                    stringBuffer.append(item);
                }
            }
            return stringBuffer.toString();
        }
        return null;
    }

    /**
     * Normalizes each item in place, groups the items by packageName and hands one z0_2 task per
     * package to uploader.a.a. An empty list is only logged.
     */
    public static void uploadTinyData(XMPushService service, com.xiaomi.push.service.A0_2 uploader, ArrayList<TinyDataItem> items) {
        HashMap map;
        if (items.size() == 0) {
            map = null;
        } else {
            map = new HashMap();
            for (TinyDataItem tinyDataItem : items) {
                if (tinyDataItem.useDefaultChannel) {
                    // useDefaultChannel overrides whatever channel the item already had.
                    tinyDataItem.channel = "push_sdk_channel";
                }
                if (TextUtils.isEmpty(tinyDataItem.messageId)) {
                    tinyDataItem.messageId = com.xiaomi.push.service.k0_2.a();
                }
                // Every item is stamped with the current time, replacing any earlier time.
                tinyDataItem.setTime(System.currentTimeMillis());
                // Without a source package, the item is attributed to this service's package.
                // Otherwise an empty packageName falls back to the source package, so the grouping
                // key is set whenever either value exists.
                if (TextUtils.isEmpty(tinyDataItem.sourcePackage)) {
                    tinyDataItem.packageName = service.getPackageName();
                }
                if (TextUtils.isEmpty(tinyDataItem.packageName)) {
                    tinyDataItem.packageName = tinyDataItem.sourcePackage;
                }
                ArrayList group = (ArrayList) map.get(tinyDataItem.packageName);
                if (group == null) {
                    group = new ArrayList();
                    map.put(tinyDataItem.packageName, group);
                }
                group.add(tinyDataItem);
            }
        }
        if (map == null || map.size() == 0) {
            AppLogger.debug("TinyData TinyDataCacheUploader.uploadTinyData itemsUploading == null || itemsUploading.size() == 0  ts:" + System.currentTimeMillis());
            return;
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            try {
                ArrayList group = (ArrayList) entry.getValue();
                if (group != null && group.size() != 0) {
                    // The source package of the group's first item stands for the whole group.
                    String sourcePackage = ((TinyDataItem) group.get(0)).sourcePackage;
                    String packageName = (String) entry.getKey();
                    // A failure for one package is swallowed, so the remaining groups are still
                    // handed over.
                    uploader.a.a(new com.xiaomi.push.service.z0_2(uploader, sourcePackage, group, packageName));
                }
            } catch (Exception ignored) {
            }
        }
    }
}
