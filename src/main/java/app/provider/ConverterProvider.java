/*
 * Assembles a Moshi JSON converter by registering adapter factories in a fixed order:
 * ImmutableList, the standard adapters, ImmutableSet, then two primitive factories. Moshi consults
 * added factories in registration order, so an earlier factory wins for any type it claims. Each
 * get() builds a fresh Moshi.
 */
package app.provider;

import app.json.ClassAdapterFactory;
import app.json.PrimitiveAdapterFactory;
import app.json.StandardAdapters;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import com.squareup.moshi.Moshi;

import app.tvinput.tasks.DispatchingCallback;

import dagger.internal.Factory;

public final class ConverterProvider implements Factory {

    @Override
    public Object get() {
        final Moshi.Builder builder = new Moshi.Builder();

        builder.add(new ClassAdapterFactory(ImmutableList.class,
                new DispatchingCallback(15),
                new DispatchingCallback(16)));

        builder.add(StandardAdapters.INSTANCE);

        builder.add(new ClassAdapterFactory(ImmutableSet.class,
                new DispatchingCallback(17),
                new DispatchingCallback(18)));

        builder.add(new PrimitiveAdapterFactory(0));
        builder.add(new PrimitiveAdapterFactory(2));

        return builder.build();
    }

    /**
     * Holder idiom: INSTANCE is created when this nested class is first touched.
     */
    public static final class Holder {
        public static final ConverterProvider INSTANCE = new ConverterProvider();
    }

}
