package functions;

import com.google.common.base.Optional;

import io.reactivex.rxjava3.functions.Predicate;

import java.io.File;

/**
 * Kind 12 is true while no playlist update work is known (an absent Optional), so a skipWhile
 * drops the leading absent states. Other kinds are true for a file that exists.
 */
public final class RxFunctions implements Predicate {

    public final int kind;

    public RxFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        switch (kind) {
            case 12:
                return !((Optional) value).isPresent();
            default:
                return ((File) value).exists();
        }
    }
}
