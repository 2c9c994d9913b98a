/*
 * Maps install and tune failures to an ErrorMessageImpl through InstallErrorMapper.mapInstallError
 * and TuneErrorMapper.mapTuneError; each returns something that is then built with the Robolectric
 * application context. Expected texts are read from string resources, so the tests follow changes
 * to the wording. Install cases look at causes nested in wrappers and at content versus http uris.
 * Tune cases look at how a TV provider uri is shortened, as channel/42 becomes "channel:42".
 */
package app.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import app.error.ErrorMessageImpl;

import by.rennelor.iptv4atv.tvinput.service.exceptions.DbEntryNotFoundException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.InvalidChannelException;
import by.rennelor.iptv4atv.tvinput.tvcontract.InstallationLock;
import by.rennelor.soltedor.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.NotImplementedException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The text shown when a playlist install or a tune fails. Only the first matching
 * rule applies, so the tests pin the order as well as each message.
 */
@RunWith(HostTestRunner.class)
public class ErrorMappersTest {

    /**
     * An http playlist, a content uri of some other provider, and a TV provider channel uri with
     * id 42.
     */
    private static final Uri HTTP = Uri.parse("http://example.test/list.m3u");
    private static final Uri CONTENT = Uri.parse("content://some.provider/list.m3u");
    private static final Uri CHANNEL = Uri.parse("content://android.media.tv/channel/42");

    private Context context;

    @Before
    public void setUp() {
        // The Robolectric application supplies both the resources and the context the mappers
        // build with.
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Maps an install failure and builds the message in one step.
     */
    private ErrorMessageImpl install(Uri uri, Throwable err) {
        return InstallErrorMapper.mapInstallError(context, uri, err).build(context);
    }

    /**
     * Same for a tune failure.
     */
    private ErrorMessageImpl tune(Uri uri, Throwable err) {
        return TuneErrorMapper.mapTuneError(context, uri, err).build(context);
    }

    @Test
    public void emptyPlaylistFailsTheInstallWithItsOwnMessage() {
        // A bare NoSuchElementException gives the empty-playlist text and no hint.
        ErrorMessageImpl message = install(HTTP, new NoSuchElementException());

        assertEquals(context.getString(R.string.err_empty_playlist_desc), message.getDescription());
        assertNull(message.getHint());
    }

    @Test
    public void notImplementedAnywhereInTheChainWinsOverEveryOtherRule() {
        Throwable err = new InterruptedIOException("stopped");
        // NotImplementedException is only the cause here, yet its message replaces the interrupted
        // one, so the cause chain is searched before the outer type decides.
        err.initCause(new NotImplementedException("later"));

        assertEquals(context.getString(R.string.err_not_implemented_desc), install(HTTP, err).getDescription());
    }

    @Test
    public void missingFileShowsTheExceptionsOwnText() {
        // The FileNotFoundException sits inside an IOException, and its own message is shown
        // unchanged.
        Throwable err = new IOException(new FileNotFoundException("/sdcard/list.m3u (No such file)"));

        assertEquals("/sdcard/list.m3u (No such file)", install(CONTENT, err).getDescription());
    }

    @Test
    public void interruptedDownloadNamesTheBytesReceived() {
        InterruptedIOException interrupted = new InterruptedIOException();
        // 2048 bytes are shown as "2 KB", and the InterruptedIOException is found even inside an
        // ExecutionException.
        interrupted.bytesTransferred = 2048;

        assertEquals(context.getString(R.string.err_interrupted_desc, "2 KB"),
                install(HTTP, new ExecutionException(interrupted)).getDescription());
    }

    @Test
    public void runningInstallationIsReported() {
        ErrorMessageImpl message = install(HTTP, new InstallationLock.AlreadyLockedException(0L));

        assertEquals(context.getString(R.string.err_installation_in_progress_desc), message.getDescription());
        assertEquals(context.getString(R.string.err_installation_in_progress_hint), message.getHint());
    }

    @Test
    public void unreadableFileIsReportedForContentUrisOnly() {
        // A SecurityException on a content uri gets the not-accessible description and hint.
        ErrorMessageImpl content = install(CONTENT, new SecurityException("revoked"));
        assertEquals(context.getString(R.string.err_install_content_not_accessible_desc), content.getDescription());
        assertEquals(context.getString(R.string.err_install_content_not_accessible_hint), content.getHint());

        // A plain IOException on an http uri matches no rule, so both texts stay null.
        ErrorMessageImpl http = install(HTTP, new IOException("reset"));
        assertNull(http.getDescription());
        assertNull(http.getHint());
    }

    @Test
    public void fullTvDatabaseBehindAWrapperGetsTheLowDiskHint() {
        // The full-disk case matches through the ExecutionException wrapper and sets only a hint.
        ErrorMessageImpl message = install(HTTP, new ExecutionException(new SQLiteFullException("full")));

        assertEquals(context.getString(R.string.err_system_low_disk_hint), message.getHint());
        assertNull(message.getDescription());
    }

    @Test
    public void tuneTimeoutNamesTheChannelShortly() {
        ErrorMessageImpl message = tune(CHANNEL, new TimeoutException());

        // The channel uri is shortened to "channel:42" in the timeout text.
        assertEquals(context.getString(R.string.err_tune_timeout_desc, "channel:42"), message.getDescription());
        assertNull(message.getHint());
    }

    @Test
    public void unknownChannelGetsTheSetupHint() {
        ErrorMessageImpl message = tune(CHANNEL, new InvalidChannelException(42L));

        // The invalid channel's id, 42, fills the description's argument.
        assertEquals(context.getString(R.string.err_tune_invalid_channel_desc, 42L), message.getDescription());
        assertEquals(context.getString(R.string.err_tune_unknown_channel_hint), message.getHint());
    }

    @Test
    public void missingDbEntryDescribesItsOwnUriAndHintsOnlyForChannels() {
        Uri program = Uri.parse("content://android.media.tv/program/7");

        // The description names the uri carried by the exception, not the tuned one; the hint is
        // given only when the missing entry is a channel.
        ErrorMessageImpl programMissing = tune(CHANNEL, new DbEntryNotFoundException(program));
        assertEquals(context.getString(R.string.err_tune_db_entry_not_found_desc, "program:7"),
                programMissing.getDescription());
        assertNull(programMissing.getHint());

        ErrorMessageImpl channelMissing = tune(program, new DbEntryNotFoundException(CHANNEL));
        assertEquals(context.getString(R.string.err_tune_unknown_channel_hint), channelMissing.getHint());
    }

    @Test
    public void otherTuneFailuresKeepNonTvUrisWhole() {
        Uri stream = Uri.parse("http://example.test/live.ts");

        // A uri outside the TV provider appears whole in the text.
        assertEquals(context.getString(R.string.err_tune_failed_desc, stream.toString()),
                tune(stream, new IOException()).getDescription());
        // A TV uri with no id is described by its path and query.
        assertEquals("/channel?input=x", TuneErrorMapper.describeUri(
                Uri.parse("content://android.media.tv/channel?input=x")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void tvUriWithAnUnexpectedPathIsRejected() {
        // A segment after the channel id is refused with IllegalArgumentException.
        TuneErrorMapper.describeUri(Uri.parse("content://android.media.tv/channel/42/logo"));
    }
}
