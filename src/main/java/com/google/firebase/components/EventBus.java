/*
 * Delivers each published event to the handlers subscribed for its exact runtime type, each on the
 * executor registered with that handler. Subscriptions live in a map from type to a
 * handler-to-executor map, and the bus lock guards that outer map. publish reads the map under the
 * lock but runs the handlers outside it. Until enablePublishingAndFlushPending() runs, publish
 * only queues. That call takes the queue and republishes its events in order, and from then on
 * each publish dispatches at once.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Routes events by their exact type to handler/executor pairs, queueing every publish until
 * enablePublishingAndFlushPending() has run once.
 */
class EventBus implements Publisher, Subscriber {
    /**
     * Handlers are keys, so subscribing the same handler twice for one type keeps one entry, and
     * the later executor replaces the earlier one.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribersByType = new HashMap<>();
    private final Executor defaultExecutor;
    // Events published before enablePublishingAndFlushPending() are queued here; null once flushed.
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    EventBus(Executor defaultExecutor) {
        this.defaultExecutor = defaultExecutor;
    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Queued events keep publish order and are delivered later by enablePublishingAndFlushPending().
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // The loop runs outside the lock over a live ConcurrentHashMap entry set, which is weakly
        // consistent. A concurrent subscribe or unsubscribe does not throw here, but this dispatch
        // may or may not see it.
        for (Map.Entry<EventHandler<Object>, Executor> handlerEntry : getSubscribers(event)) {
            // The raw cast lets handle accept the event whatever its generic parameter; each
            // handler is queued on its own executor.
            handlerEntry.getValue().execute(() -> ((EventHandler) handlerEntry.getKey()).handle(event));
        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
        // Lookup uses the exact Class from getType(), so a handler subscribed to a supertype or
        // interface is not reached by a subtype event.
        ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.subscribersByType.get(event.getType());
        if (handlers == null) {
            return Collections.emptySet();
        }
        return handlers.entrySet();
    }

    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // The per-type map is created lazily on the first subscription for that type.
        if (!this.subscribersByType.containsKey(type)) {
            this.subscribersByType.put(type, new ConcurrentHashMap<>());
        }
        this.subscribersByType.get(type).put((EventHandler<Object>) handler, executor);
    }

    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, this.defaultExecutor, handler);
    }

    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (this.subscribersByType.containsKey(type)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> subscribers = this.subscribersByType.get(type);
            subscribers.remove(handler);
            // Removing the last handler drops the type's entry, so getSubscribers falls back to
            // the empty set.
            if (subscribers.isEmpty()) {
                this.subscribersByType.remove(type);
            }
        }
    }

    final void enablePublishingAndFlushPending() {
        // The queue is taken and nulled under the lock, then replayed outside it. Because
        // pendingEvents is already null, each replayed publish dispatches directly instead of
        // queueing again. A second call finds null and does nothing.
        Queue<Event<?>> pending = null;
        synchronized (this) {
            if (this.pendingEvents != null) {
                pending = this.pendingEvents;
                this.pendingEvents = null;
            }
        }
        if (pending != null) {
            for (Event<?> event : pending) {
                publish(event);
            }
        }
    }
}
