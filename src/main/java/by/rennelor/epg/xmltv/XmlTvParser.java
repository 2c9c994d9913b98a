/*
 * Reads an XMLTV document lazily with a pull parser and turns it into a Flowable of entries. parse
 * makes a Task the generator state: each request calls Task.next, which moves the parser to the
 * next channel or programme start tag, reads that whole element through the read helpers and emits
 * one entry, and close releases the stream. All helpers share the one parser position, so each
 * must leave the parser on the end tag of the element it started on, or the next read begins in
 * the wrong place. Elements lacking required data are counted in skipped and dropped instead of
 * failing the flow.
 */
package by.rennelor.epg.xmltv;

import android.net.Uri;
import android.util.Xml;

import app.xmltv.AutoValueLocalizedValue;
import app.xmltv.AutoValueXmlTvChannel;
import app.xmltv.AutoValueXmlTvEntry;
import app.xmltv.AutoValueXmlTvProgram;
import app.xmltv.LocalizedValue;
import app.xmltv.ProgramRating;
import app.xmltv.XmlTvChannel;
import app.xmltv.XmlTvEntry;
import app.xmltv.XmltvDateParser;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import epgsource.InputStreamSource;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Flowable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Streaming parser of XMLTV guides: emits one {@link XmlTvEntry} for every channel and every
 * programme, in the order of the guide.
 */
public final class XmlTvParser {

    public static final Logger LOG = LoggerFactory.getLogger("XmlTvParser");

    private XmlTvParser() {
    }

    /**
     * The stream is read as the entries are requested and closed when the flow ends.
     */
    public static Flowable<XmlTvEntry> parse(InputStream input) {
        // Flowable.generate builds a new Task for each subscription and calls Task::close when the
        // flow completes, fails or is cancelled. A generator may emit at most one item per call,
        // which is why Task.next returns after a single onNext. Name and factory are null here, so
        // no listener is told and the skip warning shows a null name.
        return Flowable.generate(
                () -> new Task(input, null, null, LOG),
                (Task task, Emitter<XmlTvEntry> emitter) -> task.next(emitter),
                Task::close);
    }

    /**
     * Only the source's stream field is used; the source object itself is not kept.
     */
    public static Flowable<XmlTvEntry> parse(InputStreamSource source) {
        return parse(source.stream);
    }

    /**
     * State of one parse: the pull parser over the stream and the listener told of each entry.
     */
    public static final class Task implements Closeable {

        public final InputStream input;
        public final String name;
        /**
         * Null when no factory is given; next then emits entries without telling anyone.
         */
        public final XmlTvListener listener;
        public final Logger logger;
        public final XmlPullParser parser;
        public final XmltvDateParser dateParser = new XmltvDateParser();

        /**
         * Entries skipped because of a bad date or a missing channel id.
         */
        public int skipped = 0;

        /**
         * The constructor runs inside generate's state supplier, so a parser setup failure reaches
         * the subscriber as an error at subscribe time.
         */
        public Task(InputStream input, String name, XmlTvListener.Factory factory, Logger logger)
                throws XmlPullParserException {
            this.input = input;
            this.name = name;
            this.listener = factory != null ? factory.create(name) : null;
            this.logger = logger;
            this.parser = Xml.newPullParser();
            // With namespaces off, getName returns tags as written, prefix included, and every
            // attribute lookup below passes a null namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // The encoding comes from the XML declaration, UTF-8 without one.
            parser.setInput(input, null);
        }

        /**
         * Emits the next channel or programme, or completes at the end of the guide.
         */
        public void next(Emitter<XmlTvEntry> emitter) throws IOException, XmlPullParserException {
            // One call may pass over many events and even several rejected elements, but it ends
            // only after emitting one entry or completing, so a request is never left unanswered.
            for (;;) {
                int event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    // The skip count is reported once, at the end of the document, not per
                    // element.
                    if (skipped > 0) {
                        logger.warn("{} entries skipped in {}", skipped, name);
                    }
                    emitter.onComplete();
                    return;
                }
                // Text, end tags, the root tv start tag and any other unknown start tag are passed
                // over; children of an unknown tag are still scanned at this level, so a channel
                // nested inside it is read too.
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("channel".equals(tag)) {
                    XmlTvChannel channel = readChannel();
                    if (channel == null) {
                        continue;
                    }
                    if (listener != null) {
                        listener.onChannel(channel);
                    }
                    // Each entry carries exactly one of channel or programme; the other is null.
                    emitter.onNext(new AutoValueXmlTvEntry(channel, null));
                    return;
                }
                if ("programme".equals(tag)) {
                    XmlTvProgram program = readProgram();
                    if (program == null) {
                        continue;
                    }
                    if (listener != null) {
                        listener.onProgram(program);
                    }
                    emitter.onNext(new AutoValueXmlTvEntry(null, program));
                    return;
                }
            }
        }

        private XmlTvChannel readChannel() throws IOException, XmlPullParserException {
            // Attributes belong to the current start tag and are gone once nextChildTag moves the
            // parser, so they must be read first.
            String id = parser.getAttributeValue(null, "id");
            ImmutableList.Builder<LocalizedValue> displayNames = ImmutableList.builder();
            Uri icon = null;
            // For <tv><channel id="a">, depth is 2 here and the display-name children sit at depth
            // 3.
            int depth = parser.getDepth();
            while (nextChildTag(depth)) {
                String tag = parser.getName();
                if ("display-name".equals(tag)) {
                    LocalizedValue value = readLocalized();
                    if (value != null) {
                        displayNames.add(value);
                    }
                } else if ("icon".equals(tag)) {
                    // If several icon children appear, the last one with a src wins; one without a
                    // src resets it to null.
                    icon = readIcon();
                }
            }
            // The id is checked only after the loop so that a rejected channel is still consumed
            // to its end tag and the next call resumes after it.
            if (Strings.isNullOrEmpty(id)) {
                skipped++;
                return null;
            }
            return new AutoValueXmlTvChannel(id, displayNames.build(), icon);
        }

        private XmlTvProgram readProgram() throws IOException, XmlPullParserException {
            // As in readChannel, the attributes are read before the child loop moves the parser
            // off the start tag.
            String channelId = parser.getAttributeValue(null, "channel");
            String start = parser.getAttributeValue(null, "start");
            String stop = parser.getAttributeValue(null, "stop");
            ImmutableList.Builder<LocalizedValue> titles = ImmutableList.builder();
            ImmutableList.Builder<LocalizedValue> subTitles = ImmutableList.builder();
            ImmutableList.Builder<LocalizedValue> descriptions = ImmutableList.builder();
            ImmutableList.Builder<LocalizedValue> categories = ImmutableList.builder();
            ImmutableList.Builder<ProgramRating> ratings = ImmutableList.builder();
            Uri icon = null;
            int depth = parser.getDepth();
            while (nextChildTag(depth)) {
                String tag = parser.getName();
                if ("title".equals(tag)) {
                    addLocalized(titles);
                } else if ("sub-title".equals(tag)) {
                    addLocalized(subTitles);
                } else if ("desc".equals(tag)) {
                    addLocalized(descriptions);
                } else if ("category".equals(tag)) {
                    addLocalized(categories);
                } else if ("icon".equals(tag)) {
                    icon = readIcon();
                } else if ("rating".equals(tag)) {
                    ProgramRating rating = readRating();
                    if (rating != null) {
                        ratings.add(rating);
                    }
                }
            }
            // Channel id and start are required; a missing stop is allowed and handled below.
            if (Strings.isNullOrEmpty(channelId) || Strings.isNullOrEmpty(start)) {
                skipped++;
                return null;
            }
            long startMs;
            long endMs;
            try {
                startMs = dateParser.parseDate(start);
                // Without a stop time the programme ends where it starts; the next one gives its
                // end later.
                endMs = Strings.isNullOrEmpty(stop) ? startMs : dateParser.parseDate(stop);
            } catch (ParseException e) {
                // A parse error drops only this programme; the element is already consumed, so
                // parsing continues with the next one.
                logger.warn("Bad programme time in {}: {}", name, e.getMessage());
                skipped++;
                return null;
            }
            return new AutoValueXmlTvProgram(channelId, titles.build(), subTitles.build(),
                    descriptions.build(), icon, categories.build(), startMs, endMs, ratings.build());
        }

        /**
         * Empty texts come back as null from readLocalized and are not added, so the lists hold
         * only non-empty values.
         */
        private void addLocalized(ImmutableList.Builder<LocalizedValue> values)
                throws IOException, XmlPullParserException {
            LocalizedValue value = readLocalized();
            if (value != null) {
                values.add(value);
            }
        }

        /**
         * Reads the text of the current element; an empty text gives null.
         */
        private LocalizedValue readLocalized() throws IOException, XmlPullParserException {
            // lang may be null when the attribute is absent; it must be read before readText moves
            // past the start tag.
            String lang = parser.getAttributeValue(null, "lang");
            String text = readText();
            return text.isEmpty() ? null : new AutoValueLocalizedValue(lang, text);
        }

        private Uri readIcon() throws IOException, XmlPullParserException {
            // src is taken before skipElement, which discards any content of the icon element.
            String src = parser.getAttributeValue(null, "src");
            skipElement();
            return Strings.isNullOrEmpty(src) ? null : Uri.parse(src);
        }

        private ProgramRating readRating() throws IOException, XmlPullParserException {
            String system = parser.getAttributeValue(null, "system");
            String value = null;
            int depth = parser.getDepth();
            // Only value children are read; with several, the last one wins, even when its text is
            // empty, which then makes the whole rating null.
            while (nextChildTag(depth)) {
                if ("value".equals(parser.getName())) {
                    value = readText();
                }
            }
            return Strings.isNullOrEmpty(value) ? null : new Rating(system, value);
        }

        /**
         * Moves to the next start tag inside the element at depth; false at its end tag. Child
         * elements left unread are skipped by the next call.
         */
        private boolean nextChildTag(int depth) throws IOException, XmlPullParserException {
            // Example: for <channel><display-name>X</display-name><icon/></channel> with depth 2,
            // the first call stops on display-name at depth 3 and returns true; after the caller
            // reads it, the next call stops on icon; the one after that meets the channel end tag
            // at depth 2 and returns false.
            for (;;) {
                int event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    return false;
                }
                if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                    return false;
                }
                if (event == XmlPullParser.START_TAG) {
                    // A start tag deeper than depth + 1 appears only when the caller left a child
                    // unread, for instance an unknown tag; its grandchildren are skipped here
                    // while the child's own end tag, at depth + 1, is ignored.
                    if (parser.getDepth() == depth + 1) {
                        return true;
                    }
                    skipElement();
                }
            }
        }

        /**
         * Text of the current element, trimmed; nested elements are skipped. Ends on its end tag.
         */
        private String readText() throws IOException, XmlPullParserException {
            StringBuilder text = new StringBuilder();
            // Every TEXT event is appended, so text split by a nested element is joined: <title> A
            // <b>x</b> B</title> gives " A  B" before trimming and "A  B" after.
            int depth = parser.getDepth();
            for (;;) {
                int event = parser.next();
                if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.START_TAG) {
                    skipElement();
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth
                        || event == XmlPullParser.END_DOCUMENT) {
                    return text.toString().trim();
                }
            }
        }

        /**
         * Skips to the end tag of the current element.
         */
        private void skipElement() throws IOException, XmlPullParserException {
            // depth is that of the current start tag; the end tag at the same depth closes it,
            // while deeper end tags belong to nested elements.
            int depth = parser.getDepth();
            for (;;) {
                int event = parser.next();
                if (event == XmlPullParser.END_TAG && parser.getDepth() == depth
                        || event == XmlPullParser.END_DOCUMENT) {
                    return;
                }
            }
        }

        @Override
        public void close() throws IOException {
            // Closing the task closes the stream it was given.
            input.close();
        }
    }

    /**
     * A rating value with its system, as the guide gives it.
     */
    public static final class Rating extends ProgramRating {

        /**
         * system is null when the rating has no system attribute; value is never null or empty
         * here, since readRating returns null in that case.
         */
        public final String system;
        public final String value;

        public Rating(String system, String value) {
            this.system = system;
            this.value = value;
        }

        @Override
        public String ratingSystem() {
            return system;
        }

        @Override
        public String ratingValue() {
            return value;
        }

        @Override
        public String toString() {
            // Both fields are printed as given, null included.
            return "ProgramRating{system=" + system + ", value=" + value + "}";
        }
    }
}
