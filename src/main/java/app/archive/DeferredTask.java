/*
 * Produces, on demand, an object selected by kind. Kind 0 opens a zip entry stream, kind 1 builds
 * an XMLTV parser task, kind 8 builds a charset reader, and any other kind sends a synchronous
 * local broadcast request and wraps the reply in a Maybe. The three Object fields hold
 * kind-specific inputs and are cast at call time. As both Callable and Rx Supplier, the work runs
 * only when a caller asks for it.
 */
package app.archive;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import by.rennelor.epg.xmltv.XmlTvListener;
import by.rennelor.epg.xmltv.XmlTvParser;
import by.rennelor.iptv4atv.tvinput.service.messages.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Maybe;

import org.slf4j.Logger;
import org.slf4j.helpers.LimitEntriesLogger;
import org.xmlpull.v1.XmlPullParserException;


import strings.FlatBufferEnums;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

public final class DeferredTask implements Callable< Object>, io.reactivex.rxjava3.functions.Supplier<Object> {

    /**
     * Any kind other than 0, 1 and 8 runs the broadcast branch.
     */
    public final int kind;
    /**
     * The meaning of primary, secondary and tertiary depends on kind; a mismatch shows up as a
     * ClassCastException in call.
     */
    public final Object primary;
    public final String name;
    public final Object secondary;
    public final Object tertiary;

    public DeferredTask(int kind, String name, Object primary, Object secondary, Object tertiary) {
        this.kind=kind;
        this.primary = primary;
        this.name = name;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * Kind 8: a reader of the stream (primary) in the charset named by name; ArchiveFunction reads a
     * stream's lines through it.
     */
    public DeferredTask(int kind, Object primary, String name) {
        this(kind, name, primary, null, null);
    }

    /**
     * The same as call, for Rx resource suppliers (Single.using).
     */
    @Override
    public Object get() throws Throwable {
        return call();
    }

    @Override
    public  Object call() throws IOException, XmlPullParserException {
        switch(kind) {
            case 0:
            {
                // Kind 0: primary is the logger, secondary the open ZipFile and tertiary the
                // entry; the stream returned is the caller's to close.
                final LimitEntriesLogger logger = (LimitEntriesLogger) primary;
                logger.trace("Opening zip entry: {}", name);
                return ((ZipFile) secondary).getInputStream((ZipArchiveEntry) tertiary);
            }
            case 1:
            {
                // Kind 1: primary is the input stream, name the source name, secondary the
                // listener factory and tertiary the logger.
                return new XmlTvParser.Task((InputStream) primary, name, (XmlTvListener.Factory) secondary,
                        (Logger) tertiary);
            }
            case 8:
                // Charset.forName throws for an unsupported or illegal name. The reader does not
                // own the stream beyond wrapping it, but closing the reader closes the stream too.
                return new BufferedReader(new InputStreamReader((InputStream) primary, Charset.forName(name)));
            default:
                // Broadcast kind: primary is the Context, name the action, secondary an optional
                // extras Bundle and tertiary the receiver that records the reply.
                final Context context = (Context) primary;
                final String action = name;
                final Messages.ResponseReceiver receiver = (Messages.ResponseReceiver) tertiary;
                Logger logger = Messages.logger;
                Intent requestIntent = new Intent(FlatBufferEnums.concat(action, ".request"));
                final Bundle payload = (Bundle) secondary;
                if (payload != null) {
                    requestIntent.putExtras(payload);
                }

                Messages.logger.debug("Sending request: {}", requestIntent);
                final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                // sendBroadcastSync dispatches to registered receivers before it returns, so the
                // receiver's state can be read on the next line.
                broadcastManager.sendBroadcastSync(requestIntent);

                final Maybe result;
                // There are three outcomes: a reply with extras gives a value, a reply without
                // extras gives an empty Maybe, and no reply gives NoResponseException when
                // subscribed.
                if (receiver.received) {
                    final Bundle response = receiver.extras;
                    result = response != null ? Maybe.just(response) : Maybe.empty();
                } else {
                    result = Maybe.error(new Messages.NoResponseException(action));
                }

                return result;
        }

    }
}
