/*
 * Keeps handlers per event class, each paired with the Executor it runs on, and dispatches
 * published events to them. Until a() runs, published events wait in b; a() takes the queue under
 * the lock and replays it. Events published after that go straight to dispatch. Dispatch looks up
 * the handler map under the key from event.a() and submits one p runnable per handler to that
 * handler's executor.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.s;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class o implements com.google.firebase.b.c_2, com.google.firebase.b.d_2 {

    /**
     * The outer map is guarded by this object's lock. The inner maps are concurrent, so dispatch
     * can iterate them outside the lock while registrations add entries.
     */
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.b.b_2<Object>, Executor>> a = new HashMap<>();

    private final Executor c;

    /** Events queued until {@link #a()} is called; null once delivery has started. */
    private Queue<com.google.firebase.b.a_2<?>> b = new ArrayDeque<>();

    o(Executor executor) {
        this.c = executor;
    }

    /**
     * Returns the inner map's live entry view, not a copy; a(event) iterates it after the lock is
     * released.
     */
    private synchronized Set<Map.Entry<com.google.firebase.b.b_2<Object>, Executor>> b(com.google.firebase.b.a_2<?> event)
    {
        ConcurrentHashMap<com.google.firebase.b.b_2<Object>, Executor> handlers = a.get(event.a());
        if (handlers == null) {
            return Collections.emptySet();
        }
        return handlers.entrySet();
    }

    /**
     * A second call finds b null and does nothing.
     */
    final void a() {
        Queue<com.google.firebase.b.a_2<?>> localPending = null;
        synchronized (this) {
            // Nulling b under the lock means publishers from then on skip queueing; the replay
            // runs outside the lock.
            if (b != null) {
                localPending = b;
                b = null;
            }
        }

        if (localPending != null) {
            for (com.google.firebase.b.a_2<?> event : localPending) {
                // Since b is already null, each replayed event is dispatched instead of being
                // queued again.
                a(event);
            }
        }
    }

    public void a(final com.google.firebase.b.a_2<?> event) {
        s.a(event);
        synchronized (this) {
            if (b != null) {
                b.add(event);
                return;
            }
        }
        // An event whose key has no handlers is dropped.
        for (final Map.Entry<com.google.firebase.b.b_2<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(p.a(entry, event));
        }
    }

    @Override
    public <T> void a(Class<T> type, com.google.firebase.b.b_2<? super T> handler) {
        a(type, this.c, handler);
    }

    public synchronized <T> void a(Class<T> type, Executor executor, com.google.firebase.b.b_2<? super T> handler) {
        s.a(type);
        s.a(handler);
        s.a(executor);
        // The handler is the map key, so registering the same handler twice for one type only
        // replaces its executor.
        if (!a.containsKey(type)) {
            a.put(type, new ConcurrentHashMap<>());
        }
        @SuppressWarnings("unchecked")
        final com.google.firebase.b.b_2<Object> safeHandler = (com.google.firebase.b.b_2<Object>) handler;
        a.get(type).put(safeHandler, executor);
    }
}
