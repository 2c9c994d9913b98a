package app.lambdas;

import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.functions.Function;

/**
 * Maps stored config values, picked by kind. Kind 21 reads a ';'-separated SKU list such as
 * "a;b" as [a, b]; an empty value gives an empty list.
 */
public final class IndexedFunction implements Function {

    public final int kind;

    public IndexedFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            default: {
                String skus = (String) value;
                return skus == null || skus.isEmpty()
                        ? ImmutableList.of()
                        : ImmutableList.copyOf(skus.split(";", -1));
            }
        }
    }
}
