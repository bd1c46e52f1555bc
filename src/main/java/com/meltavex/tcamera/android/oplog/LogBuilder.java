/*
 * Builds operation log entries with chained calls and hands them to OpLogManager. One builder is
 * cached per key hash and shared by all threads. Each thread's half-built entry lives in a
 * ThreadLocal, so concurrent chains on one key do not mix. The first value goes to lParam, the
 * second to rParam and any later one to extra.
 */
package com.meltavex.tcamera.android.oplog;

import android.util.SparseArray;

public class LogBuilder {

    private final String key;
    /**
     * Keyed by k.hashCode() and guarded by synchronizing on the map itself.
     */
    private static final SparseArray<LogBuilder> cache = new SparseArray<LogBuilder>();
    private final ThreadLocal<LogEntry> pending = new ThreadLocal<LogEntry>();

    private LogBuilder(String k) {
        key = k;
    }

    static LogBuilder obtain(String k) {
        LogBuilder builder;
        synchronized (cache) {
            builder = cache.get(k.hashCode());
            if (builder == null) {
                builder = new LogBuilder(k);
                cache.put(k.hashCode(), builder);
                return builder;
            }
        }
        // A reused builder drops the calling thread's unfinished entry, so values from a chain
        // that was never committed do not carry into the new one; other threads' entries are
        // untouched.
        builder.clearCurrent();
        return builder;
    }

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

    public void commit() {
        // currentEntry creates an empty entry if nothing was added, so a bare commit still queues
        // a record holding only the key.
        OpLogManager.getInstance().addLog(currentEntry());
        clearCurrent();
    }

    public void submit() {
        commit();
    }

    public void send() {
        commit();
    }

    public void submitValue(String value) {
        add(value).commit();
    }

    /**
     * Fills lParam, then rParam, then extra, in the order the values are given; the named methods
     * below all place their value this way.
     */
    public LogBuilder add(String value) {
        LogEntry entry = currentEntry();
        // Example: add("a").add("b").add("c").add("d") gives lParam a, rParam b and extra d,
        // because every value past the second overwrites extra.
        if (entry.added == 0) {
            entry.lParam = value;
        } else if (entry.added == 1) {
            entry.rParam = value;
        } else {
            entry.extra = value;
        }
        entry.added++;
        return this;
    }

    public LogBuilder action(String value) {
        return add(value);
    }

    public LogBuilder setAction(String value) {
        return add(value);
    }

    public LogBuilder withAction(String value) {
        return add(value);
    }

    public LogBuilder setCategory(String value) {
        return add(value);
    }

    public LogBuilder setPage(String value) {
        return add(value);
    }

    public LogBuilder target(String value) {
        return add(value);
    }

    public LogBuilder setLabel(String value) {
        return add(value);
    }

    public LogBuilder addLabel(String value) {
        return add(value);
    }

    public LogBuilder setChannel(String value) {
        return add(value);
    }

    public LogBuilder value(String value) {
        return add(value);
    }

    public LogBuilder addValue(String value) {
        return add(value);
    }

    public LogBuilder setValue(Object value) {
        // String.valueOf turns null into the text "null", not an empty field.
        return add(String.valueOf(value));
    }

    public LogBuilder detail(String value) {
        return add(value);
    }

    public LogBuilder setDetail(String value) {
        return add(value);
    }

    public LogBuilder extra(String value) {
        return add(value);
    }

    public LogBuilder setLParam(String lParam) {
        // Sets the field directly without touching added, so setLParam("x").add("y") leaves lParam
        // as y, because add still sees a count of zero.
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
