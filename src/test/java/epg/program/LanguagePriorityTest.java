package epg.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.xmltv.AutoValueLocalizedValue;
import app.xmltv.LocalizedValue;
import com.google.common.collect.ImmutableList;
import java.util.Arrays;
import org.junit.Test;

/**
 * The title, sub-title and description of a guide programme picked from its localized values by
 * the preferred languages.
 */
public class LanguagePriorityTest {

    private static LocalizedValue value(String language, String text) {
        return new AutoValueLocalizedValue(language, text);
    }

    @Test
    public void earliestPreferredLanguageWinsAndTheLastOfEqualRank() {
        LanguagePriority priority = new LanguagePriority(0, Arrays.asList("be", "ru"));

        assertEquals("Навіны", priority.pickPreferred(ImmutableList.of(
                value("en", "News"), value("ru", "Новости"), value("BE", "Навіны"), value(null, "x"))));
        // Without a preferred language among the values, the last one wins.
        assertEquals("Nachrichten", priority.pickPreferred(ImmutableList.of(
                value("en", "News"), value(null, "Info"), value("de", "Nachrichten"))));
        assertEquals("Новости 2", priority.pickPreferred(ImmutableList.of(
                value("ru", "Новости"), value("en", "News"), value("ru", "Новости 2"))));
        // One value is taken whatever its language; none gives null.
        assertEquals("News", priority.pickPreferred(ImmutableList.of(value("en", "News"))));
        assertNull(priority.pickPreferred(ImmutableList.of()));
    }

    @Test
    public void preferredLanguagesMustBeLowerCaseAndNotEmpty() {
        assertThrows(IllegalArgumentException.class, () -> new LanguagePriority(0, Arrays.asList("ru", "EN")));
        assertThrows(IllegalArgumentException.class, () -> new LanguagePriority(0, Arrays.asList("")));
    }
}
