/*
 * Two forward-only cursors. ListCursor keeps an index into a fixed list, and advance moves it by
 * one while refusing to pass the end. IterableCursor reads one element ahead from an Iterable, so
 * peek can show the next element without consuming it.
 */
package app.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import com.google.common.collect.ImmutableList;

public abstract class ElementCursor<T> {

    public static final class ListCursor<T> extends ElementCursor<T> {
        public final List<T> list;
        public final int size;
        public int position;

        public ListCursor(ImmutableList immutableList) {
            list = immutableList;
            size = immutableList.size();
            position = 0;
        }

        public final boolean isAtEnd() {
            return position >= size;
        }

        public final void advance() {
            // With size 3, three advances reach position 3 and a fourth throws.
            if (isAtEnd()) {
                throw new IndexOutOfBoundsException("pos: " + position + ", size: " + size);
            }
            this.position++;
        }
    }

    // Keeps the next element buffered; a null iterator marks the end.
    public static final class IterableCursor<T> extends ElementCursor<T> {
        public Iterator<T> iterator;
        public T current;


        public IterableCursor(Iterable<T> iterable) {
            super();
            Iterator<T> it = iterable.iterator();
            this.iterator = it;
            if (it.hasNext()) {
                this.current = this.iterator.next();
            } else {
                // An empty iterable leaves the cursor at its end from the start.
                this.iterator = null;
            }
        }

        public final T next() {
            Iterator<T> it = this.iterator;
            if (it == null) {
                throw new NoSuchElementException("All elements consumed already");
            }
            T t = this.current;
            if (it.hasNext()) {
                this.current = this.iterator.next();
            } else {
                // Because current is not what marks the end, null elements are returned like any
                // other value.
                this.iterator = null;
            }
            return t;
        }

        public final T peek() {
            if (this.iterator != null) {
                return this.current;
            }
            throw new NoSuchElementException("This is The End");
        }

        public final boolean isEnd() {
            return this.iterator == null;
        }
    }
}
