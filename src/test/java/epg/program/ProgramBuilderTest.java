package epg.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.tv.TvContentRating;
import android.net.Uri;
import app.epg.pipeline.ChannelPrograms;
import app.epg.pipeline.XmlTvProgramsFlow;
import app.tvcontent.ProgramFlagBase;
import by.rennelor.epg.xmltv.XmlTvParser;
import by.rennelor.epg.xmltv.XmlTvProgram;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * Programmes of an XMLTV guide turned into TV provider programme rows, with the channel's time-zone
 * correction and overrides applied.
 */
@RunWith(HostTestRunner.class)
public class ProgramBuilderTest {

    private static long utc(int year, int month, int day, int hour, int minute) {
        return new DateTime(year, month, day, hour, minute, DateTimeZone.UTC).getMillis();
    }

    /** Parses one channel "c" with the given programme elements, as the EPG update reads a guide. */
    private static List<XmlTvProgram> programs(String programmes) {
        String guide = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
                + "<channel id=\"c\"><display-name>C</display-name></channel>\n" + programmes + "</tv>\n";
        List<ChannelPrograms> batches = XmlTvParser.parse(
                        new ByteArrayInputStream(guide.getBytes(StandardCharsets.UTF_8)))
                .compose(new XmlTvProgramsFlow()).toList().blockingGet();
        assertEquals(1, batches.size());
        return batches.get(0).programs();
    }

    private static String programme(String start, String stop, String body) {
        return "<programme start=\"" + start + "\" stop=\"" + stop + "\" channel=\"c\">" + body + "</programme>\n";
    }

    private static ProgramOverridesValue overrides(long shiftMs, ImmutableList<String> genres, Uri poster,
                                                   boolean categoriesAsGenres, boolean recordingProhibited) {
        return new ProgramOverridesValue(shiftMs, genres, poster, categoriesAsGenres, false, 0L,
                ImmutableList.of(), recordingProhibited);
    }

    private static ProgramFlagBase build(ProgramBuilder builder, XmlTvProgram programme, ProgramOverrides overrides) {
        return builder.buildProgram(7L, programme, overrides, new LanguagePriority(0, ImmutableList.of("en")));
    }

    @Test
    public void guideAcrossMidnightWithTimeZoneCorrection() {
        List<XmlTvProgram> guide = programs(
                programme("20240301230000 +0300", "20240302003000 +0300",
                        "<title lang=\"ru\">Новости</title><title lang=\"en\">Late News</title>"
                                + "<sub-title>Night edition</sub-title><desc lang=\"en\">The news of the day.</desc>"
                                + "<category lang=\"en\">News</category>"
                                + "<rating system=\"com.android.tv\"><value>com.android.tv/US_TV/US_TV_PG</value></rating>"
                                + "<rating system=\"MPAA\"><value>PG</value></rating>")
                        + programme("20240302003000 +0300", "20240302020000 +0300", "<title>Film</title>"));
        // The channel's guide is an hour behind: +60 minutes of correction.
        ProgramOverridesValue shift = overrides(TimeUnit.MINUTES.toMillis(60), ImmutableList.of(), null, true, true);
        ProgramBuilder builder = new ProgramBuilder("No title");

        ProgramFlagBase news = build(builder, guide.get(0), shift);
        assertEquals(7L, news.getChannelId());
        // 23:00-00:30 at +0300 is 20:00-21:30 UTC; the correction moves both ends by an hour.
        assertEquals(utc(2024, 3, 1, 21, 0), news.getStartTimeUtcMillis());
        assertEquals(utc(2024, 3, 1, 22, 30), news.getEndTimeUtcMillis());
        assertEquals("Late News. Night edition", news.getTitle());
        assertEquals("The news of the day.", news.getShortDescription());
        assertNull(news.getLongDescription());
        assertEquals(ImmutableList.of(TvContentRating.unflattenFromString("com.android.tv/US_TV/US_TV_PG")),
                news.getContentRatings());
        assertEquals(ImmutableList.of("NEWS"), news.getCanonicalGenres());
        assertTrue(news.isRecordingProhibited());

        ProgramFlagBase film = build(builder, guide.get(1), shift);
        // Nothing of the first programme is left in the reused builders.
        assertEquals("Film", film.getTitle());
        assertNull(film.getShortDescription());
        assertEquals(news.getEndTimeUtcMillis(), film.getStartTimeUtcMillis());
        assertEquals(utc(2024, 3, 2, 0, 0), film.getEndTimeUtcMillis());
    }

    @Test
    public void subTitleJoinsTheTitleOnlyUnder64Characters() {
        String title50 = Strings.repeat("t", 50);
        List<XmlTvProgram> guide = programs(
                programme("20240301100000 +0000", "20240301110000 +0000",
                        "<title>" + Strings.repeat("t", 30) + "</title><sub-title>" + Strings.repeat("s", 33) + "</sub-title>")
                        + programme("20240301110000 +0000", "20240301120000 +0000",
                        "<title>" + title50 + "</title><sub-title>" + Strings.repeat("s", 14) + "</sub-title>"
                                + "<desc>Desc</desc>"));
        ProgramOverridesValue none = overrides(0L, ImmutableList.of(), null, false, false);
        ProgramBuilder builder = new ProgramBuilder("No title");

        // 30 + 33 = 63 characters: joined.
        ProgramFlagBase joined = build(builder, guide.get(0), none);
        assertEquals(Strings.repeat("t", 30) + ". " + Strings.repeat("s", 33), joined.getTitle());
        assertNull(joined.getShortDescription());

        // 50 + 14 = 64 characters: the subtitle starts the description instead.
        ProgramFlagBase split = build(builder, guide.get(1), none);
        assertEquals(title50, split.getTitle());
        assertEquals(Strings.repeat("s", 14) + ".\nDesc", split.getShortDescription());
    }

    @Test
    public void longDescriptionIsKeptWholeOnlyOver256Characters() {
        String text256 = Strings.repeat("d", 256);
        String text300 = Strings.repeat("e", 300);
        List<XmlTvProgram> guide = programs(
                programme("20240301100000 +0000", "20240301110000 +0000", "<title>A</title><desc>" + text256 + "</desc>")
                        + programme("20240301110000 +0000", "20240301120000 +0000", "<title>B</title><desc>" + text300 + "</desc>"));
        ProgramOverridesValue none = overrides(0L, ImmutableList.of(), null, false, false);
        ProgramBuilder builder = new ProgramBuilder("No title");

        ProgramFlagBase exact = build(builder, guide.get(0), none);
        assertEquals(text256, exact.getShortDescription());
        assertNull(exact.getLongDescription());

        ProgramFlagBase longer = build(builder, guide.get(1), none);
        assertEquals(256, longer.getShortDescription().length());
        assertTrue(longer.getShortDescription().endsWith("..."));
        assertEquals(text300, longer.getLongDescription());
    }

    @Test
    public void emptyTitleFallsBackToTheDefault() {
        List<XmlTvProgram> guide = programs(
                programme("20240301100000 +0000", "20240301110000 +0000", "<desc>Only a description</desc>"));
        ProgramFlagBase program = build(new ProgramBuilder("No title"), guide.get(0),
                overrides(0L, ImmutableList.of(), null, false, false));
        assertEquals("No title", program.getTitle());
        assertEquals("Only a description", program.getShortDescription());
    }

    @Test
    public void categoriesBecomeGenresOnlyWhenAskedAndInEnglish() {
        String body = "<title>A</title><icon src=\"http://img.example/a.png\"/>"
                + "<category lang=\"en\">Sports</category><category lang=\"ru\">Movies</category>"
                + "<category>Animal / Wildlife</category><category lang=\"eng\">Not a genre</category>";
        List<XmlTvProgram> guide = programs(programme("20240301100000 +0000", "20240301110000 +0000", body)
                + programme("20240301110000 +0000", "20240301120000 +0000", "<title>B</title>"));
        Uri poster = Uri.parse("http://img.example/override.png");
        ProgramBuilder builder = new ProgramBuilder("No title");

        ProgramFlagBase withCategories = build(builder, guide.get(0),
                overrides(0L, ImmutableList.of("MOVIES", "SPORTS"), poster, true, false));
        // English or unlabelled canonical categories first, then the override genres, each once.
        assertEquals(ImmutableList.of("SPORTS", "ANIMAL_WILDLIFE", "MOVIES"), withCategories.getCanonicalGenres());
        // The programme's own icon wins over the override poster.
        assertEquals("http://img.example/a.png", withCategories.getPosterArtUri());

        ProgramFlagBase withoutCategories = build(builder, guide.get(0),
                overrides(0L, ImmutableList.of("DRAMA"), null, false, false));
        assertEquals(ImmutableList.of("DRAMA"), withoutCategories.getCanonicalGenres());

        // No icon: the override poster is used; no genres at all leave the list empty.
        ProgramFlagBase plain = build(builder, guide.get(1), overrides(0L, ImmutableList.of(), poster, true, false));
        assertEquals("http://img.example/override.png", plain.getPosterArtUri());
        assertTrue(plain.getCanonicalGenres().isEmpty());
    }
}
