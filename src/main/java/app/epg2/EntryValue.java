/*
 * Immutable value holding one parsed catalogue entry, created by Catalogue.parseEntry and read
 * through the Entry getters. equals and hashCode cover all seven fields, so two entries are equal
 * only when their whole child subtrees, localized maps and EPG sections match.
 */
package app.epg2;

import android.net.Uri;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

public final class EntryValue extends Catalogue.Entry {
    public final String name;
    public final ImmutableMap<String, String> namesLocalized;
    public final String note;
    public final ImmutableMap<String, String> notesLocalized;
    public final ImmutableList<Catalogue.Entry> children;
    public final Uri playlist;
    public final ImmutableList<EpgSection2> epgs;

    /**
     * Takes raw map and list types because parseEntry passes raw ImmutableLists; the unchecked
     * assignment relies on the caller supplying Entry and EpgSection2 elements.
     */
    @SuppressWarnings("unchecked")
    public EntryValue(
            String name,
            ImmutableMap namesLocalized,
            String note,
            ImmutableMap notesLocalized,
            ImmutableList children,
            Uri playlist,
            ImmutableList epgs) {
        this.name = name;
        this.namesLocalized = namesLocalized;
        this.note = note;
        this.notesLocalized = notesLocalized;
        this.children = children;
        this.playlist = playlist;
        this.epgs = epgs;
    }

    @Override
    public final ImmutableList<Catalogue.Entry> getChildren() {
        return children;
    }

    @Override
    public final ImmutableList<EpgSection2> getEpgSections() {
        return epgs;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any Entry through its getters, not only against EntryValue. note and
        // playlist are null-checked; the other fields must be non-null.
        if (o instanceof Catalogue.Entry) {
            Catalogue.Entry that = (Catalogue.Entry) o;
            return name.equals(that.getName())
                    && namesLocalized.equals(that.getNamesLocalized())
                    && (note == null ? that.getNote() == null : note.equals(that.getNote()))
                    && notesLocalized.equals(that.getNotesLocalized())
                    && children.equals(that.getChildren())
                    && (playlist == null ? that.getPlaylist() == null : playlist.equals(that.getPlaylist()))
                    && epgs.equals(that.getEpgSections());
        }
        return false;
    }

    @Override
    public final ImmutableMap<String, String> getNamesLocalized() {
        return namesLocalized;
    }

    @Override
    public final String getNote() {
        return note;
    }

    @Override
    public final ImmutableMap<String, String> getNotesLocalized() {
        return notesLocalized;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order as equals, multiplying by the prime 1000003 between
        // XORs; a null note or playlist contributes 0.
        int h = ((name.hashCode() ^ 0xf4243) * 1000003 ^ namesLocalized.hashCode()) * 1000003;
        h = (((h ^ (note == null ? 0 : note.hashCode())) * 1000003 ^ notesLocalized.hashCode()) * 1000003
                ^ children.hashCode()) * 1000003;
        return (h ^ (playlist != null ? playlist.hashCode() : 0)) * 1000003 ^ epgs.hashCode();
    }

    @Override
    public final Uri getPlaylist() {
        return playlist;
    }

    @Override
    public final String toString() {
        return "Entry{name=" + name + ", namesLocalized=" + namesLocalized + ", note=" + note
                + ", notesLocalized=" + notesLocalized + ", children=" + children
                + ", playlist=" + playlist + ", epgs=" + epgs + "}";
    }
}
