/*
 * Fans one call out to many listeners. The constructor builds a dynamic proxy of interface T, and
 * each method called on proxy() runs in turn on every registered observer, in the order they were
 * added; adding one twice has no effect. add, remove and clear change the set under its lock, and
 * each call loops over a copy, so a listener may add or remove listeners while being called; those
 * changes apply from the next call.
 */
package com.brivero.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A set of listeners of one interface; proxy() is an instance of it that calls each of them.
 */
public class ObserverSet<T> {
    private final Set<T> mObservers = new LinkedHashSet<T>();
    private final T mProxy;

    @SuppressWarnings("unchecked")
    public ObserverSet(Class<T> type) {
        mProxy = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // equals, hashCode and toString are answered by the proxy itself, by identity, and
                // never reach the listeners.
                if (method.getDeclaringClass() == Object.class) {
                    String name = method.getName();
                    if (name.equals("equals")) {
                        return proxy == args[0];
                    }
                    if (name.equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                }
                List<T> observers;
                synchronized (mObservers) {
                    observers = new ArrayList<T>(mObservers);
                }
                for (T observer : observers) {
                    // Return values are dropped, and an exception from one listener leaves invoke,
                    // so the listeners after it miss that call.
                    method.invoke(observer, args);
                }
                return null;
            }
        });
    }

    public void add(T observer) {
        synchronized (mObservers) {
            mObservers.add(observer);
        }
    }

    public void remove(T observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    public void clear() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }

    public T proxy() {
        return mProxy;
    }
}
