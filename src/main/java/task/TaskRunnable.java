/*
 * One Runnable class carries many small jobs: the integer id picks a branch in run, and the two
 * untyped fields payload and context are cast to whatever that branch needs, so a caller must pair
 * each id with matching objects or run fails with a ClassCastException. The branches batch event
 * and perf records and either flush them or post a delayed follow-up, drain a WorkQueue while
 * letting its scheduler take back control, deliver font and advertising-id results, read
 * identifiers from bound services and then unbind and wake waiting threads, move and upload the
 * tiny data cache under a file lock, write preferences, and settle TaskResult objects under their
 * owner's lock. An id with no case of its own runs context as a Callable and reports to payload as
 * a ResultHandler.
 */
package task;

import dispatch.BinaryMessenger2;
import dispatch.WorkQueue;

import consumer.ResultConsumer;

import identifier.AdIdRequest;
import identifier.CallOverlay;
import identifier.ErrorCallbackRunnable;
import identifier.HwAdIdRequest;
import identifier.IdCallbackRunnable;

import report.Preparable;

import font.FontRequestCallback;

import intercept.InterceptionStore;

import app.coroutine.context.LogTags;

import app.io.ByteCodec;
import app.io.ClickListener;
import app.io.ChannelDispatcher;
import app.io.ClientReportStore;
import app.io.EventBatch;
import app.io.EventChannel;
import app.io.IncomingContext;
import app.io.IoUtils;
import app.io.PacketSink;
import app.io.Packet;
import app.io.PerfBatch;
import app.io.PushHelper;
import app.io.PushStatsUtil;
import app.io.ReceiverUtils;
import app.io.TinyDataFlags;
import app.io.TinyMessage;
import app.io.WebViewClientApi;

import callback.PushError;

import com.hihonor.ads.identifier.AdvertisingIdClient;
import com.xiaomi.push.service.SnapshotKey;
import com.xiaomi.push.service.TinyDataUtils;
import com.xiaomi.push.service.UploadTarget;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;

import listener.CompletionListener;
import listener.ResultHandler;

import completion.TaskOwner;
import completion.TaskResult;

import util.ExceptionUtils;

import scheduler.ErrorReporter;
import scheduler.TaskScheduler;

import logging.Logger;

import stats.EventRecord;
import stats.PerfRecord;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public final class TaskRunnable implements Runnable {

    /**
     * Chooses the branch in run; final, so a task rescheduled by case 2 still does the same job.
     */
    public final int id;
    /**
     * Meaning depends on id. Case 2 overwrites it with the next polled task so that a rescheduled
     * run resumes from that task.
     */
    public Object payload;
    public Object context;

    /**
     * Context comes first and payload last here; the four-argument constructor takes payload
     * before context.
     */
    public TaskRunnable(Object context, int taskType, Object payload) {
        this.id = taskType;
        this.context = context;
        this.payload = payload;
    }

    // the boolean only selects this argument order
    public TaskRunnable(Object payload, Object context, int id, boolean useContext) {
        this.id = id;
        this.payload = payload;
        this.context = context;
    }

    /**
     * Leaves payload and context null; every branch of run reads at least one of them, so assign
     * them through the public fields before the task runs.
     */
    public TaskRunnable(int id) {
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 0: // queue an event record, then flush once 10 are pending or schedule a delayed check
                // Context is the ConfigManager that owns the pending batches, and payload is the
                // record to add.
                ConfigManager queueHost = (ConfigManager) context;
                EventRecord eventRecord = (EventRecord) payload;
                EventBatch eventStore = queueHost.events;
                // Without an event store the record is dropped and nothing is scheduled.
                if (eventStore != null) {
                    if (eventStore.records != null) {
                        // Records are grouped by id as a string: a record with id 42 goes under
                        // "42", and a later record with id 42 is appended to the same list.
                        String eventKey = String.valueOf(eventRecord.id);
                        ArrayList<EventRecord> pending = (ArrayList<EventRecord>) eventStore.records.get(eventKey);
                        if (pending == null) pending = new ArrayList<>();
                        pending.add(eventRecord);
                        eventStore.records.put(eventKey, pending);
                    }
                    // The count check runs even when the records map is null. At 10 or more the
                    // events are cleared and the fixed code is recorded; below that, each call
                    // posts its own new delayed InstanceManager of type 0.
                    if (queueHost.eventCount() >= 10) {
                        queueHost.clearEvents();
                        ChannelDispatcher.get(queueHost.context).record("100888");
                    } else {
                        ChannelDispatcher.get(queueHost.context).postDelayed(new InstanceManager(queueHost, 0), ConfigManager.delayMs);
                    }
                }
                return;
            case 1: // merge a perf record into its batch, then flush once 10 are pending or schedule a delayed check
                ConfigManager perfQueueHost = (ConfigManager) context;
                PerfRecord perfRecord = (PerfRecord) payload;
                PerfBatch perfStore = perfQueueHost.perfs;
                if (perfStore != null) {
                    if (perfStore.records != null) {
                        // A batch groups records by id and name, so id 7 with name "load" becomes
                        // "7#load"; inside the batch, samples are keyed by
                        // ExceptionUtils.buildKey.
                        String perfBatchKey = String.valueOf(perfRecord.id) + "#" + perfRecord.name;
                        String perfSampleKey = ExceptionUtils.buildKey(perfRecord);
                        HashMap<String, PerfRecord> samples = (HashMap<String, PerfRecord>) perfStore.records.get(perfBatchKey);
                        if (samples == null) samples = new HashMap<>();
                        PerfRecord existing = samples.get(perfSampleKey);
                        // Merging folds the older sample into the new record, which then replaces
                        // it: an existing count of 3 with a total of 120, plus a new count of 1
                        // with a total of 40, gives a stored count of 4 and a total of 160.
                        if (existing != null) {
                            perfRecord.count += existing.count;
                            perfRecord.total += existing.total;
                        }
                        samples.put(perfSampleKey, perfRecord);
                        perfStore.records.put(perfBatchKey, samples);
                    }
                    // Same threshold rule as case 0, but the delayed follow-up is InstanceManager
                    // type 1.
                    if (perfQueueHost.perfCount() >= 10) {
                        perfQueueHost.clearPerf();
                        ChannelDispatcher.get(perfQueueHost.context).record("100889");
                    } else {
                        ChannelDispatcher.get(perfQueueHost.context).postDelayed(new InstanceManager(perfQueueHost, 1), ConfigManager.delayMs);
                    }
                }
                return;
            case 2: // drain queued tasks; after 16 of them hand back to the scheduler if it asks to yield
                // Context is the queue, and payload is the first task to run.
                WorkQueue queue = (WorkQueue) context;
                TaskScheduler scheduler = queue.scheduler;
                Runnable task = (Runnable) payload;
                int executed = 0;
                do {
                    // A failing task is reported and does not stop the drain.
                    try {
                        task.run();
                    } catch (Throwable e) {
                        ErrorReporter.report(e, LogTags.TAG);
                    }
                    // Poll happens after each run; an empty queue ends this runnable without
                    // rescheduling.
                    task = queue.poll();
                    if (task == null) {
                        return;
                    }
                    // Stores the polled task before any yield check, so if the queue is
                    // rescheduled with this instance, that not-yet-run task runs first.
                    payload = task;
                    executed++;
                    // executed counts tasks already run, so the first check happens after 16 runs
                    // with the 17th task waiting in payload. Because the counter is never reset,
                    // every later task also triggers a check, and a rescheduled run starts
                    // counting from zero again.
                    if (executed >= 16 && scheduler.shouldYield()) {
                        scheduler.reschedule(queue, this);
                        return;
                    }
                } while (true);
            case 3: // deliver the loaded Typeface to the font callback, if any
                // Payload holds the callback owner and context holds the Typeface; a null callback
                // drops the font without notice.
                BinaryMessenger2 self3 = (BinaryMessenger2) payload;
                Typeface tf3 = (Typeface) context;
                FontRequestCallback cb3 = (FontRequestCallback) self3.callback;
                if (cb3 != null) cb3.onFontLoaded(tf3);
                return;
            case 4: // hand the context object to the consumer
                ((ResultConsumer) payload).accept(context);
                return;
            case 5: // query the advertising id from the Honor identifier client
                // Context supplies both the Context used for the lookup and the Handler that
                // receives the outcome; payload is the packet passed on to whichever callback
                // runnable is posted.
                AdIdRequest adReq = (AdIdRequest) context;
                Handler adHandler = adReq.handler;
                SnapshotKey adPacket = (SnapshotKey) payload;
                try {
                    // This blocking lookup runs on whatever thread executes the task, and the
                    // result is posted to the handler, so the callbacks run on the handler's
                    // thread. The trailing 0 given to both callback runnables here corresponds to
                    // the 1 used in case 6.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(adReq.context);
                    if (adInfo == null) {
                        adHandler.post(new ErrorCallbackRunnable(adPacket, new PushError("Advertising identifier info is null"), 0));
                    } else if (adInfo.isLimit) {
                        adHandler.post(new ErrorCallbackRunnable(adPacket, new PushError("User has disabled advertising identifier"), 0));
                    } else {
                        adHandler.post(new IdCallbackRunnable(adPacket, adInfo.id, 0));
                    }
                } catch (Exception e) {
                    adHandler.post(new ErrorCallbackRunnable(adPacket, new PushError(e), 0));
                }
                return;
            case 6: // query the advertising id from the Huawei identifier client
                // Same flow as case 5, using the Huawei client and tag 1.
                HwAdIdRequest hwAdReq = (HwAdIdRequest) context;
                Handler hwHandler = hwAdReq.handler;
                SnapshotKey hwPacket = (SnapshotKey) payload;
                try {
                    com.huawei.hms.ads.identifier.AdvertisingIdClient.Info hwInfo =
                            com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(hwAdReq.context);
                    if (hwInfo == null) {
                        hwHandler.post(new ErrorCallbackRunnable(hwPacket, new PushError("Advertising identifier info is null"), 1));
                    } else if (hwInfo.isLimitAdTrackingEnabled()) {
                        hwHandler.post(new ErrorCallbackRunnable(hwPacket, new PushError("User has disabled advertising identifier"), 1));
                    } else {
                        hwHandler.post(new IdCallbackRunnable(hwPacket, hwInfo.getId(), 1));
                    }
                } catch (IOException e) {
                    hwHandler.post(new ErrorCallbackRunnable(hwPacket, new PushError(e), 1));
                }
                return;
            case 7: // pass the packet to the sink
                ((PacketSink) context).handle((Packet) payload);
                return;
            case 8: // read the identifier from the bound service, then unbind and wake waiters
                // Context is a ClickListener whose owner is a WebViewClientApi, and payload is the
                // service's IBinder.
                try {
                    ((WebViewClientApi) ((ClickListener) context).owner).overlay =
                            IoUtils.readIdentifier((IBinder) payload);
                    // Runs only if readIdentifier succeeded, since an Exception from the line
                    // above jumps straight to the cleanup.
                    IoUtils.updateIdentifierState((IBinder) payload);
                } catch (Exception e) {
                    // ignored; the cleanup below still runs
                } catch (Throwable th) {
                    // An Error still unbinds and wakes waiters before it is rethrown, so threads
                    // waiting on the lock are not left blocked.
                    WebViewClientApi helper = (WebViewClientApi) ((ClickListener) context).owner;
                    ClickListener connection = (ClickListener) helper.connection;
                    try {
                        // An unbind failure is ignored so that the state update and notify still
                        // happen.
                        helper.context.unbindService(connection);
                    } catch (Exception e2) {
                    }
                    ((WebViewClientApi) ((ClickListener) context).owner).state = 2;
                    // notifyAll has to be called while holding the same monitor, otherwise Java
                    // throws IllegalMonitorStateException.
                    synchronized (((WebViewClientApi) ((ClickListener) context).owner).lock) {
                        try {
                            ((WebViewClientApi) ((ClickListener) context).owner).lock.notifyAll();
                        } catch (Exception i) {
                        }
                    }
                    throw th;
                }
                // The normal path repeats the Error path's cleanup: unbind, set state to 2, then
                // notify.
                WebViewClientApi helper = (WebViewClientApi) ((ClickListener) context).owner;
                ClickListener connection = (ClickListener) helper.connection;
                try {
                    helper.context.unbindService(connection);
                } catch (Exception e2) {
                }
                ((WebViewClientApi) ((ClickListener) context).owner).state = 2;
                synchronized (((WebViewClientApi) ((ClickListener) context).owner).lock) {
                    try {
                        ((WebViewClientApi) ((ClickListener) context).owner).lock.notifyAll();
                    } catch (Exception i2) {
                    }
                }
                return;
            case 9:
                finishBinding();
                return;
            case 10: // prepare the batch, then record when events or perf data were last uploaded
                try {
                    if (payload != null) {
                        ((Preparable) payload).prepare();
                    }
                    Logger.info("begin read and send perf / event");
                    // A null payload skips prepare and matches neither type, so no timestamp is
                    // written.
                    if (payload instanceof EventBatch) {
                        // Stored timestamps are in milliseconds, unlike case 11, which stores
                        // seconds.
                        ClientReportStore.get((Context) context)
                                .putLong("event_last_upload_time", System.currentTimeMillis());
                    } else if (payload instanceof PerfBatch) {
                        ClientReportStore.get((Context) context)
                                .putLong("perf_last_upload_time", System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    // A failure in prepare is logged, and the upload timestamp is not updated.
                    Logger.error(e);
                }
                return;
            case 11: { // move the tiny data file aside under the file lock, then upload its records in batches
                // Payload is the push service that supplies files and preferences; context is the
                // target the batches are uploaded to.
                XMPushService xms = (XMPushService) payload;
                UploadTarget target = (UploadTarget) context;
                // A static flag keeps two extractions from overlapping; each early exit below
                // clears it again.
                if (IncomingContext.running) {
                    Logger.debug("TinyData extractTinyData is running");
                    return;
                }
                IncomingContext.running = true;
                // The cache file lives in the service's files directory.
                File tarFile = new File(xms.getFilesDir(), "tiny_data.data");
                if (!tarFile.exists()) {
                    Logger.debug("TinyData no ready file to get data.");
                    IncomingContext.running = false;
                    return;
                }
                // The temp directory must exist before the rename into it can succeed.
                File tarTempDir = new File(xms.getFilesDir() + "/tdReadTemp");
                if (!tarTempDir.exists()) {
                    tarTempDir.mkdirs();
                }
                byte[] key;
                try {
                    // The key is read before the lock is taken; a RuntimeException clears the
                    // running flag before it propagates, so later extractions are not blocked.
                    key = TinyDataUtils.readTinyData(xms);
                } catch (RuntimeException e) {
                    IncomingContext.running = false;
                    throw e;
                }
                RandomAccessFile raf = null;
                FileLock lock = null;
                try {
                    // Case 14 takes a lock on this same file while appending, so renaming under
                    // the lock stops a writer from adding to the file while it is being moved.
                    File lockFile = new File(xms.getFilesDir(), "tiny_data.lock");
                    IoUtils.createFileIfNeeded(lockFile);
                    raf = new RandomAccessFile(lockFile, "rw");
                    lock = raf.getChannel().lock();
                    // The rename's result is not checked; the existence test on the moved path
                    // below decides whether reading goes ahead.
                    tarFile.renameTo(new File(xms.getFilesDir() + "/tdReadTemp/" + "tiny_data.data"));
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    if (lock != null && lock.isValid()) {
                        try {
                            lock.release();
                        } catch (IOException e2) {
                            Logger.error(e2);
                        }
                    }
                    IoUtils.closeQuietly(raf);
                }
                // From here on, only the moved copy is read; new writes go to a fresh file at the
                // original path.
                tarFile = new File(xms.getFilesDir() + "/tdReadTemp/" + "tiny_data.data");
                if (!tarFile.exists()) {
                    Logger.debug("TinyData no ready file to get data.");
                    IncomingContext.running = false;
                    return;
                }
                // Each stored record is a 4-byte length followed by that many encrypted bytes;
                // lengths outside 1 to 30720 are treated as corruption.
                ArrayList<TinyMessage> pendingUploads = new ArrayList<>();
                int msgCnt = 0;
                int dataLen = 0;
                BufferedInputStream is = null;
                byte[] readBuf = new byte[4];
                try {
                    is = new BufferedInputStream(new FileInputStream(tarFile));
                    while (true) {
                        // -1 is a clean end of file; a read of 1 to 3 bytes is treated as damage
                        // and stops the loop.
                        int len = is.read(readBuf);
                        if (len == -1) {
                            break;
                        }
                        if (len != 4) {
                            Logger.warn("TinyData read from cache file failed cause lengthBuffer error. size:" + len);
                            break;
                        }
                        int length = ByteCodec.readInt(readBuf);
                        // A length of 0 or 40000, for example, stops reading; whatever was
                        // gathered is still uploaded and the file is then deleted, so any records
                        // after the bad one are discarded.
                        if (length < 1 || length > 30720) {
                            Logger.warn("TinyData read from cache file failed cause lengthBuffer < 1 || too big. length:" + length);
                            break;
                        }
                        byte[] buffer = new byte[length];
                        // A single read that returns fewer bytes than the length is treated the
                        // same way and ends the loop.
                        int size = is.read(buffer);
                        if (size != length) {
                            Logger.warn("TinyData read from cache file failed cause buffer size not equal length. size:" + size + "__length:" + length);
                            break;
                        }
                        // A record that fails to decrypt is skipped with a warning, and reading
                        // continues with the next length prefix.
                        byte[] data = ReceiverUtils.decryptData(key, buffer);
                        if (data != null && data.length != 0) {
                            TinyMessage message = new TinyMessage();
                            PushHelper.readThriftBytes(message, data);
                            // item_size and the batch total use the decrypted length, not the
                            // stored encrypted length.
                            int length2 = data.length;
                            if (message.extras == null) {
                                message.extras = new HashMap<>();
                            }
                            message.extras.put("item_size", String.valueOf(length2));
                            pendingUploads.add(message);
                            msgCnt++;
                            dataLen += length2;
                            // A batch is flushed at 8 messages or 30720 decrypted bytes, whichever
                            // comes first: three messages of 12000 bytes reach 36000 on the third,
                            // so those three are sent together.
                            if (msgCnt >= 8 || dataLen >= 30720) {
                                PushStatsUtil.uploadTinyData(xms, target, pendingUploads);
                                pendingUploads.clear();
                                msgCnt = 0;
                                dataLen = 0;
                            }
                        } else {
                            Logger.warn("TinyData read from cache file failed cause decrypt fail");
                        }
                    }
                    // Sends whatever is left over, which may be an empty list.
                    PushStatsUtil.uploadTinyData(xms, target, pendingUploads);
                    // The file is deleted only after the last upload; if an exception leaves the
                    // loop, the catch below skips the deletion and the moved file stays in the
                    // temp directory.
                    if (tarFile.exists() && !tarFile.delete()) {
                        Logger.debug("TinyData delete reading temp file failed");
                    }
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    IoUtils.closeQuietly(is);
                }
                // The timestamp is in seconds, and mode 4 is Android's MODE_MULTI_PROCESS; commit
                // writes synchronously before the running flag is cleared.
                TinyDataFlags.busy = false;
                SharedPreferences prefs = xms.getSharedPreferences("mipush_extra", 4);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("last_tiny_data_upload_timestamp", System.currentTimeMillis() / 1000);
                editor.commit();
                IncomingContext.running = false;
                return;
            }
            case 12: // store the tiny data key in preferences
                // Context is an EventChannel wrapping the Context, and payload is the key string;
                // commit writes synchronously.
                SharedPreferences.Editor pref = ((Context) ((EventChannel) context).context)
                        .getSharedPreferences("mipush", 4).edit();
                pref.putString("td_key", (String) payload);
                pref.commit();
                return;
            case 13:
                NetworkStatusReceiver.handleConnectivity((NetworkStatusReceiver) context, (Context) payload);
                return;
            case 14: // save one tiny data message while holding the file lock
                // In Java, a FileLock belongs to the whole process, and overlapping lock calls
                // from two threads in one process throw OverlappingFileLockException, so threads
                // are first serialized on cacheLock. The file lock then excludes other processes
                // and case 11's rename.
                synchronized (TinyDataUtils.cacheLock) {
                    FileLock lock = null;
                    RandomAccessFile raf = null;
                    try {
                        File lockFile = new File(((Context) payload).getFilesDir(), "tiny_data.lock");
                        IoUtils.createFileIfNeeded(lockFile);
                        raf = new RandomAccessFile(lockFile, "rw");
                        lock = raf.getChannel().lock();
                        // The roles are reversed compared with case 11: payload is the Context and
                        // context is the message to save.
                        TinyDataUtils.saveTinyData((Context) payload, (TinyMessage) context);
                    } catch (Exception e) {
                        Logger.error(e);
                    } finally {
                        if (lock != null && lock.isValid()) {
                            try {
                                lock.release();
                            } catch (IOException e2) {
                                Logger.error(e2);
                            }
                        }
                        // The lock is released before the file is closed; a failed save is only
                        // logged.
                        IoUtils.closeQuietly(raf);
                    }
                }
                return;
            case 15:
                notifyComplete();
                return;
            case 16:
                runSuccessCallback();
                return;
            case 17:
                runFailureCallback();
                return;
            default: // run the callable and report its result or exception to the handler
                // For any id without its own case, context must be a Callable and payload a
                // ResultHandler.
                ResultHandler cb = (ResultHandler) payload;
                try {
                    // onResult sits inside the try, so an Exception thrown by the handler itself
                    // is also passed to onError.
                    cb.onResult(((Callable<Object>) context).call());
                } catch (Exception e) {
                    cb.onError(e);
                }
        }
    }

    // case 9: resolve the identifier from the bound service, then unbind and wake waiters
    private void finishBinding() {
        // helper is set on both the success path and the Exception path, so the cleanup below
        // always has an owner to work with.
        WebViewClientApi helper = null;
        try {
            String packageName = ((WebViewClientApi) ((ClickListener) context).owner).context.getPackageName();
            String action = WebViewClientApi.resolveTag((WebViewClientApi) ((ClickListener) context).owner);
            CallOverlay overlay = new CallOverlay();
            overlay.value = null;
            // Clearing value first and then assigning the owner's overlay only after the resolve
            // call means a failed resolve leaves the owner's previous overlay unchanged.
            overlay.value = ReceiverUtils.resolveIdentifier((IBinder) payload, packageName, action);
            ((WebViewClientApi) ((ClickListener) context).owner).overlay = overlay;
            helper = (WebViewClientApi) ((ClickListener) context).owner;
        } catch (Exception e) {
            // An Exception is swallowed so that unbinding and waking waiters still happen.
            helper = (WebViewClientApi) ((ClickListener) context).owner;
        } catch (Throwable th) {
            // An Error gets the same cleanup and is then rethrown.
            WebViewClientApi helper2 = (WebViewClientApi) ((ClickListener) context).owner;
            ClickListener connection = (ClickListener) helper2.connection;
            try {
                helper2.context.unbindService(connection);
            } catch (Exception e2) {
            }
            ((WebViewClientApi) ((ClickListener) context).owner).state = 2;
            synchronized (((WebViewClientApi) ((ClickListener) context).owner).lock) {
                try {
                    ((WebViewClientApi) ((ClickListener) context).owner).lock.notifyAll();
                } catch (Exception i) {
                }
            }
            throw th;
        }
        ClickListener connection = (ClickListener) helper.connection;
        try {
            helper.context.unbindService(connection);
        } catch (Exception e2) {
        }
        ((WebViewClientApi) ((ClickListener) context).owner).state = 2;
        // notifyAll is called inside the owner's lock monitor, as Java requires, and only after
        // state has been set to 2.
        synchronized (((WebViewClientApi) ((ClickListener) context).owner).lock) {
            try {
                ((WebViewClientApi) ((ClickListener) context).owner).lock.notifyAll();
            } catch (Exception i2) {
            }
        }
    }

    // case 15: call the completion listener while holding the owner's lock
    private void notifyComplete() {
        // The listener runs while the owner's lock is held, so it must not wait on another thread
        // that needs that lock.
        synchronized (((TaskOwner) context).lock) {
            ((CompletionListener) ((TaskOwner) context).listener).onComplete((TaskResult) payload);
        }
    }

    // case 16: mark the result as succeeded, then count down the latch
    private void runSuccessCallback() {
        // Context is the TaskOwner and payload is its TaskResult; here the owner's listener is
        // expected to be an InterceptionStore that holds the latch.
        synchronized (((TaskOwner) context).lock) {
            InterceptionStore lh = (InterceptionStore) ((TaskOwner) context).listener;
            ((TaskResult) payload).succeed();
            ((CountDownLatch) lh.latch).countDown();
        }
    }

    // case 17: mark the result as failed, then count down the latch
    private void runFailureCallback() {
        synchronized (((TaskOwner) context).lock) {
            InterceptionStore lh = (InterceptionStore) ((TaskOwner) context).listener;
            ((TaskResult) payload).fail();
            ((CountDownLatch) lh.latch).countDown();
        }
    }
}
