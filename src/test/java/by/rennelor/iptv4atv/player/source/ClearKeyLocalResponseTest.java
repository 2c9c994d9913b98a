/*
 * Checks that a Moshi adapter, built from the same adapter factories the app's converter uses,
 * reads a ClearKey JSON key set into a ClearKeyLocalResponse, writes a ClearKeySet back as compact
 * JSON, and rejects a key set that has no "keys" array. All three tests share the one adapter
 * field, so each case is checked against the same factory setup, including the ImmutableList and
 * ImmutableSet copies.
 */
package by.rennelor.iptv4atv.player.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.json.ClassAdapterFactory;
import app.json.PrimitiveAdapterFactory;
import app.json.StandardAdapters;
import app.source.ClearKeySet;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * A ClearKey license given in the playlist as a local JSON key set is read for its key ids,
 * and a single "kid:key" pair is written out as such a key set for the player.
 */
@RunWith(HostTestRunner.class)
public class ClearKeyLocalResponseTest {

    // The adapters the app's converter registers.
    private final JsonAdapter<ClearKeyLocalResponse> adapter = new Moshi.Builder()
            .add(new ClassAdapterFactory(ImmutableList.class,
                    list -> ImmutableList.copyOf((List<?>) list), list -> list))
            .add(StandardAdapters.INSTANCE)
            .add(new ClassAdapterFactory(ImmutableSet.class,
                    list -> ImmutableSet.copyOf((List<?>) list), set -> ((ImmutableSet<?>) set).asList()))
            .add(new PrimitiveAdapterFactory(0))
            .add(new PrimitiveAdapterFactory(2))
            .build()
            .adapter(ClearKeyLocalResponse.class);

    @Test
    public void localKeySetIsReadKeyByKey() throws Exception {
        // Each key comes back as a map from field name to string. The first key has no "kid"
        // entry, while the second has all three entries.
        ClearKeyLocalResponse response = adapter.fromJson("{\"keys\": ["
                + "{\"kty\": \"oct\", \"k\": \"key1\"},"
                + "{\"kty\": \"oct\", \"kid\": \"kid2\", \"k\": \"key2\"}], \"type\": \"persistent-license\"}");

        assertEquals(2, response.getKeys().size());
        // A key without a "kid" reads as a map that simply lacks the entry, so get returns null
        // instead of the read failing.
        assertNull(response.getKeys().get(0).get("kid"));
        assertEquals("kid2", response.getKeys().get(1).get("kid"));
        assertEquals("key2", response.getKeys().get(1).get("k"));
        assertEquals("persistent-license", response.getType());
    }

    @Test
    public void singleKeyPairIsWrittenAsATemporaryKeySet() throws Exception {
        ClearKeySet keySet = new ClearKeySet(
                ImmutableList.of(ImmutableMap.of("kty", "oct", "kid", "AAECAwQFBgcICQoLDA0ODw", "k", "EBESExQVFhcYGRobHB0eHw")),
                "temporary");

        // The ClearKeySet goes through the ClearKeyLocalResponse adapter, which compiles only
        // because ClearKeySet can be passed where a ClearKeyLocalResponse is expected.
        String json = adapter.toJson(keySet);

        // The output is compact with no spaces, keeps the map's insertion order (kty, kid, k), and
        // writes "keys" before "type".
        assertEquals("{\"keys\":[{\"kty\":\"oct\",\"kid\":\"AAECAwQFBgcICQoLDA0ODw\",\"k\":\"EBESExQVFhcYGRobHB0eHw\"}],"
                + "\"type\":\"temporary\"}", json);
        // Reading the written JSON back gives a value equal to the original key set, so writing
        // and reading use the same field names.
        assertEquals(keySet, adapter.fromJson(json));
    }

    @Test
    public void keySetWithoutKeysIsRejected() {
        // A key set that has "type" but no "keys" throws IllegalStateException rather than
        // producing a response with no keys.
        assertThrows(IllegalStateException.class, () -> adapter.fromJson("{\"type\": \"temporary\"}"));
    }
}
