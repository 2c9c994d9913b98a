package callables;

import com.pushtorefresh.storio3.Optional;
import com.pushtorefresh.storio3.operations.PreparedOperation;

import java.util.concurrent.Callable;

/**
 * Runs a prepared content-resolver operation when called; {@link #kind} selects how its result is
 * handed back.
 */
public final class OperationCallable implements Callable<Object> {

    public final PreparedOperation operation;
    public final int kind;

    public OperationCallable(PreparedOperation operation, int kind) {
        this.operation = operation;
        this.kind = kind;
    }

    @Override
    public Object call() {
        switch (kind) {
            // A single object, wrapped so that a missing row is not a null emission.
            case 1:
                return Optional.ofNullable(operation.executeAsBlocking());
            default:
                return operation.executeAsBlocking();
        }
    }
}
