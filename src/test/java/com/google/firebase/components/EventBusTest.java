/*
 * Exercises the event bus that ComponentRuntime gives out as both Publisher and Subscriber. Events
 * published before the first initializeEagerComponents call are queued and then delivered in
 * order; after that call, delivery is immediate. Handlers are matched on the exact event type, not
 * on its supertypes. recordingExecutor runs each command inline and logs it, so delivery stays
 * synchronous and the test can count dispatches.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class EventBusTest {
    private final List<Object> received = new ArrayList<>();
    private final List<Runnable> ranOnExecutor = new ArrayList<>();
    /**
     * Running the command inline lets assertions made right after publish see the delivered
     * payloads.
     */
    private final Executor recordingExecutor = command -> {
        ranOnExecutor.add(command);
        command.run();
    };
    private final EventHandler<String> stringHandler = event -> received.add(event.getPayload());

    /**
     * Runnable::run is the runtime's default executor and the registrar list is empty, so the bus
     * is the only service in use here.
     */
    private final ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList());
    private final Publisher publisher = runtime.get(Publisher.class);
    private final Subscriber subscriber = runtime.get(Subscriber.class);

    @Test
    public void runtimeHostsTheProjectBusAndQueuesUntilTheFirstFlush() {
        // One object serves as both interfaces.
        assertSame(publisher, subscriber);
        subscriber.subscribe(String.class, recordingExecutor, stringHandler);
        publisher.publish(new Event<>(String.class, "first"));
        publisher.publish(new Event<>(String.class, "second"));
        // Before the flush, queued events reach no handler.
        assertTrue(received.isEmpty());

        runtime.initializeEagerComponents(true);
        assertEquals(List.of("first", "second"), received);
        // Each of the two queued events went through the subscriber's own executor once.
        assertEquals(2, ranOnExecutor.size());

        publisher.publish(new Event<>(String.class, "third"));
        assertEquals(List.of("first", "second", "third"), received);
    }

    @Test
    public void deliversByExactTypeAndStopsAfterUnsubscribe() {
        runtime.initializeEagerComponents(true);
        List<Object> objects = new ArrayList<>();
        subscriber.subscribe(String.class, stringHandler);
        // A handler for Object receives neither String nor Integer events, which shows that
        // matching uses the exact type.
        subscriber.subscribe(Object.class, event -> objects.add(event.getPayload()));

        publisher.publish(new Event<>(String.class, "text"));
        // An Integer event has no subscriber for its type and reaches neither list.
        publisher.publish(new Event<>(Integer.class, 7));
        assertEquals(List.of("text"), received);
        assertTrue(objects.isEmpty());

        // Once unsubscribed, the handler no longer receives the events it was getting.
        subscriber.unsubscribe(String.class, stringHandler);
        publisher.publish(new Event<>(String.class, "gone"));
        assertEquals(List.of("text"), received);
    }

    @Test
    public void refusesNullArguments() {
        // Each null argument, whether event, type, executor or handler, must be rejected with a
        // NullPointerException.
        assertThrowsNpe(() -> publisher.publish(null));
        assertThrowsNpe(() -> subscriber.subscribe(null, stringHandler));
        assertThrowsNpe(() -> subscriber.subscribe(String.class, null, stringHandler));
        assertThrowsNpe(() -> subscriber.unsubscribe(String.class, null));
    }

    /**
     * Returns quietly on a NullPointerException, lets any other exception escape, and fails with
     * AssertionError if the call returns normally.
     */
    private static void assertThrowsNpe(Runnable call) {
        try {
            call.run();
        } catch (NullPointerException expected) {
            return;
        }
        throw new AssertionError("null was accepted");
    }
}
