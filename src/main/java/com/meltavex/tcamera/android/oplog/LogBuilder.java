package com.meltavex.tcamera.android.oplog;

import android.util.SparseArray;

/**
 * One builder per key, cached for the process. The entry under construction is held per thread, so
 * concurrent callers do not share fields.
 */
public class LogBuilder {

    private final String key;
    private static final SparseArray<LogBuilder> cache = new SparseArray<LogBuilder>();
    private final ThreadLocal<LogEntry> pending = new ThreadLocal<LogEntry>();

    private LogBuilder(String k) {
        key = k;
    }

    /**
     * The cache is keyed by hashCode, so two keys with equal hashes share one builder and log
     * under the first key seen.
     */
    static LogBuilder obtain(String k) {
        LogBuilder builder = cache.get(k.hashCode());
        if (builder == null) {
            builder = new LogBuilder(k);
            cache.put(k.hashCode(), builder);
        } else {
            builder.clearCurrent();
        }
        return builder;
    }

    /**
     * The entry is created lazily, so its time stamp is taken at the first setter or commit, not
     * at obtain.
     */
    private LogEntry currentEntry() {
        LogEntry entry = pending.get();
        if (entry == null) {
            entry = new LogEntry(key);
            pending.set(entry);
        }
        return entry;
    }

    private void clearCurrent() {
        pending.set(null);
    }

    /**
     * Hands the entry to the manager and clears it, so the next setter on this thread starts a
     * fresh entry.
     */
    public void commit() {
        OpLogManager.getInstance().addLog(currentEntry());
        clearCurrent();
    }

    public LogBuilder setLParam(String lParam) {
        currentEntry().lParam = lParam;
        return this;
    }

    public LogBuilder setRParam(String rParam) {
        currentEntry().rParam = rParam;
        return this;
    }

    public LogBuilder setExtra(String extra) {
        currentEntry().extra = extra;
        return this;
    }

}
