package fileaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * Playlist addresses written to the logs (setup, installation): user, password, every path segment
 * but the last and the query are masked; local files stay as they are.
 */
@RunWith(HostTestRunner.class)
public class UriMaskerTest {

    @Test
    public void credentialsPathAndQueryOfARemotePlaylistAreMasked() {
        assertEquals("http://***:***@tv.example:8080/***/***/***/123.ts?***",
                UriMasker.maskUriString("http://user:secret@tv.example:8080/live/user/pass/123.ts?token=abc").toString());
        // A user without password, and short values that keep their length.
        assertEquals("http://***@tv.example/**/list.m3u",
                UriMasker.maskUriString("http://token@tv.example/ab/list.m3u").toString());
        assertEquals("http://tv.example/list.m3u", UriMasker.maskUriString("http://tv.example/list.m3u").toString());
    }

    @Test
    public void localPlaylistsAndNullStayAsTheyAre() {
        assertEquals("file:///sdcard/Download/list.m3u?x=1",
                UriMasker.maskUriString("file:///sdcard/Download/list.m3u?x=1").toString());
        assertEquals("content://docs.example/document/secret/5",
                UriMasker.maskUriString("content://docs.example/document/secret/5").toString());
        assertNull(UriMasker.maskUriString(null));
    }
}
