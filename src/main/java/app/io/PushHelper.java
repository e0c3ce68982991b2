/*
 * Static helpers for a push service: a tolerant integer parser, a persistent client report key, a
 * notification-state flag word, Thrift-style encoding and decoding, moving pending files under
 * per-file locks, screen-on and screen-off traffic counters, a signed BIND packet, and a
 * per-period record file shared between packages. The four count methods share the
 * "sp_power_stats" preferences with resetPowerStats and reportPowerStats, and run under the class
 * lock. Each one starts a window if none exists, bumps one counter, then lets reportPowerStats
 * decide whether to snapshot and restart the window. isFirstRun and cachedVersionCode are
 * process-wide statics that only the power-stats path reads and updates.
 */
package app.io;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.push.service.C0_2;
import com.xiaomi.push.service.H_2;
import com.xiaomi.push.service.U_2;
import com.xiaomi.push.service.XMPushService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileLock;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import task.ConfigManager;

/**
 * Declared abstract and holds only static members, so callers use it without making instances.
 */
public abstract class PushHelper {
    /**
     * Cleared by the first reportPowerStats call that gets past its start-time check, so the
     * stored-version comparison happens once per process.
     */
    public static boolean isFirstRun = true;

    /**
     * Zero until first needed; every use refills it from VersionUtils while it is still zero or
     * negative.
     */
    public static int cachedVersionCode;

    /**
     * Returns defaultValue for null, empty or unparsable input, for example "12" gives 12 while
     * "abc" or "" gives defaultValue.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            }catch(Exception ignored) {
            }
        }

        return defaultValue;
    }

    /**
     * Reads the key under the store's lock, and if it is absent makes a 20-character random key
     * and saves it, so later calls return the same key.
     */
    public static String getOrCreateReportKey(Context context) {
        String key = "";
        ClientReportStore store = ClientReportStore.getInstance(context);
        synchronized(store) {
            try {
                // Mode 4 is the Android multi-process mode, so the value is reread from disk
                // across processes; any failure leaves key empty and a new key is made below.
                key = store.context.getSharedPreferences("sp_client_report_status", 4).getString("sp_client_report_key", "");
            }catch(Throwable ignored) {
            }
        }

        if(TextUtils.isEmpty(key)) {
            key = ErrorParser.randomString(20);
            store = ClientReportStore.getInstance(context);
            synchronized(store) {
                SharedPreferences.Editor editor = store.context.getSharedPreferences("sp_client_report_status", 4).edit();
                editor.putString("sp_client_report_key", key);
                // commit writes synchronously, so the new key is on disk before it is returned.
                editor.commit();
            }
        }

        return key;
    }

    /**
     * Takes "channel_id" from the command's meta-info extras, or passes null when either is
     * missing, and delegates to getNotifyFlags.
     */
    public static short getMessageFlags(Context context, PushCommand command) {
        String channelId;
        Map<String, String> extra;
        PushMetaInfo metaInfo = command.metaInfo;
        if(metaInfo != null && metaInfo.extra != null) {
            extra = metaInfo.extra;
        }
        else {
            extra = null;
        }

        if(extra != null) {
            channelId = extra.get("channel_id");
        }
        else {
            channelId = null;
        }

        return PushHelper.getNotifyFlags(context, command.packageName, channelId);
    }

    /**
     * Starts from the component state of pkg_name and adds bits: 4 charging or full, 8 keyguard
     * locked, 16 when H_2.m() is true, 32 when the channel is enabled or 64 when it is blocked.
     */
    public static short getNotifyFlags(Context context, String pkg_name, String channel) {
        boolean userInactive = false;
        int flags = ComponentStateMapper.instance.getState(ReceiverUtils.findComponent(context, pkg_name, false));

        Intent intent = null;
        try {
            // Any failure while fetching the battery-changed intent just skips the charging bit.
            intent = ReceiverUtils.registerReceiverSafely(context, null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), null, null, 2);
        }
        catch (Exception e) {
            intent = null;
        }

        if (intent != null) {
            final int chargeStatus = intent.getIntExtra("status", -1);
            // Battery status 2 is charging and 5 is full in the platform's battery constants.
            if (chargeStatus == 2 || chargeStatus == 5) {
                flags += 4;
            }
        }

        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");

            userInactive = keyguardManager.inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            // A missing keyguard service or a failing call is logged and treated as not locked.
            Logger.AppLogger.logError(e);
        }
        if (userInactive) {
            flags += 8;
        }
        H_2.k(context);
        if (H_2.m()) {
            flags += 16;
        }
        if (context != null && !TextUtils.isEmpty(pkg_name)) {
            H_2 notificationHelper = H_2.c(context, pkg_name);
            NotificationChannel channelObj = notificationHelper.a(notificationHelper.d(channel));
            if (channelObj != null) {
                // Importance 0 is the platform's "none" level, meaning the channel is blocked; a
                // channel that is not found adds neither bit.
                flags += (channelObj.getImportance() != 0) ? 32 : 64;
            }
        }
        // Narrowed to short, so only the low 16 bits of the sum are kept.
        return (short)flags;
    }

    /**
     * Decodes data into message in place. Null input throws, and a non-empty array also caps how
     * much the protocol may read at its length.
     */
    public static void readThriftBytes(ThriftSerializable message, byte[] data) throws ThriftException {
        if (data == null) {
            String exceptionMessage = "the message byte is empty.";
            throw new ThriftException(exceptionMessage);
        } else {
            int length = data.length;
            ByteArrayTransport transport = new ByteArrayTransport();
            ThriftProtocol protocol = new ReaderTransport(transport);
            if (length != 0) {
                // A zero-length array sets no limit, so the read runs against an empty buffer and
                // fails inside message.read.
                protocol.readLength = length;
                protocol.checkReadLength = true;
            }

            int bufferLength = data.length;
            transport.buffer = data;
            transport.position = 0;
            transport.end = bufferLength;
            message.read(protocol);
        }
    }

    /**
     * Creates both directories under the app's files dir. When src already existed, every file
     * that PendingFileFilter(0) accepts is copied into dest and deleted while holding a lock on a
     * sibling ".lock" file.
     */
    public static void moveLockedFiles(final Context context, final String src, final String dest){
        if(context != null){
            File destDir = new File(context.getFilesDir(), dest);
            if(!destDir.exists()){
                destDir.mkdirs();
            }
            File srcDir = new File(context.getFilesDir(), src);
            if(!srcDir.exists()){
                srcDir.mkdirs();
            }else{
                File[] files = srcDir.listFiles(new PendingFileFilter(0));
                if(files != null && files.length > 0){
                    FileLock lock = null;
                    // Read once, so every file moved in one call gets the same suffix, for example
                    // "a.log" at 12345 becomes "a.log12345" in dest.
                    long currentTime = System.currentTimeMillis();
                    File lockFile = null;
                    RandomAccessFile randomAccessFile = null;

                    for(File storedFile : files){
                        if(storedFile != null){
                            try{
                                if(TextUtils.isEmpty(storedFile.getAbsolutePath())){
                                    continue;
                                }

                                lockFile = new File(storedFile.getAbsolutePath() + ".lock");

                                IoUtils.createFileIfNeeded(lockFile);

                                randomAccessFile = new RandomAccessFile(lockFile, "rw");

                                // Blocks until the exclusive lock on the ".lock" file is free.
                                lock = randomAccessFile.getChannel().lock();

                                String newPath = destDir.getAbsolutePath() + File.separator + storedFile.getName() + currentTime;
                                File newFile = new File(newPath);
                                try {
                                    IoUtils.copyFile(storedFile, newFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    storedFile.delete();
                                    newFile.delete();
                                }

                                storedFile.delete();
                            } catch(Exception e){
                                Logger.AppLogger.logError(e);
                            } finally {
                                // Runs for every file, even after a failure, so each lock is
                                // released, the channel closed and the lock file removed before
                                // the next file.
                                if(lock != null && lock.isValid()){
                                    try {
                                        lock.release();
                                    }catch(IOException releaseError){
                                        Logger.AppLogger.logError(releaseError);
                                    }
                                }

                                IoUtils.closeQuietly(randomAccessFile);
                                if(lockFile != null){
                                    lockFile.delete();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes a snapshot and starts a new window when the versions changed since the last window,
     * eventCount reaches 1073741823, or the window spans at least 86,400,000 ms (24 hours).
     */
    public static void reportPowerStats(XMPushService service, long startTime, long endTime, int eventCount, int screenState) {
        // A zero start time means the window was only just started by the caller, so the first
        // event never reports.
        if (startTime <= 0) {
            return;
        }

        boolean forceReport = false;
        if (isFirstRun) {
            isFirstRun = false;

            SharedPreferences preferences = service.getSharedPreferences("sp_power_stats", 0);
            int storedVersionCode = preferences.getInt("xmsf_vc", 0);
            final int storedAndroidVersion = preferences.getInt("android_vc", 0);
            // Only a window that stored both version codes is compared; a fresh store with zeros
            // does not force a report.
            if (storedVersionCode != 0 && storedAndroidVersion != 0) {
                if (cachedVersionCode <= 0) {
                    cachedVersionCode = VersionUtils.getVersionCode(service);
                }
                forceReport = (storedVersionCode != cachedVersionCode || storedAndroidVersion != Build.VERSION.SDK_INT);
            }
        }

        boolean shouldReport = false;
        // Example: startTime 1,000 and endTime 86,401,000 differ by exactly 86,400,000, so the
        // window rolls over.
        if (forceReport || eventCount >= (1073741823) || endTime - startTime >= 86400000L) {
            shouldReport = true;
        }
        if (shouldReport) {
            // Written first so the snapshot below reads back endTime as "end_time".
            service.getSharedPreferences("sp_power_stats", 0).edit().putLong("end_time", endTime).apply();
            SharedPreferences pref = service.getSharedPreferences("sp_power_stats", 0);
            final int offUpCount = pref.getInt("off_up_count", 0);
            final int offDownCount = pref.getInt("off_down_count", 0);
            final int offPingCount = pref.getInt("off_ping_count", 0);
            final int offPongCount = pref.getInt("off_pong_count", 0);
            final long offDuration = pref.getLong("off_duration", 0L);
            final int onUpCount = pref.getInt("on_up_count", 0);
            final int onDownCount = pref.getInt("on_down_count", 0);
            final int onPingCount = pref.getInt("on_ping_count", 0);
            final int onPongCount = pref.getInt("on_pong_count", 0);
            final long onDuration = pref.getLong("on_duration", 0L);
            final long lastMessageTimestamp = pref.getLong("start_time", 0L);
            final long lastActiveTime = pref.getLong("end_time", 0L);
            final int storedXmsfVersion = pref.getInt("xmsf_vc", 0);
            final int storedAndroidVersion = pref.getInt("android_vc", 0);
            // Gathers the counters, durations, times, stored versions and "uuid" into one map
            // before the store is cleared.
            HashMap<String, Object> extraFields = new HashMap<>();
            androidx.media3.common.util.b_2.n(offUpCount, extraFields, "off_up_ct", offDownCount, "off_dn_ct");
            androidx.media3.common.util.b_2.n(offPingCount, extraFields, "off_ping_ct", offPongCount, "off_pong_ct");
            extraFields.put("off_dur", offDuration);
            extraFields.put("on_up_ct", onUpCount);
            extraFields.put("on_dn_ct", onDownCount);
            androidx.media3.common.util.b_2.n(onPingCount, extraFields, "on_ping_ct", onPongCount, "on_pong_ct");
            extraFields.put("on_dur", onDuration);
            extraFields.put("start_time", lastMessageTimestamp);
            extraFields.put("end_time", lastActiveTime);
            extraFields.put("xmsf_vc", storedXmsfVersion);
            extraFields.put("android_vc", storedAndroidVersion);
            extraFields.put("uuid", C0_2.g(service));

            // clear drops all counters, and the new window starts at endTime with the given screen
            // state and the current version codes.
            SharedPreferences.Editor editor = service.getSharedPreferences("sp_power_stats", 0).edit().clear();
            editor.putLong("start_time", endTime);
            editor.putInt("current_screen_state", screenState);
            editor.putLong("current_screen_state_start_time", endTime);
            if (cachedVersionCode <= 0) {
                cachedVersionCode = VersionUtils.getVersionCode(service);
            }
            editor.putInt("xmsf_vc", cachedVersionCode).putInt("android_vc",Build.VERSION.SDK_INT).apply();

        }
    }

    /**
     * Starts a window at timestamp without touching any counters already stored.
     */
    public static void resetPowerStats(XMPushService service, SharedPreferences preferences, long timestamp, int screenState) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong("start_time", timestamp);
        editor.putInt("current_screen_state", screenState);
        editor.putLong("current_screen_state_start_time", timestamp);
        if (cachedVersionCode <= 0) {
            cachedVersionCode = VersionUtils.getVersionCode(service);
        }
        editor.putInt("xmsf_vc", cachedVersionCode).putInt("android_vc", Build.VERSION.SDK_INT).apply();

    }

    /**
     * Builds a BIND packet from the connection's fields, adds a SHA-1 hash for the two PASS
     * methods, and writes it. Empty fields stay as "" with their has-flags unset, except kick and
     * auth, which are always marked present.
     */
    public static void sendBindRequest(U_2 connection, String challenge, PacketWriter writer)
            throws ThriftBindException {
        BindRequest bindRequest = new BindRequest();
        bindRequest.sdkVersion = -1;
        bindRequest.clientAttrs = "";
        bindRequest.cloudAttrs = "";
        bindRequest.token = "";
        bindRequest.kick = "";
        bindRequest.authMethod = "";
        bindRequest.securityHash = "";
        if (!TextUtils.isEmpty(connection.c)) {
            String token = connection.c;
            bindRequest.hasToken = true;
            bindRequest.token = token;
        }
        if (!TextUtils.isEmpty(connection.f)) {
            String clientAttr = connection.f;
            bindRequest.hasClientAttrs = true;
            bindRequest.clientAttrs = clientAttr;
        }
        if (!TextUtils.isEmpty(connection.g)) {
            String cloudAttr = connection.g;
            bindRequest.hasCloudAttrs = true;
            bindRequest.cloudAttrs = cloudAttr;
        }

        String kickValue = connection.e ? "1" : "0";
        bindRequest.hasKick = true;
        bindRequest.kick = kickValue;

        if (!TextUtils.isEmpty(connection.d)) {
            String authMethod = connection.d;
            bindRequest.hasAuth = true;
            bindRequest.authMethod = authMethod;
        } else {
            bindRequest.hasAuth = true;
            // An empty d falls back to "XIAOMI-SASL" in the request.
            bindRequest.authMethod = "XIAOMI-SASL";
        }

        PushPacket packet = new PushPacket();
        packet.setAppId(connection.b);
        // h must be a decimal integer, or parseInt throws NumberFormatException before anything is
        // written.
        packet.setChannelId(Integer.parseInt(connection.h));
        packet.packetId = connection.a;
        packet.setCommand("BIND", null);
        packet.setId(packet.generateId());
        Logger.AppLogger.logDebug("[Slim]: bind id=" + packet.generateId());

        //Create a hash map with all values
        HashMap<String, String> hashMap = new HashMap<>();
        // These pairs are the hash input; a null c or h is stored as null and formats below as the
        // text "null".
        hashMap.put("challenge", challenge);
        hashMap.put("token", connection.c);
        hashMap.put("chid", connection.h);
        hashMap.put("from", connection.b);
        hashMap.put("id", packet.generateId());
        hashMap.put("to", "xiaomi.com");
        if (connection.e) {
            hashMap.put("kick", "1");
        } else {
            hashMap.put("kick", "0");
        }

        if (!TextUtils.isEmpty(connection.f)) {
            hashMap.put("client_attrs", connection.f);
        } else {
            hashMap.put("client_attrs", "");
        }

        if (!TextUtils.isEmpty(connection.g)) {
            hashMap.put("cloud_attrs", connection.g);
        } else {
            hashMap.put("cloud_attrs", "");
        }



        String securityHash = null;

        // A null connection.d is the default auth method, as in the bind request above. Only the
        // two PASS methods compute a hash; any other method, including XIAOMI-SASL, sends a null
        // securityHash with hasSecurity still set.
        if ("XIAOMI-PASS".equals(connection.d) || "XMPUSH-PASS".equals(connection.d)) {

            String address = connection.d;
            String token = connection.i;

            // The i field is appended to the hash input, and an empty one makes the PASS methods
            // fail rather than hash without it.
            if (TextUtils.isEmpty(token)) {
                throw new InvalidParameterException("security is not nullable");
            }

            List paramList = new ArrayList();
            if (address != null) {
                paramList.add(address.toUpperCase());
            }

            if (!hashMap.isEmpty()) {
                // TreeMap sorts keys, giving the order challenge, chid, client_attrs, cloud_attrs,
                // from, id, kick, to, token, so both sides can build the same string.
                Set entrySet = new TreeMap(hashMap).entrySet();
                Iterator iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    paramList.add(String.format("%s=%s", entry.getKey(), entry.getValue()));
                }
            }

            // Result looks like "XMPUSH-PASS&challenge=abc&chid=5&...&token=t&<i>", with '&'
            // between items and none at either end.
            paramList.add(token);
            StringBuilder result = new StringBuilder();
            boolean isFirst = true;
            Iterator iterator = paramList.iterator();

            while (iterator.hasNext()) {
                String param = (String) iterator.next();
                if (!isFirst) {
                    result.append('&');
                }
                result.append(param);
                isFirst = false;
            }

            String hashInput = result.toString();

            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                byte[] bytes = hashInput.getBytes("UTF-8");
                byte[] hashBytes = messageDigest.digest(bytes);
                // The digest bytes are hex-encoded into the text that goes into the bind request.
                securityHash = String.valueOf(HexEncoder.encode(hashBytes));
            }
            catch (NoSuchAlgorithmException e) {
                Logger.AppLogger.logError("CloudCoder.hash4SHA1 ", e);
            } catch (UnsupportedEncodingException e) {
                Logger.AppLogger.logError("CloudCoder.hash4SHA1 ", e);
            } catch (Exception e) {
                Logger.AppLogger.logError("CloudCoder.hash4SHA1 ", e);
            }
            // Any hashing failure is logged above and then raised here, so no packet is sent.
            if (securityHash == null) {
                throw new IllegalStateException("failed to SHA1");
            }
        } else if (connection.d.equals("XIAOMI-SASL")) {

        }
        bindRequest.hasSecurity = true;
        bindRequest.securityHash = securityHash;
        // The serialized request becomes the packet payload; hasSecurity is set even when
        // securityHash is null.
        packet.setPayload(bindRequest.serialize(), null);
        writer.write(packet);

    }

    /**
     * True when the file's length is at most the configured maxSize. A missing file is created and
     * counts as within the limit, and a failing length check counts as over it.
     */
    public static boolean isFileSizeWithinLimit(Context context, String filePath) {
        File file = new File(filePath);
        long maxSize = ConfigManager.getInstance(context).getConfig().maxSize;

        if (file.exists()) {
            try {
                long fileSize = file.length();

                return fileSize <= maxSize;
            } catch(Exception e) {
                Logger.AppLogger.logError(e);

                return false;
            }
        } else {
            IoUtils.createFileIfNeeded(file);

            return true;
        }
    }

    /**
     * Returns null both for null input and when writing throws ThriftException, so callers cannot
     * tell the two apart.
     */
    public static byte[] toByteArray(ThriftSerializable data) {
        if (data == null) {
            return null;
        }
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            WriterTransport transport = new WriterTransport();
            transport.outputStream = stream;
            ThriftProtocol protocol = new ThriftProtocol(transport);
            stream.reset();
            data.write(protocol);
            return stream.toByteArray();
        }catch(ThriftException e) {
            Logger.AppLogger.logError("convertThriftObjectToBytes catch TException.", e);
            return null;
        }
    }

    /**
     * Keeps "23:<package>,<millis>" lines in .vdevdir/lcfp. Returns false when another package
     * wrote one less than 90% of period seconds ago, otherwise replaces all such lines with this
     * package's and returns true.
     */
    public static boolean updateProcessRecord(Context context, long period) {
        File dir = new File(context.getFilesDir(), "/.vdevdir/");

        if(DirectoryChecker.ensureDirectory(dir)) {
            File file = new File(dir, "lcfp");
            ArrayList<String> lines = new ArrayList<String>();
            long timestamp = System.currentTimeMillis();
            String record = "23:" + context.getPackageName() + "," + timestamp;
            if (file.exists()) {
                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(new FileReader(file));

                    String line;

                    while ((line = reader.readLine()) != null) {
                        // A line with any colon count other than one is dropped from the rewritten
                        // file.
                        String[] parts = line.split(":");

                        if (parts.length != 2) {
                        }
                        else {
                            if (TextUtils.equals(parts[0], "23")) {
                                String[] recordParts = parts[1].split(",");

                                if (recordParts.length != 2) {
                                }
                                else {
                                    long recordTimestamp = Long.parseLong(recordParts[1]);

                                    // another package wrote its record within 90% of the period
                                    if (!TextUtils.equals(recordParts[0], context.getPackageName()) && Math.abs(timestamp - recordTimestamp) < 1000L * period * 0.9f) {
                                        return false;
                                    }
                                }
                            }
                            else {
                                // Lines with any other prefix are kept as they are.
                                lines.add(line);
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // A read or parse error, such as a non-numeric time, discards the collected
                    // lines, so the file is rewritten with only this record.
                    lines.clear();
                } finally {
                    IoUtils.closeQuietly(reader);
                }
            } else if (!IoUtils.createFileIfNeeded(file)) {
                // If the file could not be created, it returns true without writing.
                return true;
            }

            lines.add(record);

            BufferedWriter writer = null;

            try {
                // FileWriter truncates the file, so the kept lines plus the new record replace its
                // contents.
                writer = new BufferedWriter(new FileWriter(file));
                for (final String item : lines) {
                    writer.write(item);
                    writer.newLine();
                    writer.flush();
                }
            } catch (IOException e) {
                Logger.AppLogger.logWarning(e.toString());
            }
            finally {
                IoUtils.closeQuietly(writer);
            }
        }

        return true;
    }

    /**
     * true selects the "on_" counter and screen state 1, false the "off_" counter and state 0.
     * startTime is read before any reset, so the very first event only starts a window.
     */
    public static void countUpEvent(XMPushService service, long timestamp, boolean forceReport) {
        synchronized(PushHelper.class) {
            SharedPreferences preferences = service.getSharedPreferences("sp_power_stats", 0);
            long startTime = preferences.getLong("start_time", 0L);
            if(startTime <= 0) {
                PushHelper.resetPowerStats(service, preferences, timestamp, forceReport ? 1 : 0);
            }

            int eventCount;
            if (forceReport) {
                eventCount = preferences.getInt("on_up_count", 0) + 1;
                preferences.edit().putInt("on_up_count", eventCount).apply();
            } else {
                eventCount = preferences.getInt("off_up_count", 0) + 1;
                preferences.edit().putInt("off_up_count", eventCount).apply();
            }

            PushHelper.reportPowerStats(service, startTime, timestamp, eventCount, forceReport ? 1 : 0);
        }
    }

    /**
     * Same flow as countUpEvent for the "down" counters, sharing the class lock and window.
     */
    public static void countDownEvent(XMPushService service, long timestamp, boolean forceReport) {
        synchronized(PushHelper.class) {
            SharedPreferences preferences = service.getSharedPreferences("sp_power_stats", 0);
            long startTime = preferences.getLong("start_time", 0L);
            if(startTime <= 0) {
                PushHelper.resetPowerStats(service, preferences, timestamp, forceReport ? 1 : 0);
            }

            int eventCount;
            if (forceReport) {
                eventCount = preferences.getInt("on_down_count", 0) + 1;
                preferences.edit().putInt("on_down_count", eventCount).apply();
            } else {
                eventCount = preferences.getInt("off_down_count", 0) + 1;
                preferences.edit().putInt("off_down_count", eventCount).apply();
            }

            PushHelper.reportPowerStats(service, startTime, timestamp, eventCount, forceReport ? 1 : 0);
        }
    }

    /**
     * Same flow as countUpEvent for the "ping" counters.
     */
    public static void countPingEvent(XMPushService service, long timestamp, boolean forceReport) {
        synchronized(PushHelper.class) {
            SharedPreferences preferences = service.getSharedPreferences("sp_power_stats", 0);
            long startTime = preferences.getLong("start_time", 0L);
            if(startTime <= 0) {
                PushHelper.resetPowerStats(service, preferences, timestamp, forceReport ? 1 : 0);
            }

            int eventCount;
            if (forceReport) {
                eventCount = preferences.getInt("on_ping_count", 0) + 1;
                preferences.edit().putInt("on_ping_count", eventCount).apply();
            } else {
                eventCount = preferences.getInt("off_ping_count", 0) + 1;
                preferences.edit().putInt("off_ping_count", eventCount).apply();
            }

            PushHelper.reportPowerStats(service, startTime, timestamp, eventCount, forceReport ? 1 : 0);
        }
    }

    /**
     * Same flow as countUpEvent for the "pong" counters.
     */
    public static void countPongEvent(XMPushService service, long timestamp, boolean forceReport) {
        synchronized(PushHelper.class) {
            SharedPreferences preferences = service.getSharedPreferences("sp_power_stats", 0);
            long startTime = preferences.getLong("start_time", 0L);
            if(startTime <= 0) {
                PushHelper.resetPowerStats(service, preferences, timestamp, forceReport ? 1 : 0);
            }

            int eventCount;
            if (forceReport) {
                eventCount = preferences.getInt("on_pong_count", 0) + 1;
                preferences.edit().putInt("on_pong_count", eventCount).apply();
            } else {
                eventCount = preferences.getInt("off_pong_count", 0) + 1;
                preferences.edit().putInt("off_pong_count", eventCount).apply();
            }

            PushHelper.reportPowerStats(service, startTime, timestamp, eventCount, forceReport ? 1 : 0);
        }
    }
}
