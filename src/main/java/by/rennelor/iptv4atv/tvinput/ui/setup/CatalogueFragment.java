/*
 * Walks the user through a tree of catalogue entries, one screen per level, and lets them pick a
 * playlist from it. Each screen stores its entry as a string path in its arguments. onCreate
 * resolves that path against the catalogue held by the hosting SetupActivity, before guidance and
 * actions are built from the entry. A child with further entries opens another screen of this
 * class on the same fragment manager. A child with a playlist URI calls requestOverview, and the
 * later onOverviewReceived callback turns the overview's resources into a
 * PlaylistConfigureFragment. Both steps share selectedPlaylistEntry, so an overview reply is
 * expected only after a playlist click.
 */
package by.rennelor.iptv4atv.tvinput.ui.setup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.R;

import com.google.common.collect.ImmutableList;

import core.common.analytics.events.LabeledAnalyticsEvent;
import core.common.checks.Checks;
import core.common.iptv.tvinput.playlist.overview.PlaylistOverview;
import core.common.iptv.tvinput.playlist.overview.PlaylistOverviewImpl;
import core.common.iptv.tvinput.playlist.resources.Resource;
import core.common.iptv.tvinput.setup.TvInput;
import core.common.iptv.tvinput.setup.selectors.catalogue.Catalogue;
import core.common.iptv.tvinput.setup.selectors.catalogue.CatalogueEntryImpl;

import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Catalogue Selector screen. It additionally relies on the fact
 * that {@link #requireActivity()} is a {@link SetupActivity}.
 * It must have the tv input id and the catalogue entry path arguments.
 */
public class CatalogueFragment extends PlaylistSelectorFragment {

    public static final Logger logger = LoggerFactory.getLogger("CatalogueFragment");

    private static final String ARG_CATALOGUE_ENTRY_PATH = "arg.catalogue.entry.path";

    /**
     * Set in onCreate from the host activity; onCreate fails its state check if it stays null, so
     * later methods treat it as present.
     */
    @Nullable
    public Catalogue catalogue = null;
    /**
     * Entry this screen shows; its children become the actions.
     */
    @Nullable
    public Catalogue.Entry currentEntry = null;
    /**
     * Playlist entry last clicked; reset on every click and read by onOverviewReceived to
     * post-process resources.
     */
    @Nullable
    public Catalogue.Entry selectedPlaylistEntry = null;

    // actionId -> CatalogueEntry
    public final SparseArray<Catalogue.Entry> playlistEntries = new SparseArray<>(8);
    // actionId -> CatalogueEntry
    public final SparseArray<Catalogue.Entry> nextEntries = new SparseArray<>(8);


    /**
     * Stores the entry as the string path from catalogue.getPath rather than the entry itself;
     * onCreate maps the path back through the catalogue of the host activity.
     */
    public static CatalogueFragment newInstance(@NonNull TvInput.Id tvInputId,
                                                @NonNull Catalogue catalogue,
                                                @NonNull Catalogue.Entry entry) {
        CatalogueFragment fragment = new CatalogueFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg.tv_input_id", tvInputId);
        args.putStringArrayList(ARG_CATALOGUE_ENTRY_PATH, new ArrayList<>(catalogue.getPath(entry)));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Checks.checkNotNull(args);

        // Only a SetupActivity host supplies the catalogue; any other host leaves it null and the
        // following check throws.
        FragmentActivity activity = requireActivity();
        if (activity instanceof SetupActivity) {
            catalogue = ((SetupActivity) activity).getCatalogue();
        }
        Checks.checkState(catalogue != null);

        ArrayList<String> path = args.getStringArrayList(ARG_CATALOGUE_ENTRY_PATH);
        Checks.checkNotNull(path);
        currentEntry = catalogue.getEntry(path);

        // Called last so that catalogue and currentEntry are already set when the superclass's
        // creation steps run.
        super.onCreate(savedInstanceState);
    }


    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(@Nullable Bundle savedState) {
        Context context = requireContext();
        // The parent is null at the top level, which leaves the breadcrumb empty.
        Catalogue.Entry parent = catalogue.getParent(currentEntry);

        return new GuidanceStylist.Guidance(
                currentEntry.getDisplayName(context),
                currentEntry.localize(context,
                        ((CatalogueEntryImpl) currentEntry).localizedDescriptions,
                        ((CatalogueEntryImpl) currentEntry).description),
                parent != null
                        ? parent.getDisplayName(context)
                        : null,
                context.getDrawable(R.drawable.ic_setup_catalogue));
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, @Nullable Bundle savedState) {
        Context context = requireContext();

        //noinspection ConstantConditions
        ImmutableList<Catalogue.Entry> entries = ((CatalogueEntryImpl) currentEntry).next;
        // A screen must be opened for an entry that has a child list; an entry without one fails
        // here.
        Checks.checkNotNull(entries);

        final int size = entries.size();
        for (int i = 0; i < size; i++) {
            // Ids follow list position, e.g. the third child gets 1002; a skipped child still uses
            // its number, so ids can have gaps.
            final int actionId = 1000 + i;

            Catalogue.Entry e = entries.get(i);
            ImmutableList<Catalogue.Entry> next = ((CatalogueEntryImpl) e).next;
            // An entry with children is shown as a branch even if it also has a playlist.
            if (next != null) {
                // next!
                nextEntries.put(actionId, e);
                // The plural form is picked by child count, e.g. 3 children give the text for 3
                // with 3 filled in.
                String sub = getResources().getQuantityString(
                        R.plurals.iptv_setup_catalogue_action_description, next.size(), next.size());

                actions.add(new GuidedAction.Builder(context)
                        .id((long) actionId)
                        .title(e.getDisplayName(context))
                        .description(sub)
                        .hasNext(true)
                        .build());
            } else if (((CatalogueEntryImpl) e).playlist != null) {
                // playlist
                playlistEntries.put(actionId, e);
                Uri url = ((CatalogueEntryImpl) e).playlist;
                actions.add(new GuidedAction.Builder(context)
                        .id((long) actionId)
                        .title(e.getDisplayName(context))
                        .description(url.toString())
                        .build());
            } else {
                // Entries with neither part get no action and cannot be chosen.
                logger.warn("Entry [{}] doesn't have 'playlist' or 'next'", e);
            }
        }
    }

    @Override
    public void onGuidedActionClicked(@NonNull GuidedAction action) {
        final int actionId = (int) action.getId();
        // Cleared first so that a branch click leaves no stale playlist for a later overview.
        selectedPlaylistEntry = null;

        // Playlist ids are checked before branch ids; both maps share the 1000-based id range, and
        // each id is put into at most one of them.
        Catalogue.Entry maybePlaylist = playlistEntries.get(actionId);
        if (maybePlaylist != null) {
            selectedPlaylistEntry = maybePlaylist;
            Uri playlist = ((CatalogueEntryImpl) selectedPlaylistEntry).playlist;
            Checks.checkNotNull(playlist);
            requestOverview(playlist);
            return;
        }

        Catalogue.Entry maybeNext = nextEntries.get(actionId);
        if (maybeNext != null) {
            String catalogueNextEntryName = ((CatalogueEntryImpl) maybeNext).name;
            LabeledAnalyticsEvent event = new LabeledAnalyticsEvent(
                    getString(R.string.a_setup_catalogue_category),
                    getString(R.string.a_setup_event_catalogue_entry_selected),
                    catalogueNextEntryName);
            // Copied to a local so that the null check and the call use the same reference.
            Subject<Object> lifecycleSubject = this.lifecycleSubject;
            if (lifecycleSubject != null) {
                lifecycleSubject.onNext(event);
            }

            // Pushes the child level as a new step with the same tv input and catalogue, so going
            // back returns to this level.
            GuidedStepSupportFragment.add(
                    requireFragmentManager(),
                    CatalogueFragment.newInstance(tvInputId, catalogue, maybeNext)
            );
            return;
        }

        // Any id that is in neither map throws.
        throw new IllegalStateException("Unexpected action: " + actionId);
    }

    @Override
    public void onOverviewReceived(@NonNull Uri playlistUri, @NonNull PlaylistOverview response) {
        // Only a playlist click sets this before calling requestOverview.
        Checks.checkState(selectedPlaylistEntry != null);

        // getFragmentManager returns null once this fragment is detached; the reply is then
        // dropped without opening the next step.
        FragmentManager childFragmentManager = getFragmentManager();
        if (childFragmentManager == null) {
            logger.warn("Fragment manager is dead. Ignore callback");
            return;
        }

        // Each discovered URI is wrapped as a Resource with null as its second value. The
        // catalogue then adjusts the list for the chosen entry before it is handed on.
        ImmutableList<Uri> discoveredResources = ((PlaylistOverviewImpl) response).resources;
        ImmutableList.Builder<Resource<Uri>> resources = ImmutableList.builder();
        for (Uri resource : discoveredResources) {
            resources.add(Resource.create(resource, null));
        }
        //noinspection ConstantConditions
        ImmutableList<Resource<Uri>> processed = catalogue.processResources(
                selectedPlaylistEntry,
                resources.build());

        PlaylistConfigureFragment fragment = new PlaylistConfigureFragment();
        Bundle args = new Bundle(8);
        // The processed list travels in the next step's arguments together with the URI and the
        // overview.
        PlaylistConfigureFragment.fillArguments(args, tvInputId, playlistUri, response, processed);
        fragment.setArguments(args);
        GuidedStepSupportFragment.add(childFragmentManager, fragment);
    }
}
