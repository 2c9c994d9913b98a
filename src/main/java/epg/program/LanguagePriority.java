package epg.program;

import java.util.ArrayList;
import java.util.List;

import app.xmltv.LocalizedValue;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;



public final class LanguagePriority {

    public final List<String> languages;

    public LanguagePriority() {
        languages = new ArrayList<>();
    }

    /**
     * For kind 2 the list is taken unchecked. Any other kind checks every entry. In both cases the
     * list is kept by reference, not copied.
     */
    public LanguagePriority(int kind, List<String> languages) {
        if (kind != 2) {
            this.languages = languages;
            for (String language : languages) {
                // languages must be non-empty and lower-case
                Preconditions.checkArgument(!language.isEmpty() && language.equals(language.toLowerCase()));
            }
            return;
        }
        this.languages = languages;
    }

    /**
     * Returns null for no values and the only value for one. Otherwise it returns the value whose
     * language comes earliest in languages, and a tie goes to the later value. Example: languages
     * [be, ru] and values ru "A", en "B", ru "C" give priorities 1, MAX_VALUE, 1, so "C" is
     * picked.
     */
    public final String pickPreferred(ImmutableList<LocalizedValue> localizedValues) {
        if (localizedValues.size() == 0) {
            return null;
        }
        if (localizedValues.size() == 1) {
            return localizedValues.get(0).value();
        }

        LocalizedValue first = localizedValues.get(0);
        int firstLangPrio = priorityOf(first);
        int valuePrio = firstLangPrio;

        // Scans every value, since a later value of the same priority replaces an earlier one.
        for (int i = 1; i < localizedValues.size(); i++) {
            LocalizedValue value = localizedValues.get(i);
            int valueLangPrio = priorityOf(value);
            // little trick
            // we're preferring the LAST value of the SAME language priority
            if (valueLangPrio <= valuePrio) {
                first = value;
                valuePrio = valueLangPrio;
            }
        }

        return first.value();
    }

    public final int priorityOf(LocalizedValue value) {

        String language = value.language();

        boolean languageExists = !Strings.isNullOrEmpty(language) && !languages.isEmpty();
        if (!languageExists) {
            // absence of language is equivalent to the lowest priority
            return Integer.MAX_VALUE;
        }

        // Lower-casing the lookup makes matching case-insensitive against the lower-case list.
        int candidatePrio = languages.indexOf(language.toLowerCase());
        return candidatePrio != -1 ? candidatePrio : Integer.MAX_VALUE;
    }
}
