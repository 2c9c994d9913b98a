/*
 * Maps each config state emission to the current value of one key: kind 0 returns getString(key),
 * any other kind getBoolean(key).
 */
package app.sharedconfig;

import io.reactivex.rxjava3.functions.Function;

public final class ConfigFunction implements Function {

    public final int kind;
    public final SharedConfig shared;
    public final String key;

    public ConfigFunction(SharedConfig shared, String key, int kind) {
        this.kind = kind;
        this.shared = shared;
        this.key = key;
    }

    @Override
    public Object apply(Object any) {
        switch (kind) {
            case 0: {
                // The state is only cast, so a non-State item throws ClassCastException; its value
                // is otherwise unused.
                SharedConfig2.State state = (SharedConfig2.State) any;
                return shared.getString(key);
            }
            default: {
                SharedConfig2.State state = (SharedConfig2.State) any;
                return shared.getBoolean(key);
            }
        }
    }
}
