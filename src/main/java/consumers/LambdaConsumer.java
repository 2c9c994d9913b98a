package consumers;

import app.tvcontent.TableDefinition;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * A consumer holding two captured values; {@link #kind} selects what {@link #accept(Object)} does.
 */
public final class LambdaConsumer implements Consumer<Object> {

    public final int kind;
    public final Object first;
    public final Object second;

    public LambdaConsumer(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(Object o) throws Throwable {
        switch (kind) {
            // Counts the query's results, then hands them on.
            case 3: {
                AtomicLong counter = (AtomicLong) first;
                Consumer next = (Consumer) second;
                counter.incrementAndGet();
                next.accept(o);
                return;
            }
            // Logs how many rows of the table a query read.
            case 7:
            default: {
                Logger logger = (Logger) first;
                TableDefinition table = (TableDefinition) second;
                logger.trace("Read {} rows of {}", ((List) o).size(), table.name);
                return;
            }
        }
    }
}
