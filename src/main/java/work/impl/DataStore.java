/*
 * Abstract base that supplies defaults for several interfaces at once. Key-value reads return the
 * caller's default, and the put methods throw UnsupportedOperationException. decode checks the
 * input buffer and hands the work to the abstract decodeBuffer. validateSubscribers guards
 * parallel subscription by requiring exactly getParallelism subscribers. Most behaviour is left to
 * abstract methods that subclasses implement.
 */
package work.impl;

import android.database.Cursor;
import android.graphics.Rect;
import android.view.View;

import app.tvinput.EpgPrefetchFunction;

import buffers.BufferSizes;

import bytes.ByteArrays;

import checks.ArgumentChecks;

import com.google.android.gms.tasks.Task;

import checks.Assertions;
import common.Callback;

import content.ByteArrayContent;
import content.ContentType;

import database.Database;

import decoding.BufferDecoder;
import decoding.DecodedOutput;
import decoding.InputBuffer;

import entry.Entry;

import handler.Listener;
import handler.ResultHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;

import model.Adapter;
import model.Config;
import model.DataRecord;
import model.Policy;
import model.Schema;
import model.Session;
import model.Statement;
import model.Transport;

import options.OptionSource;

import parallel.ConcurrentMapper;

import query.Query;

import source.DataSource;

import status.StatusSource;

import org.reactivestreams.Subscriber;

import io.reactivex.rxjava3.internal.subscriptions.EmptySubscription;

import text.MessageFormatter;

public abstract class DataStore implements OptionSource, BufferDecoder, StatusSource {

    public static final int DEFAULT_VALUE = 0;

    public DataStore() {
    }

    /**
     * Wraps the whole array and passes content.length as its size; a null content throws
     * NullPointerException at the first line.
     */
    public static ByteArrayContent create(ContentType contentType, byte[] content) {
        int length = content.length;
        long size = content.length;
        long offset = 0;
        long byteCount = length;
        byte[] defaultArray = ByteArrays.DEFAULT_ARRAY;
        // The whole array is used, so this range check always passes.
        if ((offset | byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return new ByteArrayContent(length, contentType, content);
    }

    /**
     * Reads ignore the key and return the caller's default. getInt and getStringSet do the same,
     * so a subclass must override them to return stored values.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return defValue;
    }

    /**
     * Returns null in this base; getStringValue and getDisplayName do the same.
     */
    public String getDefaultString() {
        return null;
    }

    public int getInt(String key, int defValue) {
        return defValue;
    }

    public String getStringValue() {
        return null;
    }

    public String getDisplayName() {
        return null;
    }

    public Set getStringSet(String key, Set defValues) {
        return defValues;
    }

    /**
     * A no-op here; the delay constructor below likewise ignores its argument.
     */
    public void setDelay(long delay) {
    }

    /**
     * Writes are unsupported by default and throw UnsupportedOperationException, so only a
     * subclass that overrides them can store anything.
     */
    public void putBoolean(String s, boolean b) {
        throw new UnsupportedOperationException("Not implemented on this data store");
    }

    public void putIntValue(int i, String s) {
        throw new UnsupportedOperationException("Not implemented on this data store");
    }

    public void putStringSet(String key, Set values) {
        throw new UnsupportedOperationException("Not implemented on this data store");
    }

    @Override
    public DecodedOutput decode(InputBuffer request) {
        DecodedOutput bitmap2 = null;
        ByteBuffer bytes = request.data;
        // The buffer must be a heap buffer read from its start, with position 0, a backing array
        // and array offset 0, so array indices line up with buffer indices.
        Assertions.checkArgument(bytes.position() == 0 && bytes.hasArray() && bytes.arrayOffset() == 0);
        // Decode-only requests skip decoding and get null back; all other requests go to the
        // subclass's decodeBuffer.
        if (!request.isDecodeOnly()) {
            bitmap2 = decodeBuffer(request, bytes);
        }
        return bitmap2;
    }

    /**
     * Returns true when the subscriber count equals getParallelism. On a mismatch, for example
     * parallelism 4 with 3 subscribers, each of the 3 first gets EmptySubscription, because
     * Reactive Streams requires onSubscribe before any other signal, then receives the same
     * IllegalArgumentException, and the method returns false.
     */
    public boolean validateSubscribers(Subscriber[] subscribers) {
        int parallelism = this.getParallelism();
        if (subscribers.length != parallelism) {
            IllegalArgumentException iae = new IllegalArgumentException(MessageFormatter.format("parallelism = ", parallelism, ", subscribers = ").append(subscribers.length).toString());
            Subscriber[] array = subscribers;
            int length = subscribers.length;
            for (int index = 0; index < length; index++) {
                Subscriber subscriber = array[index];
                subscriber.onSubscribe(EmptySubscription.INSTANCE);
                subscriber.onError(iae);
            }

            return false;
        }
        return true;
    }

    /**
     * Ignores the delay and stores no state.
     */
    public DataStore(long delayInMillis) {
    }

    public ConcurrentMapper mapConcurrent(EpgPrefetchFunction function) {
        int prefetch = BufferSizes.DEFAULT;
        // Both values go through ArgumentChecks before the mapper is built from this store, the
        // function and prefetch.
        ArgumentChecks.checkValue(Integer.MAX_VALUE, "maxConcurrency");
        ArgumentChecks.checkValue(prefetch, "prefetch");
        return new ConcurrentMapper(this, function, prefetch);
    }

    public abstract boolean areContentsTheSame( androidx.leanback.widget.GuidedAction oldItem, androidx.leanback.widget.GuidedAction newItem);

    public abstract boolean areItemsTheSame( androidx.leanback.widget.GuidedAction oldItem, androidx.leanback.widget.GuidedAction newItem);

    /**
     * These three flags report supported, not required and not exclusive unless a subclass
     * overrides them.
     */
    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public boolean isExclusive() {
        return false;
    }

    /**
     * Accepts the callback and drops it in this base.
     */
    public void setCallback(Callback callback) {
    }

    /**
     * Called by decode only after the buffer checks pass, and only for requests that are not
     * decode-only.
     */
    public abstract DecodedOutput decodeBuffer(InputBuffer inputBuffer, ByteBuffer buffer);

    public abstract CharSequence getDescription();

    public abstract void setName(String key, String value);

    public abstract void setTimestamp(long timestamp);

    public abstract int getVersion();

    public abstract Config getConfig();

    public abstract Schema getSchema(DataSource source);

    public abstract Object readRow(Cursor cursor);

    public abstract void setListener(Listener listener);

    public abstract Transport getTransport();

    public abstract DataRecord getRecord();

    public abstract void writeBytes(byte[] buffer, int offset, int length) throws IOException;

    public abstract void close();

    public abstract String getString(String key, String defValue);

    public abstract Adapter getAdapter();

    public abstract void flush();

    public abstract Object getPayload();

    public abstract Rect getBounds();

    public abstract View getViewAt(int index);

    public abstract boolean isEnabled();

    /**
     * validateSubscribers uses this as the exact number of subscribers it expects.
     */
    public abstract int getParallelism();

    public abstract Entry createEntry(Database database, Object value);

    public abstract Policy getPolicy();

    public abstract Session getSession(DataSource source, Schema schema);

    public abstract void reset();

    public abstract Statement openStatement(DataSource source);

    public abstract Task getTask();

    public abstract Object getResult(String key, ResultHandler handler);

    public abstract Cursor queryCursor(Database database, Query query);

    public abstract void subscribe(Subscriber[] subscribers);

    public abstract void executeTask( Runnable runnable, String name);

    public abstract boolean isReady();

    public abstract void setMessage(com.google.protobuf.h_2 message);

    public abstract void setKey(String key);

    public abstract void setRatio(double ratio);

    public abstract List fetchList(String name, List items) throws SSLPeerUnverifiedException;
}
