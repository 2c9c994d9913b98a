package app.tvinput;

import dagger.internal.Factory;

public final class GuideStoreFactory implements Factory {

    @Override
    public final Object get() {
        // Every call returns a new GuideStore; only the factory itself is shared.
        return new GuideStore();
    }

    /**
     * The JVM creates INSTANCE on first access to this holder class.
     */
    public static final class Holder {

        public static final GuideStoreFactory INSTANCE = new GuideStoreFactory();
    }
}
