package app.epg2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import app.setup.SetupCatalogueLoader;

import e3.Analytics;

import yk.g_2;

import ti.a_2;

/**
 * Reads the catalogue from the given source and parses it.
 */
public final class CatalogueLoader implements a_2<Catalogue.Entry> {
    public final Callable<InputStream> catalogueSource;

    public CatalogueLoader(SetupCatalogueLoader catalogueSource) {
        this.catalogueSource = catalogueSource;
    }

    @Override
    public Catalogue.Entry get() {

        Callable<InputStream> ins = catalogueSource;

        // Try-with-resources closes the stream even when reading or parsing throws.
        try (InputStream is = ins.call()) {

            String catalogueJson = g_2.f(is, StandardCharsets.UTF_8);
            return Catalogue.parseEntry(new JSONObject(catalogueJson));

        } catch (IOException ex) {
            Catalogue.LOGGER.error("Failed to open IPTV catalogue\n", ex);
            Analytics.get().logException(ex);

        } catch (JSONException ex) {
            Catalogue.LOGGER.error("Failed to parse catalogue JSON\n", ex);
            Analytics.get().logException(ex);

        } catch (Exception ex) {
            Catalogue.LOGGER.error("Failed to load catalogue\n", ex);
            Analytics.get().logException(ex);
        }
        // Every failure ends here after logging; Catalogue.findByPath treats a null root as no
        // catalogue.
        return null;
    }
}
