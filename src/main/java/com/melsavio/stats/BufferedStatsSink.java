/*
 * Collects stats payloads in a shared in-memory list and hands them to a subclass's write method
 * as one comma-terminated string. Each record method builds a payload through an overridable
 * factory method, adds it while holding the list's lock, then calls scheduleFlush. scheduleFlush
 * posts an immediate flush message once 100 items are waiting, or otherwise a single flush delayed
 * by 10 seconds. The handler drains the list on its looper's thread, while flush() drains it on
 * the caller's thread, and both paths go through uploadBatch. Storage, reading and upload-time
 * tracking are left to subclasses.
 */
package com.melsavio.stats;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melsavio.core.ExecutorHolder;

import java.util.ArrayList;
import java.util.Map;

public abstract class BufferedStatsSink implements StatsSink {

    private static final int MSG_FLUSH = 1;
    private static final int MAX_BATCH_SIZE = 100;
    private static final int FLUSH_DELAY_MS = 10000;

    protected Context appContext = null;
    /**
     * The list is also the lock object, and every read or change of it happens inside
     * synchronized(pending).
     */
    private ArrayList<StatsPayload> pending = new ArrayList<StatsPayload>();
    /**
     * Messages run on the looper of ExecutorHolder.getThread(), so timed and batch-full flushes
     * are written there rather than on the thread that recorded the event.
     */
    private Handler handler = new Handler(ExecutorHolder.getThread().getLooper()) {

        @Override
        public void handleMessage(Message message) {
            if (message.what == MSG_FLUSH) {
                ArrayList<StatsPayload> flushList = null;
                // The list is copied and cleared under the lock, so the slower write runs outside
                // it and new events can be added meanwhile; a null copy means nothing was waiting,
                // for example because flush() already drained the list.
                synchronized (pending) {
                    if (pending.size() > 0) {
                        flushList = new ArrayList<StatsPayload>(pending);
                        pending.clear();
                    }
                }
                if (flushList != null) {
                    uploadBatch(flushList);
                }
            }
        }
    };

    BufferedStatsSink(Context context) {
        // Keeps the application context rather than the passed one, so the sink does not hold onto
        // the caller's context.
        appContext = context.getApplicationContext();
    }

    @Override
    public void recordEvent(String eventAction, String eventName) {
        synchronized (pending) {
            pending.add(newEvent(eventAction, eventName));
            // scheduleFlush takes the same lock again, which Java monitors allow for the thread
            // already holding it.
            scheduleFlush();
        }
    }

    @Override
    public void recordValue(String eventAction, String eventName, String eventLabel, float value) {
        synchronized (pending) {
            pending.add(newFloatEvent(eventAction, eventName, eventLabel, value));
            scheduleFlush();
        }
    }

    @Override
    public void recordTimed(String eventAction, String eventName, String eventLabel, float value,
            long time) {
        synchronized (pending) {
            pending.add(newTimedEvent(eventAction, eventName, eventLabel, value, time));
            scheduleFlush();
        }
    }

    @Override
    public void recordFull(String catalog, String subCatalog, String sid, String eventAction,
            String eventName, String eventLabel, float value, Map<String, String> extras) {
        synchronized (pending) {
            pending.add(newRecord(catalog, subCatalog, sid, eventAction, eventName, eventLabel,
                    value, extras));
            scheduleFlush();
        }
    }

    @Override
    public void flush() {
        synchronized (pending) {
            if (pending.size() > 0) {
                // Writes on the caller's thread while holding the lock, so concurrent record calls
                // wait until write returns; a delayed message still queued later finds the list
                // empty and writes nothing.
                uploadBatch(pending);
                pending.clear();
            }
        }
    }

    /**
     * Factory methods are protected so a subclass can substitute its own payload types.
     */
    protected StatsEvent newEvent(String eventAction, String eventName) {
        return new StatsEvent(eventAction, eventName);
    }

    protected FloatStatsEvent newFloatEvent(String eventAction, String eventName, String eventLabel,
            float value) {
        return new FloatStatsEvent(eventAction, eventName, eventLabel, value);
    }

    protected TimedStatsEvent newTimedEvent(String eventAction, String eventName,
            String eventLabel, float value, long time) {
        return new TimedStatsEvent(eventAction, eventName, eventLabel, value, time);
    }

    protected StatsRecord newRecord(String catalog, String subCatalog, String sid,
            String eventAction, String eventName, String eventLabel, float value,
            Map<String, String> extras) {
        return new StatsRecord(catalog, subCatalog, sid, eventAction, eventName, eventLabel, value,
                extras);
    }

    // Flush immediately once the batch is full, otherwise after a delay.
    private void scheduleFlush() {
        // With 99 items waiting, only a delayed message is posted; the 100th item removes it and
        // posts an immediate flush instead.
        synchronized (pending) {
            final int size = pending.size();
            if (size >= MAX_BATCH_SIZE) {
                handler.removeMessages(MSG_FLUSH);
                handler.sendEmptyMessage(MSG_FLUSH);
            } else {
                // The hasMessages check keeps the 10-second window anchored to the first event of
                // a batch, so events at 0 s and 8 s are both written at about 10 s.
                if (size > 0 && !handler.hasMessages(MSG_FLUSH)) {
                    handler.sendEmptyMessageDelayed(MSG_FLUSH, FLUSH_DELAY_MS);
                }
            }
        }
    }

    private void uploadBatch(ArrayList<StatsPayload> batch) {
        // Each payload's toString is followed by a comma, so two items A and B become "A,B,",
        // trailing comma included.
        if (batch != null && batch.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (StatsPayload item : batch) {
                sb.append(item.toString()).append(',');
            }
            write(sb.toString());
        }
    }

    @Override
    public abstract void setLastUploadTime(long time);

    /**
     * Receives the joined batch text from either the handler thread or the caller of flush().
     */
    abstract void write(String stats);

    @Override
    abstract public String readAll();

    @Override
    abstract public boolean clearAll();

    @Override
    abstract public long getLastUploadTime();

}
