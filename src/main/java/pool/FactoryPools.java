package pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;

/**
 * Instances of {@link Pool}s, and an interface for resetting and creating pooled
 * objects. These methods can be used to avoid allocations by reusing objects.
 */
public final class FactoryPools {
    /**
     * This one instance is shared and cast to any Resetter<T>. That works only because reset never
     * touches its argument.
     */
    public static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    /**
     * Allows resetting objects before adding them to a pool.
     *
     * @param <T> The type of the object being reset.
     */
    public interface Resetter<T> {
        /**
         * Resets the given object before returning it to the pool.
         */
        void reset(T object);
    }

    /**
     * Allows creating an object.
     *
     * @param <T> The type of object that will be created.
     */
    public interface Factory<T> {
        /**
         * Returns a new instance of the object.
         */
        T create();
    }

    /**
     * Implemented by objects that support pooling.
     */
    public interface Poolable {
        /**
         * Returns the specific {@link Releasable.ReleaseState} for the object.
         */
        Releasable.ReleaseState getState();
    }

    /**
     * Returns a synchronized, size limited pool that creates missing objects with the given factory.
     *
     * @param size    maximum size of the created pool
     * @param factory creates a new object when the pool is empty
     */
    public static <T extends Poolable> PooledFactory<T> create(int size, final Factory<T> factory) {
        // size caps how many idle objects the pool holds. Acquire falls back to the factory when
        // the pool is empty.
        SynchronizedPool<T> pool = new SynchronizedPool<>(size);
        @SuppressWarnings("unchecked")
        Resetter<T> resetter = (Resetter<T>) (Resetter<?>) NO_OP_RESETTER;

        return new PooledFactory<>(pool, factory, resetter);
    }

    public static final class PooledFactory<T> implements Pool<T> {
        public final Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public PooledFactory(SynchronizedPool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public boolean release(T instance) {
            // The flag is set before the object goes back to the pool. Otherwise a concurrent
            // acquire could clear it first and then have it overwritten to true. The object is
            // marked released even when the pool is full and release returns false.
            if (instance instanceof Poolable) {
                final Releasable.ReleaseState state = ((Poolable) instance).getState();
                state.released = true;
            }
            resetter.reset(instance);
            return pool.release(instance);
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                // The check skips building the log string unless verbose logging is on.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Both newly created and reused objects start out not released.
            if (result instanceof Poolable) {
                final Releasable.ReleaseState state = ((Poolable) result).getState();
                state.released = false;
            }

            return result;
        }
    }
}
