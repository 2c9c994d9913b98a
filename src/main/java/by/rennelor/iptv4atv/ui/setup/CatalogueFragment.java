/*
 * Walks a tree of catalogue entries during setup, one level per fragment. Each instance gets a
 * path of entry names in its arguments, looks up that entry in the Catalogue supplied by
 * SetupActivity, and lists the entry's children as actions. Choosing a child that has children
 * pushes a new CatalogueFragment with the longer path; choosing a leaf passes its playlist Uri to
 * generatePlaylist. When onPlaylistReady is called, the playlist's EPG list is adjusted by the EPG
 * sections of each entry along the chosen path, root first, and handed to
 * PlaylistConfigureFragment.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import checks.Assertions;
import by.rennelor.soltedor.R;
import app.epg2.Catalogue;
import app.epg2.EpgSection2;
import com.google.common.collect.ImmutableList;
import epg.EpgResource;
import epg.EpgSettings;
import epg.EpgSettingsBase;
import app.events.UserAction;
import app.playlist.PlaylistOverviewBase;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogueFragment extends PlaylistSelectorFragment {

    public static final Logger LOG = LoggerFactory.getLogger("CatalogueFragment");

    /**
     * Entry names from the root down to this fragment's entry; the first element is the root's
     * name, and onCreate makes the list non-empty.
     */
    public ImmutableList<String> path;
    /**
     * path plus the name of the last clicked child, rebuilt on each click; onPlaylistReady
     * requires it to be set.
     */
    public ImmutableList<String> resolvedPath;

    @Nullable
    public Catalogue catalogue;
    @Nullable
    public Catalogue.Entry currentEntry;

    @Override
    public final void onCreateActions(@NonNull List<GuidedAction> actions,
                                      @Nullable Bundle savedInstanceState) {
        final Context context = requireContext();

        final ImmutableList<Catalogue.Entry> children = currentEntry.getChildren();

        for (int childIndex = 0, childrenSize = children.size(); childIndex < childrenSize; childIndex++) {
            // Action ids are ENTRY_ID_BASE plus the child's index, so the third child gets 103,
            // and a click maps back to the same position in getChildren().
            final long actionId = ENTRY_ID_BASE + childIndex;
            final Catalogue.Entry childEntry = children.get(childIndex);

            final AbstractCollection<Catalogue.Entry> grandEntries = childEntry.getChildren();
            // A child with its own children becomes a navigation row showing their count. A leaf
            // needs a playlist or it is skipped with a warning; a skipped child still uses up its
            // index, so later ids keep matching list positions.
            if (!grandEntries.isEmpty()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(actionId)
                        .title(childEntry.getLocalizedName(context))
                        .description(getResources().getQuantityString(
                                R.plurals.iptv_setup_catalogue_action_description,
                                grandEntries.size(),
                                grandEntries.size()))
                        .hasNext(true)
                        .build());
            } else {
                // create playlist entry
                final Uri playlist = childEntry.getPlaylist();
                if (playlist != null) {
                    actions.add(new GuidedAction.Builder(context)
                            .id(actionId)
                            .title(childEntry.getLocalizedName(context))
                            .description(playlist.toString())
                            .build());
                } else {
                    LOG.warn("Entry [{}] doesn't have 'playlist' or 'next'", childEntry);
                }
            }
        }
    }

    @Override
    @NonNull
    public final GuidanceStylist.Guidance onCreateGuidance(@Nullable Bundle savedInstanceState) {
        final Context context = requireContext();
        // The parent path drops the last name, and the parent's name becomes the breadcrumb; for a
        // one-element root path the parent path is the empty list.
        final List<String> parentPath = path.isEmpty() ? null : path.subList(0, path.size() - 1);
        final Catalogue.Entry parent = parentPath == null ? null : catalogue.findByPath(parentPath);

        return new GuidanceStylist.Guidance(
                currentEntry.getLocalizedName(context),
                Catalogue.Entry.localize(context, currentEntry.getNotesLocalized(), currentEntry.getNote()),
                parent != null ? parent.getLocalizedName(context) : null,
                ContextCompat.getDrawable(context, R.drawable.ic_setup_catalogue));
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction action) {
        final long actionId = action.getId();

        // Reverses the id scheme from onCreateActions: id 103 selects the child at index 2.
        final Catalogue.Entry selectedEntry = currentEntry.getChildren().get(
                (int) (actionId - ENTRY_ID_BASE));

        Assertions.assertTrue("Root path was not resolved properly", !path.isEmpty());
        final ImmutableList.Builder<String> pathBuilder = ImmutableList.builderWithExpectedSize(path.size() + 1);
        pathBuilder.addAll(path);
        pathBuilder.add(selectedEntry.getName());
        resolvedPath = pathBuilder.build();

        // A leaf gets a row only when it has a playlist, so requireNonNull here expects that Uri
        // to be set.
        if (selectedEntry.getChildren().isEmpty()) {
            // we have a playlist
            final Uri playlist = selectedEntry.getPlaylist();
            Objects.requireNonNull(playlist);

            generatePlaylist(playlist);

        } else {
            // we have child nodes, treat it as category node
            final FragmentManager manager = getParentFragmentManager();
            final CatalogueFragment fragment = new CatalogueFragment();
            final Bundle args = new Bundle();
            // The new fragment reads this key in its own onCreate and resolves its entry from the
            // full path.
            args.putStringArrayList("arg.catalogue.entry.path", new ArrayList<>(resolvedPath));
            fragment.setArguments(args);
            GuidedStepSupportFragment.add(manager, fragment);
        }

        // The selection event is logged for both branches, with the entry's raw name rather than
        // its localized title.
        logEvent(new UserAction(
                getString(R.string.a_setup_catalogue_category),
                getString(R.string.a_setup_event_catalogue_entry_selected),
                selectedEntry.getName()));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, and the path list must be present,
        // though it may be empty.
        final Bundle args = requireArguments();
        final FragmentActivity activity = requireActivity();

        if (activity instanceof SetupActivity) {
            catalogue = ((SetupActivity) activity).getTvInputSetupHelper();
        }

        // The catalogue is available only when the host is SetupActivity; any other host fails
        // this check.
        Assertions.checkState(catalogue != null);

        path = ImmutableList.copyOf(Objects.requireNonNull(
                args.getStringArrayList("arg.catalogue.entry.path")));
        // An empty path marks the root: it becomes a one-element list holding the name of the
        // entry that findByPath(null) returns.
        if (path.isEmpty()) {
            // it's root invocation
            path = ImmutableList.of(
                    Objects.requireNonNull(catalogue.findByPath(null)).getName());
        }

        // Both path and currentEntry are set before super.onCreate, because onCreateActions and
        // onCreateGuidance read them.
        currentEntry = catalogue.findByPath(path);

        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onPlaylistReady(@NonNull Uri playlist, @NonNull PlaylistOverviewBase overview) {
        Assertions.checkState(resolvedPath != null);

        // The callback may arrive after the fragment has been detached; in that case it only logs
        // a warning and pushes nothing.
        if (isAdded()) {
            // EPGs listed by the playlist start with null settings; the catalogue sections below
            // may replace or extend them.
            final ImmutableList.Builder<EpgResource> epgsBuilder = new ImmutableList.Builder<>();
            for (Uri epgUri : overview.getEpgUris()) {
                epgsBuilder.add(EpgResource.create(epgUri, null));
            }
            ImmutableList<EpgResource> epgs = epgsBuilder.build();

            // inject some EPGs from catalogue.
            final ImmutableList<EpgResource> modifiedEpgs;
            // With no catalogue root, the playlist's EPG list is passed on unchanged.
            Catalogue.Entry entry = catalogue.root.get();
            if (entry == null) {
                modifiedEpgs = ImmutableList.copyOf(epgs);
            } else {
                // entries along the resolved path, starting from the root
                final List<Catalogue.Entry> pathEntries = new ArrayList<>(resolvedPath.size());
                pathEntries.add(entry);
                // Index 0 is skipped because it holds the root's name; each later name is searched
                // among the previous entry's children. The walk stops at the first name that is
                // not found, so deeper entries are then ignored; a path like [root, a, b] gives up
                // to three entries.
                for (int i = 1; i < resolvedPath.size() && entry != null; i++) {
                    entry = Catalogue.findChild(entry.getChildren(), resolvedPath.get(i));
                    if (entry != null) {
                        pathEntries.add(entry);
                    }
                }

                // Sections are applied root first, and each entry with sections rewrites epgs, so
                // a deeper entry sees what shallower ones produced and can change or remove an EPG
                // they added.
                for (Catalogue.Entry pathEntry : pathEntries) {
                    final ImmutableList<EpgSection2> sections = pathEntry.getEpgSections();
                    if (sections != null && !sections.isEmpty()) {
                        final ImmutableList.Builder<EpgResource> mixed =
                                ImmutableList.builderWithExpectedSize(epgs.size());
                        for (EpgResource epg : epgs) {
                            final Uri epgUri = (Uri) epg.getResource();
                            final EpgSettings.EpgSettingsBuilder settings = epg.getSettings().toBuilder();
                            boolean removed = false;
                            for (EpgSection2 section : sections) {
                                final Uri sectionUri = section.getUri();
                                // A section with no Uri applies to every EPG; one with a Uri
                                // applies only to the EPG with an equal Uri.
                                if (sectionUri != null && !sectionUri.equals(epgUri)) {
                                    continue;
                                }
                                // 0 overrides settings, 1 adds an EPG, 2 removes it
                                final int sectionAction = section.getAction();
                                // A remove drops this EPG and stops the scan, so later sections
                                // for it have no effect.
                                if (sectionAction == 2) {
                                    removed = true;
                                    break;
                                } else if (sectionAction == 1) {
                                    // added after all existing EPGs are processed
                                } else if (sectionAction == 0) {
                                    final EpgSettingsBase overrides = section.getSettings();
                                    // Only values the section marks as set are copied: a null
                                    // encoding becomes "unspecified", and a logo or categories
                                    // flag other than -1 is stored as 1 or 0 from its boolean
                                    // getter.
                                    if (overrides != null) {
                                        if (overrides.hasTimeZoneCorrectionValue()) {
                                            settings.setTimeZoneCorrectionMinValue(overrides.getTimeZoneCorrectionMinValue());
                                        }
                                        if (overrides.hasArchiveEncodingValue()) {
                                            String encoding = overrides.getArchiveEncodingValue();
                                            if (encoding == null) {
                                                encoding = "unspecified";
                                            }
                                            settings.setArchiveEncodingValue(encoding);
                                        }
                                        if (overrides.hasJtvEncodingValue()) {
                                            String language = overrides.getJtvEncodingValue();
                                            if (language == null) {
                                                language = "unspecified";
                                            }
                                            settings.setJtvEncodingValue(language);
                                        }
                                        if (overrides.getLoadLogoValue() != -1) {
                                            settings.setLoadLogoValue(overrides.isLoadLogo() ? 1 : 0);
                                        }
                                        if (overrides.getLoadCategoriesAsGenresValue() != -1) {
                                            settings.setLoadCategoriesAsGenresValue(overrides.isLoadCategoriesAsGenres() ? 1 : 0);
                                        }
                                    }
                                } else {
                                    Catalogue.LOG.warn("Unknown action: {}", sectionAction);
                                }
                            }
                            // A kept EPG carries the settings merged from all matching override
                            // sections in section order.
                            if (!removed) {
                                mixed.add(EpgResource.create(epgUri, settings.build()));
                            }
                        }
                        // Added EPGs go after the existing ones, in section order, with the
                        // section's own settings; sections of deeper entries can still override or
                        // remove them.
                        for (EpgSection2 section : sections) {
                            if (section.getAction() == 1) {
                                Assertions.assertTrue("Empty url for 'add' action", section.getUri() != null);
                                mixed.add(EpgResource.create(section.getUri(), section.getSettings()));
                            }
                        }
                        epgs = mixed.build();
                    }
                }
                modifiedEpgs = ImmutableList.copyOf(epgs);
            }

            final FragmentManager manager = getParentFragmentManager();
            final PlaylistConfigureFragment fragment = new PlaylistConfigureFragment();
            // The capacity 8 only sizes the Bundle; fillArguments writes the playlist, its
            // overview and the adjusted EPG list.
            final Bundle args = new Bundle(8);
            PlaylistConfigureFragment.fillArguments(args, playlist, null, overview, modifiedEpgs, null);
            fragment.setArguments(args);
            GuidedStepSupportFragment.add(manager, fragment);
        } else {
            LOG.warn("Fragment manager is dead. Ignore callback");
        }
    }

    /**
     * Child rows take ids 101, 102 and upward, one per child index.
     */
    public static final long ENTRY_ID_BASE = 101;
}
