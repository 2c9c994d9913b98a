package collect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * List helpers.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * Returns a new list of the elements for which the predicate is false, in their order.
     */
    public static <T> List<T> filterOut(List<T> list, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>(list.size());
        for (T element : list) {
            if (!predicate.test(element)) {
                result.add(element);
            }
        }
        return result;
    }
}
