/*
 * Computes a value at most once from a Producer and caches it. Reads after initialization skip the
 * lock because the field is volatile. The first caller to find no value runs the producer while
 * holding the lock.
 */
package util.lazy;

import java.io.Serializable;

import functions.Producer;

final class SynchronizedLazyImpl implements Lazy, Serializable
{
    private Producer initializer;
    private volatile Object _value;
    private final Object lock;

    public SynchronizedLazyImpl(Producer initializer, Object lock) {
        this.initializer = initializer;
        this._value = UninitializedValue.INSTANCE;
        // A null lock makes the instance synchronize on itself.
        this.lock = lock != null ? lock : this;
    }

    public SynchronizedLazyImpl(Producer initializer) {
        this(initializer, null);
    }

    @Override
    public boolean isInitialized() {
        return _value != UninitializedValue.INSTANCE;
    }

    @Override
    public Object getValue() {
        Object _v1 = this._value;
        if (_v1 != UninitializedValue.INSTANCE) {
            return _v1;
        }
        // Double-checked initialization under the lock
        synchronized (lock) {
            Object _v2 = this._value;
            if (_v2 == UninitializedValue.INSTANCE) {
                _v2 = initializer.invoke();
                this._value = _v2;
                // Dropping the producer after use lets whatever it references be collected.
                initializer = null;
            }
            return _v2;
        }
    }

    @Override
    public String toString() {
        // Calls getValue only once a value exists, so printing never runs the producer.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
