/*
 * Computes a value once through r.a(component, container), whose a() calls component.a(container),
 * then caches it. The sentinel a lets a null result be cached too, and c is cleared after use.
 */
package com.google.firebase.components;

final class q<T> implements com.google.firebase.c.a_2<T> {
    private static final Object a = new Object();

    private volatile com.google.firebase.c.a_2<T> c;
    private volatile Object b = a;

    q(c_2<T> component, b_2 container) {
        this.c = r.a(component, container);
    }

    @Override
    public final T a() {
        T result = (T) b;
        if (result == a) {
            synchronized (this) {
                result = (T) b;
                if (result == a) {
                    result = (T) c.a();
                    b = result;
                    c = null;
                }
            }
        }
        return result;
    }
}
