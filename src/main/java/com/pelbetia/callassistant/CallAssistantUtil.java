/*
 * Static helpers used across the app: tagged logging, running a Callable on a background executor
 * and blocking for its result, turning intent data and deep links into in-app routes, choosing a
 * region from a country code or host, deriving a root key from three strings, and small numeric,
 * character and I/O helpers. handlePromotionIntent is the only shown writer of
 * lastPromotionExtras. Subclasses supply decodeMetadata, which parseMetadata calls after checking
 * the buffer layout. Throwables caught in several methods are passed on unchanged through rethrow.
 */
package com.pelbetia.callassistant;

import app.ErrorCode;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import androidx.media3.common.Metadata;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import kotlin.Result;
import kotlin.ResultKt;

public abstract class CallAssistantUtil {
    /**
     * Extras built from the last persisted promotion link; each persisted match overwrites them.
     */
    public static Object lastPromotionExtras;
    public static Boolean cachedFlag;

    /**
     * Every tag gets the prefix "SecurityComp10201304: ", so tag "Init" is logged by logError and
     * logInfo as "SecurityComp10201304: Init".
     */
    public static String securityTag(String tag) {
        return ErrorCode.concat("SecurityComp10201304: ", tag);
    }

    public static void logError(String tag, String message) {
        Log.e(securityTag(tag), message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(securityTag(tag), message);
    }

    /**
     * Schedules the callable on a shared ThreadPoolExecutor and returns the task at once; an
     * exception from scheduling is handed to the completion object instead of being thrown.
     */
    public static i2.d_2 submitAsync(Callable callable) {
        ThreadPoolExecutor executor = h2.e_2.c.a;
        h2.d_2 completion = new h2.d_2();
        try {
            executor.execute(new A2.a_2(completion, callable, 18, false));
        } catch (Exception exception) {
            completion.a(exception);
        }
        return completion.a;
    }

    /**
     * Blocks until the task finishes and returns its value; on the main looper it fails at once
     * instead of freezing the UI.
     */
    public static Object awaitResult(h2.c_2 task) {
        try {
            boolean completed;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("await must not be called on the UI thread");
            }
            i2.d_2 completable = (i2.d_2) task;
            synchronized (completable.a) {
                completed = completable.b;
            }
            if (completed) {
                if (task.c()) {
                    return task.b();
                }
                throw new ExecutionException(task.a());
            }
            // Two i2.c_2 callbacks sharing the barrier are registered, then the thread blocks on
            // the barrier's CountDownLatch; an interrupt surfaces as InterruptedException through
            // rethrow.
            I2.k_2 barrier = new I2.k_2(14);
            ((i2.d_2) task).d(new i2.c_2(h2.e_2.c.b, barrier, 1));
            ((i2.d_2) task).d(new i2.c_2(h2.e_2.c.b, barrier, 0));
            ((CountDownLatch) barrier.b).await();
            if (task.c()) {
                return task.b();
            }
            // The task's failure becomes the cause of an ExecutionException, which is then thrown
            // unchecked.
            throw new ExecutionException(task.a());
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public static boolean handlePromotionIntent(MainActivity mainActivity, Intent intent, boolean persist) {
        try {
            String action = intent == null ? null : intent.getAction();
            if (m3.g_2.a(action, "android.intent.action.VIEW")) {
                String dataString = intent.getDataString();
                PromotionLink promotionLink;
                if (dataString == null || dataString.length() > 50000) {
                    promotionLink = null;
                } else {
                    Object obj;
                    // A malformed URI becomes a failed Result and then null, so it returns false;
                    // URL-decoding errors further down are not caught here and propagate.
                    try {
                        obj = Result.constructor_impl(new URI(dataString));
                    } catch (Throwable error) {
                        obj = Result.constructor_impl(ResultKt.createFailure(error));
                    }
                    if (Result.isFailure_impl(obj)) {
                        obj = null;
                    }
                    URI uri = (URI) obj;
                    // The link must use scheme callassistant and authority app, and must not have
                    // a fragment.
                    if (uri == null || !m3.g_2.a(uri.getScheme(), "callassistant") || !m3.g_2.a(uri.getRawAuthority(), "app") || uri.getRawFragment() != null) {
                        promotionLink = null;
                    } else {
                        String rawPath = uri.getRawPath();
                        if (m3.g_2.a(rawPath, "/promo/activity")) {
                            promotionLink = new PromotionLink("activity", null);
                        } else if (m3.g_2.a(rawPath, "/promo/assistant")) {
                            String rawQuery = uri.getRawQuery();
                            String message = null;
                            if (rawQuery != null) {
                                // Only a single "message" parameter is taken; a missing or repeated one yields none.
                                String messageParam = null;
                                boolean found = false;
                                for (Object param : (Iterable) u3.f_2.J(rawQuery, new char[]{}, 6)) {
                                    // Parameter names are URL-decoded before the comparison, so an
                                    // encoded name for "message" also counts.
                                    if (!m3.g_2.a(URLDecoder.decode(u3.f_2.N((String) param, '='), "UTF-8"), "message")) {
                                        continue;
                                    }
                                    if (found) {
                                        messageParam = null;
                                        break;
                                    }
                                    found = true;
                                    messageParam = (String) param;
                                }
                                if (messageParam != null) {
                                    String decoded = URLDecoder.decode(u3.f_2.L(messageParam, '=', ""), "UTF-8");
                                    message = u3.f_2.P(decoded).toString();
                                    // An empty message or one over 4000 characters is dropped, but
                                    // the link is still returned with target "assistant".
                                    if (message.length() <= 0 || message.length() > 4000) {
                                        message = null;
                                    }
                                }
                            }
                            promotionLink = new PromotionLink("assistant", message);
                        } else {
                            promotionLink = null;
                        }
                    }
                }
                if (promotionLink != null) {
                    if (persist) {
                        UserSession session = NativeRuntimeManager.SESSION_MANAGER.getSession(mainActivity);
                        Z2.c_2[] pairs = new Z2.c_2[5];
                        pairs[0] = new Z2.c_2("target", promotionLink.target);
                        pairs[1] = new Z2.c_2("message", promotionLink.message);
                        // Each persisted link gets a fresh random UUID, so two identical intents
                        // produce different extras.
                        pairs[2] = new Z2.c_2("", UUID.randomUUID().toString());
                        pairs[3] = new Z2.c_2("account", session == null ? null : session.account);
                        String origin;
                        if (session == null) {
                            origin = null;
                        } else {
                            origin = session.origin;
                        }
                        pairs[4] = new Z2.c_2("origin", origin);
                        lastPromotionExtras = a3.x_2.X(pairs);
                    }
                    return true;
                }
            }
            return false;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Maps a deep link to an app route, or returns null; any exception during parsing or decoding
     * also yields null through the failed Result.
     */
    public static String resolveDeepLink(String link, String userId) {
        Object result;
        try {
            if (link == null) {
                return null;
            }
            URI uri = new URI(link);
            if (!a.a_2.P(new String[]{"teddy", "callassistant"}).contains(uri.getScheme()) || !a.a_2.P(new String[]{"entry", "app"}).contains(uri.getHost())) {
                return null;
            }
            String rawQuery = uri.getRawQuery();
            List params = u3.f_2.J(rawQuery == null ? "" : rawQuery, new char[]{}, 6);
            ArrayList pairs = new ArrayList<>();
            for (String param : (Iterable<String>) params) {
                List parts = u3.f_2.J(param, new char[]{}, 2);
                // Parameters that do not split into exactly two parts are skipped; values are
                // URL-decoded, but names are not.
                Z2.c_2 pair = parts.size() != 2 ? null : new Z2.c_2(parts.get(0), URLDecoder.decode((String) parts.get(1), "UTF-8"));
                if (pair != null) {
                    pairs.add(pair);
                }
            }
            String linkUserId = (String) a3.x_2.Y(pairs).get("user_id");
            // A set user_id that differs from userId rejects the whole link unless u3.f_2.E holds
            // for it; a missing user_id passes.
            if (linkUserId != null && !u3.f_2.E(linkUserId) && !linkUserId.equals(userId)) {
                return null;
            }
            String path = uri.getPath();
            List segments = u3.f_2.J(u3.f_2.Q(path != null ? path : "", '/'), new char[]{}, 6);
            String itemId;
            // Two path forms carry an item id: call followed by the id, or three segments that
            // start with activity and items.
            if (segments.size() == 2 && m3.g_2.a(segments.get(0), "call")) {
                itemId = (String) segments.get(1);
            } else if (segments.size() == 3 && a3.j_2.e0((Iterable) segments, 2).equals(a3.i_2.W(new String[]{"activity", "items"}))) {
                itemId = (String) segments.get(2);
            } else {
                itemId = null;
            }
            // The item route is used only if the id matches the pattern; otherwise the path falls
            // through to the last-segment checks.
            if (itemId != null) {
                Pattern compile = Pattern.compile("");
                if (compile.matcher(itemId).matches()) {
                    return "/activity/items/" + itemId;
                }
            }
            // Routes by the last path segment: assistant maps to /assistant, and feed, home or
            // important all map to the important tab.
            if (m3.g_2.a(a3.j_2.Z(segments), "assistant")) {
                return "/assistant";
            }
            if (a3.j_2.X(a.a_2.P(new String[]{"feed", "home", "important"}), a3.j_2.Z(segments))) {
                return "/home?tab=important";
            }
            result = Result.constructor_impl(null);
        } catch (Throwable error) {
            result = Result.constructor_impl(ResultKt.createFailure(error));
        }
        return (String) (Result.isFailure_impl(result) ? null : result);
    }

    /**
     * Returns null for types other than the two important-item types. For those types it always
     * returns a route, falling back to the important tab when itemId is missing or fails the
     * pattern.
     */
    public static String resolveImportantRoute(String type, String itemId, String link, String userId) {
        if (!a3.j_2.X(a.a_2.P(new String[]{"important_item", "important_item_reminder"}), type)) {
            return null;
        }
        if (itemId != null && !u3.f_2.E(itemId)) {
            Pattern compile = Pattern.compile("");
            if (compile.matcher(itemId).matches()) {
                // The link is consulted only for a valid itemId, and only an /activity/items/
                // route from it is kept; a link resolving to /assistant falls back to the plain
                // item route.
                String resolveDeepLink = resolveDeepLink(link, userId);
                if (resolveDeepLink != null) {
                    if (!u3.n_2.z(resolveDeepLink, "/activity/items/")) {
                        resolveDeepLink = null;
                    }
                    if (resolveDeepLink != null) {
                        return resolveDeepLink;
                    }
                }
                return "/activity/items/" + itemId;
            }
        }
        return "/home?tab=important";
    }

    /**
     * A non-null countryCode decides alone: CN, DE, RU and SG map to their regions, and any other
     * code, such as "FR", gives the default without looking at host.
     */
    public static c2.b_2 resolveRegion(String countryCode, String host) {
        c2.b_2 regionCN = c2.b_2.c;
        c2.b_2 regionDE = c2.b_2.d;
        c2.b_2 regionRU = c2.b_2.e;
        c2.b_2 regionSG = c2.b_2.f;
        c2.b_2 regionDefault = c2.b_2.b;
        if (countryCode != null) {
            switch (countryCode) {
                case "CN": return regionCN;
                case "DE": return regionDE;
                case "RU": return regionRU;
                case "SG": return regionSG;
            }
            return regionDefault;
        }
        if (host == null) {
            return regionDefault;
        }
        // The host checks run in this order and the first substring found wins; for example, a
        // host containing "connect-drru" gives regionRU.
        if (host.contains("connect-drcn")) {
            return regionCN;
        }
        if (host.contains("connect-dre")) {
            return regionDE;
        }
        if (host.contains("connect-drru")) {
            return regionRU;
        }
        if (host.contains("connect-dra")) {
            return regionSG;
        }
        return regionDefault;
    }

    /**
     * Clamps into the inclusive range: with 0..10, 12 gives 10 and -3 gives 0. A minimum above the
     * maximum throws IllegalArgumentException.
     */
    public static int coerceInRange(int value, int minimumValue, int maximumValue) {
        if (minimumValue > maximumValue) {
            StringBuilder sb = new StringBuilder();
            sb.append("Cannot coerce value to an empty range: maximum ");
            sb.append(maximumValue);
            sb.append(" is less than minimum ");
            sb.append(minimumValue);
            sb.append('.');
            throw new IllegalArgumentException(sb.toString());
        }
        if (value < minimumValue) {
            return minimumValue;
        }
        if (value > maximumValue) {
            return maximumValue;
        }
        return value;
    }

    public static final e3.a_2 enumEntries(Enum[] entries) {
        m3.g_2.e(entries, "entries");
        return new e3.a_2(entries);
    }

    /**
     * With ignoreCase, 'a' and 'A' match through their uppercase forms; the extra lowercase
     * comparison catches characters whose uppercase forms differ but whose lowercase forms agree.
     */
    public static final boolean charEquals(char a, char b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperA = Character.toUpperCase(a);
        char upperB = Character.toUpperCase(b);
        return upperA == upperB || Character.toLowerCase(upperA) == Character.toLowerCase(upperB);
    }

    /**
     * Math.round rounds halves upward, so 2.5f gives 3 and -2.5f gives -2; NaN throws instead of
     * becoming 0.
     */
    public static int roundToInt(float value) {
        if (!Float.isNaN(value)) {
            return Math.round(value);
        }
        throw new IllegalArgumentException("Cannot round NaN value.");
    }

    /**
     * Derives an exportLen-byte key from three materials and key. exportLen must be at least 16
     * and each material at least exportLen characters; otherwise an empty array is returned after
     * logging. Mixed material or a key under 16 bytes throws instead.
     */
    public static byte[] deriveRootKey(String material1, String material2, String material3, byte[] key, int exportLen, boolean useSha256) {
        if (exportLen < 16) {
            UrlUtils.error("BaseKeyUtil", "exportLen length must be more than 128bit.");
            return new byte[0];
        }
        if (material1 == null || material1.length() < exportLen) {
            UrlUtils.error("BaseKeyUtil", "material(first) length must be Greater than or equal to export length.");
            return new byte[0];
        }
        if (material2 == null || material2.length() < exportLen) {
            UrlUtils.error("BaseKeyUtil", "material(second) length must be Greater than or equal to export length.");
            return new byte[0];
        }
        if (material3 == null || material3.length() < exportLen) {
            UrlUtils.error("BaseKeyUtil", "material(third) length must be Greater than or equal to export length.");
            return new byte[0];
        }
        byte[] bytes1 = Closeables.toBytes(material1);
        byte[] bytes2 = Closeables.toBytes(material2);
        byte[] bytes3 = Closeables.toBytes(material3);
        // Only the common prefix of the three byte arrays is XOR-mixed; byte lengths 20, 24 and 18
        // give 18 characters.
        int len = Math.min(Math.min(bytes1.length, bytes2.length), bytes3.length);
        boolean longEnough = len >= 16;
        if (!longEnough || key.length < 16) {
            throw new IllegalArgumentException("key length must be more than 128bit.");
        }
        char[] charArray = new char[len];
        for (int i = 0; i < len; i++) {
            charArray[i] = (char) (((char) (((char) bytes1[i]) ^ ((char) bytes2[i]))) ^ ((char) bytes3[i]));
        }
        if (!useSha256) {
            UrlUtils.info("BaseKeyUtil", "exportRootKey: sha1");
            // The length is passed in bits, so exportLen 16 becomes 128; useSha256 changes only
            // the last argument and the logged label.
            return k2.a_2.a(charArray, key, exportLen * 8, false);
        }
        UrlUtils.info("BaseKeyUtil", "exportRootKey: sha256");
        return k2.a_2.a(charArray, key, exportLen * 8, true);
    }

    /**
     * Returns the boxed wrapper for a primitive type, such as Integer.class for int, and returns
     * any other class unchanged.
     */
    public static final Class javaWrapperClass(s3.b_2 kClass) {
        m3.g_2.e(kClass, "<this>");
        Class type = ((m3.c_2) kClass).a();
        if (!type.isPrimitive()) {
            return type;
        }
        switch (type.getName()) {
            case "double": return Double.class;
            case "int": return Integer.class;
            case "byte": return Byte.class;
            case "char": return Character.class;
            case "long": return Long.class;
            case "void": return Void.class;
            case "boolean": return Boolean.class;
            case "float": return Float.class;
            case "short": return Short.class;
            default: break;
        }
        return type;
    }

    /**
     * With no cause, an AutoCloseable is closed and an executor is shut down and awaited; any
     * other resource throws IllegalArgumentException.
     */
    public static final void closeResource(SmsReadDatabase resource, Throwable cause) {
        if (cause != null) {
            try {
                androidx.media3.common.util.b_2.o(resource);
            } catch (Throwable error) {
                p2.c_2.i(cause, error);
            }
        } else if (resource instanceof AutoCloseable) {
            resource.close();
        } else if ((Object) resource instanceof ExecutorService) {
            ExecutorService service = (ExecutorService) (Object) resource;
            if (service != ForkJoinPool.commonPool()) {
                boolean terminated = service.isTerminated();
                if (!terminated) {
                    service.shutdown();
                    boolean interrupted = false;
                    // Waits in one-day slices until the executor terminates; the first interrupt
                    // forces shutdownNow, and the interrupt flag is restored after waiting ends.
                    while (!terminated) {
                        try {
                            terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            if (!interrupted) {
                                service.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Collapses any run of leading slashes to one: "///a/b" gives "/a/b", and an all-slash input
     * gives "/".
     */
    public static String normalizeLeadingSlash(String path) {
        int len = path.length();
        int start = 0;
        if (len > 0) {
            int i = 0;
            while (true) {
                if (path.charAt(i) != '/') {
                    start = i;
                    break;
                }
                if (i + 1 >= len) {
                    start = len;
                    break;
                }
                i++;
            }
        }
        StringBuilder sb = new StringBuilder("/");
        String substring = path.substring(start);
        sb.append(substring);
        return sb.toString();
    }

    /**
     * Decodes UTF-8 in 4096-character chunks until end of stream; the stream stays open for the
     * caller to close.
     */
    public static String readStreamAsString(InputStream inputStream) throws IOException {
        StringWriter stringWriter = new StringWriter();
        InputStreamReader in = new InputStreamReader(inputStream, "UTF-8");
        char[] buf = new char[4096];
        while (true) {
            int n = in.read(buf);
            if (-1 == n) {
                return stringWriter.toString();
            }
            stringWriter.write(buf, 0, n);
        }
    }

    /**
     * The buffer must be at position 0 and backed by an array at offset 0 before a subclass
     * decodes it; getClass() throws NullPointerException when the buffer is missing.
     */
    public Metadata parseMetadata(v0.a_2 inputBuffer) {
        ByteBuffer byteBuffer = inputBuffer.e;
        byteBuffer.getClass();
        androidx.media3.common.util.m_2.c(byteBuffer.position() == 0 && byteBuffer.hasArray() && byteBuffer.arrayOffset() == 0);
        return decodeMetadata(inputBuffer, byteBuffer);
    }

    public abstract Metadata decodeMetadata(v0.a_2 inputBuffer, ByteBuffer byteBuffer);

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
