/*
 * Makes interception receipts durable and schedules their delivery. recordReceipt builds a JSON
 * receipt and writes it to the database; if the write throws, the receipt waits in an in-memory
 * queue and a flush is started, otherwise the retry job is scheduled and the receipt is processed
 * at once. drainPendingReceipts, guarded by the draining flag, migrates receipts kept in
 * preferences, writes the queued receipts head first, then drains pending items. It returns true
 * when it fails or another drain is running.
 */
package com.pelbetia.callassistant;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import util.OriginUtils;
import session.SessionProvider;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import work.FlushTask;

import com.pelbetia.callassistant.storage.LegacyDatabase;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/** 协调回执落盘队列与 JobService 调度。 */
public abstract class ReceiptRecorder {

    /**
     * One thread for FlushTask runs, so flushes started here run one after another.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Receipts whose database write failed; held only in memory, so they are gone if the process
     * ends before a drain.
     */
    public static final ConcurrentLinkedQueue<UnstoredReceipt> pendingReceipts = new ConcurrentLinkedQueue<>();

    /**
     * True while a drain runs; claimed by compareAndSet and always released in finally.
     */
    public static final AtomicBoolean draining = new AtomicBoolean(false);

    /**
     * A fixed id means each scheduleJob call replaces any pending receipt job rather than adding
     * another.
     */
    private static final int RECEIPT_JOB_ID = 8412;

    public static void recordReceipt(Context context, NativeCredentials credentials, String sourceId, String result, String errorCode) throws JSONException {
        String origin = credentials.origin;
        String userId = credentials.account;
        Intrinsics.checkNotNullParameter(result, "result");
        // A blank source id records nothing and schedules no job.
        if (StringsKt.isBlank(sourceId)) {
            return;
        }
        // Every call makes a new client_event_id, so recording one interception twice gives two
        // distinct receipts.
        JSONObject body = new JSONObject()
                .put("interception_id", sourceId)
                .put("client_event_id", UUID.randomUUID().toString())
                .put("result", result)
                .put("occurred_at_ms", System.currentTimeMillis())
                .put("error_code", errorCode);
        Intrinsics.checkNotNullExpressionValue(body, "put(...)");
        UnstoredReceipt pending = new UnstoredReceipt(userId, origin, body);
        Context appContext = context.getApplicationContext();
        InterceptionStore interceptionStorage;
        try {
            NativeRuntimeManager runtimeManager = NativeRuntimeManager.INSTANCE;
            Intrinsics.checkNotNull(appContext);
            LegacyDatabase database = runtimeManager.getDatabase(appContext);
            interceptionStorage = new InterceptionStore(1, database);
            // 写库失败时把原事件留在内存队列里等待补写。
            interceptionStorage.saveReceipt(userId, origin, body);
        } catch (Exception e) {
            // Queued before the flush starts, so the flush can find it.
            pendingReceipts.add(pending);
            String className = e.getClass().getSimpleName();
            Log.e("InterceptionReceipts", "回执落盘失败，保留原事件等待补写: " + className);
            Intrinsics.checkNotNull(appContext);
            scheduleFlush(appContext);
            return;
        }
        // Scheduled even when the immediate send below works, as a retry path.
        scheduleJob(appContext);
        PendingInterceptionProcessor processor;
        try {
            processor = new PendingInterceptionProcessor(
                    interceptionStorage,
                    new SessionProvider(1, appContext),
                    new ComposedFunction(0, appContext)
            );
            // parseLong throws on a non-numeric account; the catch only logs, and the receipt
            // already in the database waits for the job.
            long id = Long.parseLong(userId);
            String encodedOrigin = OriginUtils.normalizeOrigin(origin);
            PendingInterception pendingItem = new PendingInterception(id, encodedOrigin, body, 0L, null);
            processor.processItem(credentials, pendingItem);
        } catch (Exception e) {
            String className = e.getClass().getSimpleName();
            Log.e("InterceptionReceipts", "新回执处理失败，保留已落盘事件等待重试: " + className);
        }
    }

    public static boolean drainPendingReceipts(Context context) {
        // Another drain is already running; true asks the job to try again later.
        if (!draining.compareAndSet(false, true)) {
            return true;
        }
        try {
            NativeRuntimeManager runtimeManager = NativeRuntimeManager.INSTANCE;
            LegacyDatabase database = runtimeManager.getDatabase(context);
            InterceptionStore interceptionStorage = new InterceptionStore(1, database);
            SharedPreferences legacyPreferences = context.getSharedPreferences("lzl_native_runtime", Context.MODE_PRIVATE);
            Intrinsics.checkNotNullExpressionValue(legacyPreferences, "preferences(...)");
            // Receipts kept in the old preferences are moved into the database before the queue is
            // written.
            interceptionStorage.migrateReceipts(legacyPreferences);
            while (true) {
                // peek, write, then remove keeps a receipt at the head until it is stored; a
                // failing write leaves through the catch with it and the rest still queued.
                UnstoredReceipt pending = pendingReceipts.peek();
                if (pending == null) {
                    break;
                }
                String userId = pending.account;
                String origin = pending.origin;
                JSONObject body = pending.body;
                interceptionStorage.saveReceipt(userId, origin, body);
                // 写库成功后才移除队头。
                pendingReceipts.remove(pending);
            }
            PendingInterceptionProcessor processor = new PendingInterceptionProcessor(
                    interceptionStorage,
                    new SessionProvider(1, context),
                    new ComposedFunction(0, context)
            );
            // The processor's own result decides whether the job reports more work.
            return processor.drainPending();
        } catch (Exception e) {
            String className = e.getClass().getSimpleName();
            Log.e("InterceptionReceipts", "回执存储或发送失败，保留数据等待重试: " + className);
            // Any failure returns true so the work is tried again on a later run.
            return true;
        } finally {
            // Released on every path, so a failure cannot block the next drain.
            draining.set(false);
        }
    }

    /**
     * Schedules the persistent job as a backstop and also runs a FlushTask now on the single
     * executor.
     */
    public static void scheduleFlush(Context context) {
        Context appContext = context.getApplicationContext();
        Intrinsics.checkNotNull(appContext);
        scheduleJob(appContext);
        FlushTask task = new FlushTask(appContext, 3);
        executor.execute(task);
    }

    /**
     * Builds the job under RECEIPT_JOB_ID. The initial wait is 30 s, and after failures the waits
     * grow from 30 s to 60 s and then 120 s.
     */
    public static void scheduleJob(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // 传入 JobService 类用于调度
        Class<?> cls = InterceptionReceiptJob.class;
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        ComponentName component = new ComponentName(context, cls);
        JobInfo.Builder builder = new JobInfo.Builder(RECEIPT_JOB_ID, component);
        // Any connection will do; the backoff is exponential from 30 seconds.
        // The job survives reboot and waits at least 30 seconds.
        JobInfo job = builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setMinimumLatency(30_000L)
                .setBackoffCriteria(30_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .build();
        // Scheduling again with the same id replaces the job that is waiting.
        scheduler.schedule(job);
    }
}
