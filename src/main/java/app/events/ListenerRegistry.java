/*
 * Keeps listeners per event name and delivers events to them. addListener and removeListener edit
 * a map from name to ListenerList while holding the map's lock. dispatchEvent looks up the list
 * under that lock, then calls each listener from a copy with no registry lock held.
 * dispatchOnMainThread and dispatchEmptyEvent go through runOnMainThread, which runs the dispatch
 * on the main thread and blocks the calling thread until it has finished.
 */
package app.events;

import android.os.Looper;

import com.crashlytics.android.core.CrashlyticsCore;

import app.util.Event;
import app.util.HandlerHub;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ListenerRegistry {

    /**
     * Maps each event name to its listeners and is guarded by synchronizing on this map. A name
     * keeps an entry only while it has at least one listener, because removeListener drops lists
     * that become empty.
     */
    private final HashMap<String, ListenerList> listeners = new HashMap<>();

    ListenerRegistry() {
    }

    void removeListener(EventListener listener) {
        synchronized (listeners) {
            Iterator<Map.Entry<String, ListenerList>> iter = listeners.entrySet().iterator();
            while (iter.hasNext()) {
                ListenerList value = iter.next().getValue();
                value.remove(listener);
                // The emptied list is removed through the iterator, so the map keeps no dead names
                // and the iteration stays valid.
                if (value.isEmpty()) {
                    iter.remove();
                }
            }
        }
    }

    // Runs the runnable on the main thread and blocks the caller until it has finished.
    private void runOnMainThread(final Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
            return;
        }
        // The caller holds lock from before post until wait releases it, and the posted runnable
        // must take lock to notify. So notify cannot run before the caller is waiting.
        final Object lock = new Object();
        synchronized (lock) {
            try {
                HandlerHub.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            } catch (Exception e) {
                // Restores the interrupt flag that wait cleared, so the caller can still see it.
                // The posted dispatch still runs later, but the caller no longer waits for it.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                e.printStackTrace();
                try {
                    CrashlyticsCore.getInstance().logException(e);
                } catch (Throwable t) {
                    // ignored
                }
            }
        }
    }

    /**
     * Dispatches name with a null event, so listeners on such names must accept null.
     */
    void dispatchEmptyEvent(String name) {
        dispatchOnMainThread(name, null);
    }

    void addListener(String name, EventListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            ListenerList list = listeners.get(name);
            if (list == null) {
                list = new ListenerList();
                listeners.put(name, list);
            }
            list.add(listener);
        }
    }

    void dispatchEvent(String name, Event event) {
        Logger.debug(name + " " + event);
        ListenerList list;
        synchronized (listeners) {
            list = listeners.get(name);
        }
        if (list != null) {
            list.dispatch(name, event);
        }
    }

    void dispatchOnMainThread(final String eventName, final Event event) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(eventName, event);
            }
        });
    }

    private class ListenerList {
        private final List<EventListener> listeners;

        private ListenerList() {
            listeners = new ArrayList<>();
        }

        void add(EventListener listener) {
            synchronized (listeners) {
                // A listener already in the list (by equals) is not added again, so it gets each
                // event once.
                if (listener != null) {
                    if (!listeners.contains(listener)) {
                        listeners.add(listener);
                    }
                }
            }
        }

        void dispatch(String eventName, Event event) {
            EventListener[] snapshot;
            synchronized (listeners) {
                // Listeners added or removed while this loop runs take effect from the next
                // dispatch, not this one.
                snapshot = new EventListener[listeners.size()];
                listeners.toArray(snapshot);
            }
            for (EventListener l : snapshot) {
                l.onEvent(eventName, event);
            }
        }

        boolean isEmpty() {
            synchronized (listeners) {
                return listeners.isEmpty();
            }
        }

        boolean remove(EventListener listener) {
            synchronized (listeners) {
                return listeners.remove(listener);
            }
        }
    }
}
