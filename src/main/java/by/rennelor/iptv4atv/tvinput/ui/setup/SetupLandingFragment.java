/*
 * Shows the first screen of playlist setup, or skips it: create() returns this fragment only when
 * shared config has a catalogue URL or a playlist configuration is already stored, and otherwise
 * returns CustomPlaylistUrlFragment with no preset URL. onCreate takes the TV input id from saved
 * state or arguments and loads the stored configuration, which both the header and the action list
 * read. The catalogue action is listed at once with loading text and filled in later from the
 * catalogue held by SetupActivity. Clicks go by action id to the catalogue, custom URL or test
 * playlist screens, or to PlaylistActions for the stored configuration.
 */
package by.rennelor.iptv4atv.tvinput.ui.setup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;
import by.rennelor.iptv4atv.tvinput.work.PlaylistUpdateWorker;

import c.l.a.d_2;
import c.l.a.i_2;
import c.n.d.j_2;

import lib.core.config.SharedConfig;
import lib.core.tv.input.model.PlaylistConfiguration;
import lib.core.tv.input.setup.PlaylistActions;
import lib.core.tv.input.setup.TvInput;
import lib.core.tv.input.setup.ui.catalogue.Catalogue;
import lib.core.tv.input.setup.ui.catalogue.CatalogueEntryImpl;
import lib.core.tv.store.ConfigurationStore;
import lib.core.util.Assert;

import i.d.l0.e.e.j1;
import i.d.l0.e.e.x;
import i.d.t;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupLandingFragment extends BaseFragment {

    public static final Logger log = LoggerFactory.getLogger("SetupLandingFragment");

    /**
     * Ids of the actions this screen adds; they share one int switch in b(j_2) with -4080 and
     * -4079, so each must differ from those.
     */
    private static final long ACTION_CATALOGUE = 1000;
    private static final long ACTION_CUSTOM_URL = 1001;
    private static final long ACTION_TEST_PLAYLIST = 1002;

    /**
     * The TV input id is kept under this key both in the arguments and in saved state, so onCreate
     * can read either bundle the same way.
     */
    private static final String ARG_INPUT_ID = "arg.landing.tv_input_id";

    /**
     * Null when nothing is stored, which selects the add header and leaves out the
     * configured-playlist action; onResume may replace it with a fresh load.
     */
    @Nullable
    public PlaylistConfiguration configuration = null;
    public TvInput.Id tvInputId = null;

    public static BaseFragment create(Context context, @NonNull TvInput.Id tvInputId) {
        if (shouldShowLanding(context)) {
            Objects.requireNonNull(tvInputId);
            SetupLandingFragment landing = new SetupLandingFragment();
            Bundle args = new Bundle(/* capacity= */ 2);
            args.putParcelable(ARG_INPUT_ID, tvInputId);
            landing.setArguments(args);

            return landing;

        } else {
            log.debug("Skip landing in favor to custom playlist configuration");
            return CustomPlaylistUrlFragment.newInstance(tvInputId, null);
        }
    }

    /**
     * Example: an empty cfg_catalogue_url and nothing in ConfigurationStore give false, so
     * create() goes straight to custom URL entry; a non-empty catalogue URL gives true without
     * reading the store.
     */
    private static boolean shouldShowLanding(Context context) {
        boolean hasPlaylistCatalogConfig = !TextUtils.isEmpty(SharedConfig.get().getString("cfg_catalogue_url"));
        if (hasPlaylistCatalogConfig) {
            return true;
        }

        PlaylistConfiguration playlistConfiguration = ConfigurationStore.load(context);
        return (playlistConfiguration != null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is preferred over the arguments; both hold ARG_INPUT_ID because
        // onSaveInstanceState writes the same key.
        final Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        Assert.notNull(args);

        tvInputId = args.getParcelable(ARG_INPUT_ID);
        configuration = ConfigurationStore.load(requireContext());

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback gives PlaylistActions the cached configuration, reloading it from
        // ConfigurationStore first only when force is true.
        PlaylistActions.checkConfiguration(this, force -> {
            if (force) {
                configuration = ConfigurationStore.load(requireContext());
            }
            return configuration;
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ARG_INPUT_ID, tvInputId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds actions in a fixed order: the catalogue entry when cfg_catalogue_url is set, the custom
     * URL entry always, the configured playlist when one is stored, and the test playlist when
     * cfg_test_playlist_url is set.
     */
    @Override
    public void a(List<j_2> actions, Bundle savedInstanceState) {
        final Context context = requireContext();

        // first, check catalogue availability
        if (!TextUtils.isEmpty(SharedConfig.get().getString("cfg_catalogue_url"))) {
            // The catalogue action starts with loading title and description under
            // ACTION_CATALOGUE; the callbacks below find it again by that id and rewrite its text.
            final j_2.a_2 loadingBuilder = new j_2.a_2(context);
            loadingBuilder.b = ACTION_CATALOGUE;
            loadingBuilder.c_5 = getString(R.string.iptv_setup_landing_catalogue_loading_title);
            loadingBuilder.b(R.string.iptv_setup_landing_catalogue_loading_desc);
            loadingBuilder.c(false);
            loadingBuilder.e(true);
            final j_2 loading = loadingBuilder.b();
            actions.add(loading);

            final Context appContext = requireContext().getApplicationContext();

            // Runs only when the source is subscribed: it asks the hosting activity for its
            // catalogue if the host is a SetupActivity, yielding t.d(catalogue) when one exists
            // and x.b when none does.
            final Callable<i.d.x> catalogueProvider = () -> {
                Catalogue catalogue = null;

                d_2 activity = requireActivity();
                if (activity instanceof SetupActivity) {
                    catalogue = ((SetupActivity) activity).getCatalogue();
                }
                return (catalogue != null) ? t.d(catalogue) : x.b;
            };

            final t catalogueSource = t.a(catalogueProvider);

            // Each catalogue is mapped to its entry through Catalogue::getEntry, and the chain is
            // bound to the fragment lifecycle by bindToLifecycle before the two callbacks handle
            // the entry or the error.
            new j1<Catalogue>(catalogueSource, null)
                    .b(Catalogue::getEntry)
                    .a(bindToLifecycle())
                    .b(i.d.p0.a_2.c)
                    .a(i.d.h0.a.a_2.a())
                    .a(
                            catalogueEntry -> {
                                final j_2 action = a(ACTION_CATALOGUE);
                                if (action != null) {
                                    action.c_5 = catalogueEntry.getTitle(appContext);
                                    // The cast relies on getEntry returning a CatalogueEntryImpl,
                                    // whose summary and details fields feed the description.
                                    final CatalogueEntryImpl entryValues = (CatalogueEntryImpl) catalogueEntry;
                                    action.d = catalogueEntry
                                            .getDescription(appContext,
                                                    entryValues.summary,
                                                    entryValues.details);
                                    action.a(true);
                                    d(b(ACTION_CATALOGUE));
                                }
                            },
                            err -> {
                                // A CancellationException is logged only at debug level and any
                                // other error as a warning; either way the description switches to
                                // the error text while the title keeps its loading value.
                                if (err instanceof CancellationException) {
                                    log.debug("Catalogue preparation was cancelled due lifecycle");
                                } else {
                                    log.warn("Failed to prepare catalogue for UI\n", err);
                                }

                                final j_2 action = a(ACTION_CATALOGUE);
                                if (action != null) {
                                    action.d = getString(R.string.iptv_setup_landing_catalogue_loading_error_desc);
                                    d(b(ACTION_CATALOGUE));
                                }
                            }
                    );

        } else {
            log.debug("Skip catalogue section - disabled by shared config");
        }

        final j_2.a_2 customUrlBuilder = new j_2.a_2(context);
        customUrlBuilder.b = ACTION_CUSTOM_URL;
        customUrlBuilder.c_5 = getString(R.string.iptv_setup_landing_action_custom_url_title);
        customUrlBuilder.b(R.string.iptv_setup_landing_action_custom_url_description);
        customUrlBuilder.e(true);
        final j_2 customUrl = customUrlBuilder.b();
        actions.add(customUrl);

        PlaylistConfiguration playlistConfiguration = configuration;
        if (playlistConfiguration != null) {
            // The configured-playlist action comes from PlaylistActions; the ids -4080 and -4079
            // and the sub-action id -4078 handled in b(j_2) and e(j_2) belong to it.
            actions.add(PlaylistActions.createConfigurationAction(context, tvInputId, playlistConfiguration));
        }

        // The test playlist entry has a fixed English title and no description; its URL is read
        // again from shared config when clicked.
        if (!TextUtils.isEmpty(SharedConfig.get().getString("cfg_test_playlist_url"))) {
            final j_2.a_2 testPlaylistBuilder = new j_2.a_2(context);
            testPlaylistBuilder.b = ACTION_TEST_PLAYLIST;
            testPlaylistBuilder.c_5 = "Test Playlist";
            testPlaylistBuilder.e(true);
            actions.add(testPlaylistBuilder.b());
        }
    }

    /**
     * Only the sub-action -4078 is handled, starting PlaylistUpdateWorker.updateNow and returning
     * true; any other id throws the result of Assert.fail.
     */
    @Override
    public boolean e(j_2 action) {
        final long subAction = action.a;
        switch ((int) subAction) {
            // sub-action of the configured playlist action
            case -4078: {
                PlaylistUpdateWorker.updateNow();
                return true;
            }

            default: {
                throw Assert.fail("Unknown sub-action: %d", (int) subAction);
            }
        }
    }

    @Override
    public void b(j_2 action) {
        final long id = action.a;
        switch ((int) id) {
            case (int) ACTION_CATALOGUE: {
                // The catalogue is looked up from SetupActivity again at click time and passed to
                // CatalogueFragment together with catalogue.filter called on a null list.
                d_2 activity = requireActivity();

                Catalogue catalogue = null;
                if (activity instanceof SetupActivity) {
                    catalogue = ((SetupActivity) activity).getCatalogue();
                }

                i_2 fm = requireFragmentManager();
                c.n.a.c_2.a(
                        fm, CatalogueFragment.newInstance(tvInputId, catalogue, catalogue.filter((List) null)));
                break;
            }
            case (int) ACTION_CUSTOM_URL: {
                c.n.a.c_2.a(
                        requireFragmentManager(), CustomPlaylistUrlFragment.newInstance(tvInputId, null));
                break;
            }
            case (int) ACTION_TEST_PLAYLIST: {
                i_2 fm = requireFragmentManager();
                String url = SharedConfig.get().getString("cfg_test_playlist_url");
                Assert.notNull(url);
                // Unlike the other two screens, the test playlist fragment is also given
                // android.R.id.content, with the URL parsed from cfg_test_playlist_url.
                c.n.a.c_2.a(
                        fm, CustomPlaylistUrlFragment.newInstance(tvInputId, Uri.parse(url)), android.R.id.content);
                break;
            }
            // configured playlist action
            case -4080: {
                PlaylistActions.openConfiguration(this, getSetupHost(), configuration, tvInputId);
                break;
            }
            // configured playlist action, handled by its sub-actions
            case -4079: {
                break;
            }

            default: {
                throw Assert.fail("Unknown action: %d", (int) id);
            }
        }
    }

    /**
     * The header follows configuration: null picks the add title, description and icon, a stored
     * one picks the conf variants; the breadcrumb is always empty.
     */
    @Override
    public c.n.d.i_2.a_2 a(Bundle savedInstanceState) {
        @StringRes
        final int landingTitle;
        @StringRes
        final int landingDescription;
        @DrawableRes
        final int landingIcon;

        if (configuration == null) {
            landingTitle = R.string.iptv_setup_landing_add_title;
            landingDescription = R.string.iptv_setup_landing_add_desc;
            landingIcon = R.drawable.ic_setup_landing_add;
        } else {
            landingTitle = R.string.iptv_setup_landing_conf_title;
            landingDescription = R.string.iptv_setup_landing_conf_desc;
            landingIcon = R.drawable.ic_setup_landing_conf;
        }

        return new c.n.d.i_2.a_2(
                getString(landingTitle),
                getString(landingDescription),
                /* breadcrumb= */ "",
                requireContext().getDrawable(landingIcon));
    }
}
