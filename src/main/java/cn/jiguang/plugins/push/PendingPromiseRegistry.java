/*
 * Converts a Bundle and whatever it nests (bundles, string-keyed maps, lists, arrays, strings,
 * booleans, numbers) into React Native maps and arrays. fromBundle starts the walk, encode turns
 * each value into a Writable container or a plain value, and put or push stores the result by its
 * runtime type. Keys starting with "intent_" are dropped at every level, and values of any other
 * type, or nested too deep, become null.
 */
package cn.jiguang.plugins.push;

import com.facebook.react.bridge.Promise;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

final class PendingPromiseRegistry {
    interface Dispatcher {
        void dispatch(Runnable task);
    }

    /**
     * Holds handles by identity, so membership means "still waiting to be settled".
     */
    private final Set<Pending> pending = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Dispatcher dispatcher;
    private boolean active = true;

    PendingPromiseRegistry(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Returns null when the registry is inactive, so callers must check; the rejection is then
     * already queued on the dispatcher.
     */
    synchronized Pending start(Promise promise) {
        if (!active) {
            dispatcher.dispatch(() ->
                    promise.reject("BRIDGE_INVALIDATED", "React Native bridge is invalidated"));
            return null;
        }
        Pending operation = new Pending(promise);
        pending.add(operation);
        return operation;
    }

    synchronized boolean isActive() {
        return active;
    }

    synchronized void invalidate() {
        active = false;
        for (Pending operation : pending) {
            operation.promise = null;
        }
        pending.clear();
    }

    final class Pending {
        private Promise promise;

        private Pending(Promise promise) {
            this.promise = promise;
        }

        void resolve(Object value) {
            finish(value, null, null);
        }

        void reject(String code, String message) {
            finish(null, code, message);
        }

        private void finish(Object value, String code, String message) {
            dispatcher.dispatch(() -> {
                synchronized (PendingPromiseRegistry.this) {
                    // Removing the handle from the set is the once-only guard: a second resolve or
                    // reject finds it gone, and handles dropped by invalidate are never settled.
                    if (!active || !pending.remove(this) || promise == null) return;
                    Promise promiseToSettle = promise;
                    promise = null;
                    if (code == null) promiseToSettle.resolve(value);
                    else promiseToSettle.reject(code, message);
                }
            });
        }
    }
}
