/*
 * Pairs the NDX index and PDT program streams of one JTV guide and names the pair after the index
 * file. first() and second() return the index and data streams. Equality and hashing use both
 * descriptors, so two pairs match only when both are equal. toString prints only the stream names.
 */
package app.epg.pipeline;

import app.files.StreamDescriptor;

import org.apache.commons.io.FilenameUtils;

public final class JtvEntry extends JtvEntryBase {

    public final StreamDescriptor index;
    public final StreamDescriptor programs;

    /**
     * Index first, then program data; both are required.
     */
    public JtvEntry(StreamDescriptor index, StreamDescriptor programs) {
        // Either null stream throws a NullPointerException that names which one.
        if (index == null) {
            throw new NullPointerException("Null index");
        }
        this.index = index;
        if (programs == null) {
            throw new NullPointerException("Null programs");
        }
        this.programs = programs;
    }

    @Override
    public StreamDescriptor first() {
        return index;
    }

    @Override
    public StreamDescriptor second() {
        return programs;
    }

    /**
     * The base name of the index file: "Channel One.ndx" in a folder gives "Channel One".
     */
    @Override
    public String name() {
        // getName drops any folder part first, then removeExtension drops only the last extension,
        // so "a.b.ndx" gives "a.b".
        return FilenameUtils.removeExtension(FilenameUtils.getName(index.getName()));
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any JtvEntryBase with equal first() and second() streams is equal, whatever its class.
        if (o instanceof JtvEntryBase) {
            JtvEntryBase that = (JtvEntryBase) o;
            return this.index.equals(that.first())
                    && this.programs.equals(that.second());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the index hash, then the programs hash, each after a multiply by 1000003, so
        // objects equal under equals hash alike.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= index.hashCode();
        h$ *= 1000003;
        h$ ^= programs.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "JtvEntry{"
                + "index=" + index.getName() + ", "
                + "programs=" + programs.getName()
                + "}";
    }
}
