/*
 * Loads the catalogue tree by opening the supplied stream, reading it fully as UTF-8 text and
 * passing the parsed JSON object to Catalogue.parseEntry. Any failure is logged, reported to
 * Analytics and turned into a null result instead of an exception. Catalogue.findByPath treats
 * that null as no catalogue.
 */
package app.epg2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;

import org.apache.commons.io.IOUtils;

import javax.inject.Provider;


/**
 * Reads the catalogue from the given source and parses it.
 */
public final class CatalogueLoader implements Provider<Catalogue.Entry> {
    public final Callable<InputStream> catalogueSource;

    public CatalogueLoader(Callable<InputStream> catalogueSource) {
        this.catalogueSource = catalogueSource;
    }

    @Override
    public Catalogue.Entry get() {

        Callable<InputStream> ins = catalogueSource;

        // try-with-resources closes the stream on every path, including parse failures.
        try (InputStream is = ins.call()) {

            String catalogueJson = IOUtils.toString(is, StandardCharsets.UTF_8);
            return Catalogue.parseEntry(new JSONObject(catalogueJson));

        } catch (IOException ex) {
            Catalogue.LOG.error("Failed to open IPTV catalogue\n", ex);
            Analytics.hub().notifyError(ex);

        } catch (JSONException ex) {
            Catalogue.LOG.error("Failed to parse catalogue JSON\n", ex);
            Analytics.hub().notifyError(ex);

        } catch (Exception ex) {
            // Catches everything else, such as an exception thrown by the source's call() or the
            // IllegalStateException parseEntry throws for a missing name.
            Catalogue.LOG.error("Failed to load catalogue\n", ex);
            Analytics.hub().notifyError(ex);
        }
        // Reached only after a caught error, which leaves the lazy root in Catalogue holding null.
        return null;
    }
}
