/*
 * Fixed-size stack pools of reusable objects. acquire pops a pooled object or asks the factory for
 * a new one, and release pushes one back while room remains. The factory's hooks run on each
 * hand-out and each return.
 */
package cn.norvavio.work.base.util;

import java.lang.reflect.Array;

public class ObjectPools {
    public static <T> SimplePool<T> create(PoolFactory<T> factory, int size) {
        return new SimplePool<T>(factory, size);
    }

    public static abstract class PoolFactory<T>  {
        public abstract T create();
        public void onAcquire(T t) {

        }

        public void onRelease(T t) {
        }
    }

    public static class SimplePool<T> {
        private T[] pool;
        private int top;
        private PoolFactory<T> factory;

        public SimplePool(PoolFactory<T> factory, int size) {
            this.factory = factory;
            // An Object array cast to T[] works because T erases to Object; top is -1 while the
            // pool is empty.
            pool = (T[]) Array.newInstance(Object.class, size);
            top = -1;
        }

        public T acquire() {
            T value = null;
            synchronized (this) {
                if (top >= 0) {
                    value = pool[top];
                    pool[top--] = null;
                }
            }

            // An empty pool, or a null slot from release(null), falls back to factory.create().
            if (value == null) {
                value = factory.create();
            }

            factory.onAcquire(value);
            return value;
        }

        public void release(T t) {
            factory.onRelease(t);
            synchronized (this) {
                // When all slots are full, the object is dropped after onRelease; a size of 0
                // pools nothing.
                if ((top + 1) < pool.length) {
                    pool[++top] = t;
                }
            }
        }
    }
}
