// Stand-in for Forge's event bus implementation: listeners by event type and priority, posted in order.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** One listener; type is null for an addListener lambda whose parameter type is not known yet. */
    private static final class Listener {
        final EventPriority priority;
        final long order;
        final Consumer<Event> consumer;
        Class<?> type;

        Listener(EventPriority priority, long order, Class<?> type, Consumer<Event> consumer) {
            this.priority = priority;
            this.order = order;
            this.type = type;
            this.consumer = consumer;
        }
    }

    private final List<Listener> listeners = new ArrayList<>();
    private long counter;

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Method m : cls.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
            }
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            add(sub.priority(), params[0], event -> invoke(m, receiver, event));
            found++;
        }
        if (found == 0) {
            throw new IllegalArgumentException("No @SubscribeEvent methods on " + cls.getName()
                    + (statics ? " (static)" : " (instance)"));
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forge works out the listener's event type when it is added. This stub learns it only later,
     * from a refused cast.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        // A lambda or method reference carries no generic type at run time. Its parameter type is
        // learnt on the first event its cast refuses (see deliver); until then it is offered every
        // event, and the cast in the lambda rejects the wrong ones before any of its code runs.
        add(EventPriority.NORMAL, null, (Consumer<Event>) listener);
    }

    private synchronized void add(EventPriority priority, Class<?> type, Consumer<Event> consumer) {
        listeners.add(new Listener(priority, counter++, type, consumer));
        listeners.sort(Comparator.comparing((Listener l) -> l.priority).thenComparingLong(l -> l.order));
    }

    /** Launcher: drops every listener (a new game start in the same process). */
    public synchronized void clear() {
        listeners.clear();
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener l : snapshot) {
            // This stub stops at the first cancel. Forge still calls the later listeners that ask
            // to receive cancelled events.
            if (event.isCanceled()) {
                break;
            }
            if (l.type != null) {
                if (l.type.isInstance(event)) {
                    l.consumer.accept(event);
                }
            } else {
                deliver(l, event);
            }
        }
        return event.isCanceled();
    }

    /** Offers an event to a listener of unknown type; a refused cast teaches the bus its type. */
    private void deliver(Listener l, Event event) {
        try {
            l.consumer.accept(event);
        } catch (ClassCastException e) {
            Class<?> learnt = castTarget(e, event);
            if (learnt == null) {
                throw e;
            }
            l.type = learnt;
        }
    }

    /**
     * The type a refused cast wanted, when the exception comes from the lambda's own parameter cast
     * (its first visible frame is this bus, the lambda's frame being hidden) and names an Event
     * type that the posted event is not. Anything else is the listener's own failure.
     */
    private static Class<?> castTarget(ClassCastException e, Event event) {
        StackTraceElement[] st = e.getStackTrace();
        int i = 0;
        while (i < st.length && st[i].getClassName().contains("$$Lambda")) {
            i++;
        }
        if (i >= st.length || !st[i].getClassName().equals(EventBus.class.getName())
                || !st[i].getMethodName().equals("deliver")) {
            return null;
        }
        String msg = e.getMessage();
        String marker = "cannot be cast to class ";
        int at = msg == null ? -1 : msg.indexOf(marker);
        if (at < 0) {
            return null;
        }
        String rest = msg.substring(at + marker.length());
        int end = rest.indexOf(' ');
        String name = end < 0 ? rest : rest.substring(0, end);
        try {
            Class<?> c = Class.forName(name, false, event.getClass().getClassLoader());
            return Event.class.isAssignableFrom(c) && !c.isInstance(event) ? c : null;
        } catch (ClassNotFoundException ex) {
            return null;
        }
    }
}
