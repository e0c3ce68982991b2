package app.io;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.ruling.channel.SummaryFormatter;
import app.codec.Base64Codec;
import app.config.ConfigStore;
import app.keys.KeyParams;
import app.logging.Logger;
import app.receiver.EventListener;
import app.receiver.EventReceiver;

import com.pelbetia.callassistant.AssistantUtils;
import com.pelbetia.callassistant.MainActivity;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.spec.SecretKeySpec;

/**
 * One class serves six roles picked by kind; holder, payload and ready mean different things per
 * kind, so each method only works on an instance built by the matching constructor.
 */
public final class PushMessageHandler implements StringDecrypter, PacketListener {
    public final int kind;
    public boolean ready;
    public Object holder;
    public Object payload;

    /**
     * The whole string must match, so a mark followed by any further text is rejected, while "[!]"
     * with no hex digits still counts as a mark.
     */
    public static boolean isEncodedMark(String str) {
        return !TextUtils.isEmpty(str) && Pattern.matches("^\\[!([A-Fa-f0-9]*)]", str);
    }

    /**
     * Unlike isEncodedMark this uses find, so trailing text after the mark is ignored; a string
     * with no mark yields an empty string, never null.
     */
    public static String extractRawPayload(String str) {
        try {
            Matcher matcher = Pattern.compile("^\\[!([A-Fa-f0-9]*)]").matcher(str);
            return matcher.find() ? matcher.group(1) : "";
        } catch (IllegalStateException | IndexOutOfBoundsException e) {
            Log.e("AGC_Mark", "getRawString exception");
            return "";
        }
    }

    public PushMessageHandler(MainActivity activity, Handler handler, EventListener listener) {
        this.kind = 1;
        this.holder = activity.getApplicationContext();
        this.payload = new EventReceiver(this, handler, listener);
    }

    public PushMessageHandler(SummaryFormatter modelStore) {
        this.kind = 2;
        this.ready = false;
        SummaryFormatter modelStore1 = new SummaryFormatter(7);
        this.holder = modelStore;
        this.payload = modelStore1;
    }

    public PushMessageHandler(ConfigStore configStore) {
        this.kind = 3;
        this.ready = false;
        this.holder = configStore;
    }

    public PushMessageHandler(KeyParams keyParams) {
        this.kind = 4;
        this.ready = false;
        this.payload = keyParams;
    }

    /**
     * Kind 0: ready records direction, and holder holds the matching label that onPacket puts in
     * every log line.
     */
    public PushMessageHandler(PacketDebugger debugger, boolean received) {
        this.kind = 0;
        this.payload = debugger;
        this.ready = received;
        this.holder = received ? " RCV " : " Sent ";
    }

    /**
     * Kind 5: when affine is true updateBounds skips the perspective divide.
     */
    public PushMessageHandler(boolean affine, double[] matrix, double[] bounds) {
        this.kind = 5;
        this.ready = affine;
        this.holder = matrix;
        this.payload = bounds;
    }

    /**
     * Only kind 3 and the default branch are handled; any kind other than 3 takes the default path
     * and casts payload to KeyParams and holder to a key.
     */
    public String decrypt(String str) {
        String message;
        String msg = null;
        switch (this.kind) {
            case 3:
                // The key is derived once, on the first call; ready is set even when derivation
                // fails, so a failure is not retried and later calls return null.
                if (!this.ready) {
                    try {
                        payload = AssistantUtils.buildKey(new KeyParams(10000,
                                ((ConfigStore) this.holder).getString("/code/code1", null),
                                ((ConfigStore) this.holder).getString("/code/code2", null),
                                ((ConfigStore) this.holder).getString("/code/code3", null),
                                ((ConfigStore) this.holder).getString("/code/code4", null),
                                "PBKDF2WithHmacSHA1"));
                    } catch (NoSuchAlgorithmException | InvalidKeySpecException | IllegalArgumentException e) {
                        Log.e("AGC_Mark", "Exception when reading the 'K&I' for 'Config'.");
                        payload = null;
                    }
                    ready = true;
                }
                // A missing key is logged and gives null, the same result as a failed decryption,
                // so callers cannot tell the two apart.
                if ((SecretKeySpec) payload == null) {
                    message = "mKey is null, return default value";
                } else if (isEncodedMark(str)) {
                    try {
                        msg = new String(AssistantUtils.decrypt((SecretKeySpec) payload,
                                Base64Codec.decode(extractRawPayload(str))), "UTF-8");
                        return msg;
                    } catch (UnsupportedEncodingException | GeneralSecurityException | IllegalArgumentException e) {
                        message = "UnsupportedEncodingException||GeneralSecurityException||IllegalArgumentException";
                    }
                } else {
                    // Input without the mark returns null without logging, unlike the other
                    // failure paths.
                    return null;
                }
                Log.e("AGC_Mark", message);
                return null;
            default:
                // Here the derived key replaces holder, so holder changes meaning from nothing to
                // a key after the first call.
                if (!this.ready) {
                    try {
                        this.holder = AssistantUtils.buildKey((KeyParams) this.payload);
                    } catch (NoSuchAlgorithmException | InvalidKeySpecException | IllegalArgumentException e) {
                        Log.e("AGC_LocalResource", "Exception when reading the 'K&I' for 'Config'. error is " + e.getMessage());
                        this.holder = null;
                    }
                    this.ready = true;
                }
                // Empty or null input is logged together with the key's string form before
                // returning null.
                if ((SecretKeySpec) this.holder != null && !TextUtils.isEmpty(str)) {
                    try {
                        msg = new String(AssistantUtils.decrypt((SecretKeySpec) this.holder,
                                Base64Codec.decode(str)), "UTF-8");
                        return msg;
                    } catch (UnsupportedEncodingException | GeneralSecurityException | IllegalArgumentException e) {
                        message = "decrypt exception:" + e.getMessage();
                    }
                } else {
                    message = "decrypt exception: secretKey = " + ((SecretKeySpec) this.holder) + "raw = " + str;
                }
                Log.e("AGC_LocalResource", message);
                return null;
        }
    }

    // Projects the point through the 4x4 matrix and widens the bounds (minX, maxX, minY, maxY) to include it.
    public void updateBounds(double x, double y) {
        double[] matrix = (double[]) this.holder;
        double inverseW = 1.0d;
        // Perspective divide by w = m[3]*x + m[7]*y + m[15]. With m[3] = m[7] = 0 and m[15] = 2,
        // inverseW is 0.5 and the projected point is halved. A zero w gives an infinite or NaN
        // point.
        if (!this.ready) {
            inverseW = 1.0d / ((matrix[7] * y) + (matrix[3] * x) + matrix[15]);
        }
        double xSum = (matrix[4] * y) + (matrix[0] * x) + matrix[12];
        double ySum = (matrix[5] * y) + (matrix[1] * x) + matrix[13];
        double px = xSum * inverseW;
        double py = ySum * inverseW;
        double[] bounds = (double[]) this.payload;
        // Because of the else-if, a point that lowers bounds[0] is not also checked against
        // bounds[1]; the same holds for the y pair. Bounds are expected to already hold a min no
        // larger than the max.
        if (px < bounds[0]) {
            bounds[0] = px;
        } else if (px > bounds[1]) {
            bounds[1] = px;
        }
        if (py < bounds[2]) {
            bounds[2] = py;
        } else if (py > bounds[3]) {
            bounds[3] = py;
        }
    }

    /**
     * Only acts while ready is true and then clears it, so a second call does nothing instead of
     * unregistering twice.
     */
    public void unregister() {
        EventReceiver receiver = (EventReceiver) this.payload;
        Context context = (Context) this.holder;
        if (this.ready) {
            context.unregisterReceiver(receiver);
            this.ready = false;
        }
    }

    @Override
    public void onPacket(Blob blob) {
        PacketDebugger debugger = (PacketDebugger) this.payload;
        StringBuilder c = new StringBuilder("[Slim] ");
        c.append(debugger.dateFormat.format(new Date()));
        c.append((String) this.holder);
        c.append(" Blob [");
        c.append(blob.header.command);
        c.append(",");
        c.append(blob.header.channelId);
        c.append(",");
        c.append(com.xiaomi.push.service.C0_2.h(blob.getPacketId()));
        c.append("]");
        Logger.verbose(c.toString());

        BlobHeader header = blob.header;
        // Channel 99999 is handled locally as a loopback; packets on other channels are only
        // logged.
        if (header.channelId == 99999) {
            String command = header.command;
            Blob reply = null;
            // Sent packets on the loopback channel get a locally built answer.
            if (!this.ready) {
                // The BIND reply reports success with a fixed result and copies the packet id and
                // user id so the answer pairs with the request.
                if ("BIND".equals(command)) {
                    Logger.debug("build binded result for loopback.");
                    BindResult bindResult = new BindResult();
                    bindResult.hasResult = true;
                    bindResult.result = true;
                    bindResult.hasErrorDescription = true;
                    bindResult.errorDescription = "login success.";
                    bindResult.hasErrorReason = true;
                    bindResult.errorReason = "success";
                    bindResult.hasErrorType = true;
                    bindResult.errorType = "success";
                    reply = new Blob();
                    reply.setPayload(bindResult.toByteArray(), null);
                    reply.encryptType = 2;
                    reply.setChannelId(99999);
                    reply.setCommand("BIND", null);
                    reply.setPacketId(blob.getPacketId());
                    reply.extra = null;
                    reply.setUserId(blob.getUserId());
                } else if ("UBND".equals(command)) {
                    reply = null;
                } else if ("SECMSG".equals(command)) {
                    reply = new Blob();
                    reply.setChannelId(99999);
                    reply.setCommand("SECMSG", null);
                    reply.setUserId(blob.getUserId());
                    reply.setPacketId(blob.getPacketId());
                    reply.encryptType = blob.encryptType;
                    reply.extra = blob.extra;
                    // The payload is read with a value looked up for channel 99999 and this user
                    // before it is copied into the echoed SECMSG.
                    reply.setPayload(blob.getPayload(com.xiaomi.push.service.W_2.t().c(String.valueOf(99999), blob.getUserId()).i), null);
                }
            }

            // Commands other than BIND and SECMSG, and all received packets, leave reply null.
            if (reply != null) {
                Iterator it = debugger.connection.receiveListeners.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // The reply goes to every receive listener except the debugger's own, so the
                    // debugger does not receive its own echo.
                    if (debugger.listener != entry.getKey()) {
                        ((ListenerWrapper) entry.getValue()).dispatch(reply);
                    }
                }
            }
        }
    }
}
