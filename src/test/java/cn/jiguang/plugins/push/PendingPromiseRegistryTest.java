/*
 * Checks PendingPromiseRegistry against a dispatcher that only collects Runnables in a list, so
 * each test decides when queued work runs by calling runQueue. Tests start promises, settle or
 * invalidate them, and verify the mocked Promise calls only after draining the queue.
 */
package cn.jiguang.plugins.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.verifyNoMoreInteractions;

import com.facebook.react.bridge.Promise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PendingPromiseRegistryTest {
    private final List<Runnable> queue = new ArrayList<>();
    /**
     * The method reference hands every dispatched Runnable to queue instead of running it, which
     * is why no promise call appears until runQueue.
     */
    private final PendingPromiseRegistry registry = new PendingPromiseRegistry(queue::add);

    @Test
    public void settlesEachPromiseOnceThroughTheDispatcher() {
        Promise resolved = mock(Promise.class);
        Promise rejected = mock(Promise.class);
        PendingPromiseRegistry.Pending first = registry.start(resolved);
        PendingPromiseRegistry.Pending second = registry.start(rejected);

        first.resolve("done");
        second.reject("E_FAILED", "failed");
        // Nothing may reach a promise before the queue runs, so resolve and reject have to go
        // through the dispatcher.
        verifyNoInteractions(resolved, rejected);
        runQueue();
        // Settling each Pending a second time with the opposite outcome must leave the first
        // result as its only call, as verifyNoMoreInteractions checks.
        first.reject("E_LATE", "late");
        second.resolve("late");
        runQueue();

        verify(resolved).resolve("done");
        verify(rejected).reject("E_FAILED", "failed");
        verifyNoMoreInteractions(resolved, rejected);
    }

    @Test
    public void invalidateDropsPendingAndRejectsLaterStarts() {
        Promise dropped = mock(Promise.class);
        Promise late = mock(Promise.class);
        PendingPromiseRegistry.Pending pending = registry.start(dropped);

        registry.invalidate();
        pending.resolve("ignored");

        assertFalse(registry.isActive());
        // After invalidate, start returns null for a new promise yet still queues its rejection,
        // which shows up only after the queue is drained.
        assertNull(registry.start(late));
        verifyNoInteractions(late);
        runQueue();
        verifyNoInteractions(dropped);
        verify(late).reject("BRIDGE_INVALIDATED", "React Native bridge is invalidated");
        verifyNoMoreInteractions(late);
    }

    /**
     * Clearing after running keeps a second drain from rerunning earlier Runnables and duplicating
     * promise calls.
     */
    private void runQueue() {
        queue.forEach(Runnable::run);
        queue.clear();
    }
}
