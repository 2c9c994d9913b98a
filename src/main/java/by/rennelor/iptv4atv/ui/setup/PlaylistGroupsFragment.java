/*
 * Lets the user choose, for one playlist, which channel groups are excluded and which genres each
 * group maps to, then returns the edited settings to the parent fragment. onCreate reads the
 * overview, settings and flags from the arguments or the saved state, and buildActions turns them
 * into one expandable row per group, each with an exclude checkbox and one checkbox per genre.
 * Each click builds a new immutable settings object from settings.toBuilder(), stores it in the
 * settings field and refreshes only the changed row, except the all-groups action, which rebuilds
 * every row. Row and sub-action ids encode the group's index into groupNames and the genre's index
 * into GENRE_KEYS, so both lists must keep their order while the fragment lives. The save button
 * posts the settings as a fragment result and pops this step.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;


import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import checks.Assertions;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.collect.UnmodifiableListIterator;


import app.events.UserActionBase;

import app.playlist.filter.ValueFilter;

import genres.GroupExclusionChange;
import genres.GroupIndex;


import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.playlist.PlaylistOverviewBase;
import app.playlist.PlaylistSettings;
import app.playlist.PlaylistSettingsBase;

import org.apache.commons.lang3.StringUtils;

public class PlaylistGroupsFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("PlaylistGroupsFragment");

    /**
     * These keys are used for both the arguments and the saved state bundle, because onCreate
     * reads whichever bundle applies with the same keys.
     */
    private static final String ARG_PLAYLIST_SETTINGS = "arg.playlist.groups.playlist_settings";
    private static final String ARG_PLAYLIST_OVERVIEW = "arg.playlist.groups.playlist_overview";
    private static final String ARG_HAS_EPG = "arg.playlist.groups.has_epg";
    private static final String ARG_IGNORE_ALL = "arg.playlist.groups.ignore_all";

    /**
     * These are raw types: the list holds String keys and the map maps each key to an Integer
     * string resource id, and every use casts them.
     */
    public static final ImmutableList GENRE_KEYS;
    public static final ImmutableMap GENRE_TITLES_STRING;

    static {
        // Twelve keys plus the five in the varargs array give 17 genres. Genre ids use a key's
        // position after sorting, not its order here. In sorted order ANIMAL_WILDLIFE is 0 and
        // ENTERTAINMENT is 5, so adding a key moves the index of every key that sorts after it.
        AbstractCollection genreKeys = ImmutableList.of("FAMILY_KIDS", "SPORTS", "SHOPPING", "MOVIES", "COMEDY",
                "TRAVEL", "DRAMA", "EDUCATION", "ANIMAL_WILDLIFE", "NEWS", "GAMING", "ARTS",
                new String[]{"ENTERTAINMENT", "LIFE_STYLE", "MUSIC", "PREMIER", "TECH_SCIENCE"});

        // Genre keys are kept in sorted order
        GENRE_KEYS = ImmutableList.sortedCopyOf(genreKeys);

        // Every key in GENRE_KEYS needs an entry here. buildActions and formatGenres cast the
        // lookup to Integer and use it as a resource id, so a missing key gives null at that
        // point.
        ImmutableMap.Builder titles = ImmutableMap.builderWithExpectedSize(GENRE_KEYS.size());
        titles.put("FAMILY_KIDS", R.string.iptv_setup_genre_family_kids);
        titles.put("SPORTS", R.string.iptv_setup_genre_sports);
        titles.put("SHOPPING", R.string.iptv_setup_genre_shopping);
        titles.put("MOVIES", R.string.iptv_setup_genre_movies);
        titles.put("COMEDY", R.string.iptv_setup_genre_comedy);
        titles.put("TRAVEL", R.string.iptv_setup_genre_travel);
        titles.put("DRAMA", R.string.iptv_setup_genre_drama);
        titles.put("EDUCATION", R.string.iptv_setup_genre_education);
        titles.put("ANIMAL_WILDLIFE", R.string.iptv_setup_genre_animal_wildlife);
        titles.put("NEWS", R.string.iptv_setup_genre_animal_news);
        titles.put("GAMING", R.string.iptv_setup_genre_animal_gaming);
        titles.put("ARTS", R.string.iptv_setup_genre_animal_arts);
        titles.put("ENTERTAINMENT", R.string.iptv_setup_genre_animal_entertainment);
        titles.put("LIFE_STYLE", R.string.iptv_setup_genre_animal_life_style);
        titles.put("MUSIC", R.string.iptv_setup_genre_animal_music);
        titles.put("PREMIER", R.string.iptv_setup_genre_animal_premier);
        titles.put("TECH_SCIENCE", R.string.iptv_setup_genre_animal_tech_science);
        GENRE_TITLES_STRING = titles.build();
    }

    /**
     * Indexes into groupNames are stored in action ids, so this list must not be reordered or
     * replaced while rows exist.
     */
    public PlaylistOverviewBase playlistOverview;
    public ImmutableList groupNames;

    /**
     * The settings object is replaced on each edit, not changed in place. This is the value that
     * is saved on recreation and returned on save.
     */
    public PlaylistSettingsBase settings;
    /**
     * When false, the genre checkboxes are disabled, the genres divider shows a warning and the
     * genre descriptions are struck through.
     */
    public boolean hasEpg;
    /**
     * True means the all-groups action excludes every group; false means it clears all exclusions.
     */
    public boolean ignoreAll;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // On recreation the saved state wins over the arguments, so edits made before the restart are kept.
        final Bundle sourceBundle = (savedInstanceState != null) ? savedInstanceState : requireArguments();

        playlistOverview = (PlaylistOverviewBase) sourceBundle.getParcelable(ARG_PLAYLIST_OVERVIEW);
        Objects.requireNonNull(playlistOverview);

        // elementSet gives each group name once. buildGroupTitle reads the per-group channel count
        // from the same multiset.
        groupNames =  playlistOverview.getGroups().elementSet().asList();

        settings = (PlaylistSettingsBase) sourceBundle.getParcelable(ARG_PLAYLIST_SETTINGS);
        hasEpg = sourceBundle.getBoolean(ARG_HAS_EPG);
        // newInstance never puts this key, so a fresh start defaults to true and only a saved
        // state can bring back false.
        ignoreAll = sourceBundle.getBoolean(ARG_IGNORE_ALL, true);

        // This runs only on a fresh start. When the exclude set contains every group name,
        // every group counts as excluded and the all-groups action switches to enable-all. The
        // names are compared, not only the counts.
        if (savedInstanceState == null && settings.getExcludeGroups().containsAll(groupNames)) {

            // With an empty groupNames, containsAll is also true, so a playlist without groups
            // starts in enable-all mode as well.
            LOG.debug("All groups are ignored. Switch to enable-all.");
            ignoreAll = false;
        }

        // The fields are assigned first because buildActions, reached through onCreateActions,
        // reads settings, groupNames and ignoreAll.
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ARG_PLAYLIST_OVERVIEW, playlistOverview);
        // settings is saved in its edited form, so changes survive recreation before the user
        // presses save.
        outState.putParcelable(ARG_PLAYLIST_SETTINGS, settings);
        outState.putBoolean(ARG_HAS_EPG, hasEpg);
        outState.putBoolean(ARG_HAS_EPG, hasEpg);
        // ignoreAll is saved so that a restore keeps the mode and skips the enable-all switch in
        // onCreate.
        outState.putBoolean(ARG_IGNORE_ALL, ignoreAll);

        super.onSaveInstanceState(outState);
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The arguments are the title, description, breadcrumb and icon of the guidance panel, in
        // the order the Guidance constructor takes them.
        return new GuidanceStylist.Guidance(
            getString(R.string.iptv_setup_playlist_groups_title),
            getString(R.string.iptv_setup_playlist_groups_desc),
            getString(R.string.iptv_setup_playlist_configure_title),
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_setup_settings_groups)
        );
    }

    @Override
    public final void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // This button's id is -4, which onGuidedActionClicked handles as the save-and-return path.
        actions.add(new GuidedAction.Builder(requireContext())
            .clickAction(ACTION_ADD_PLAYLIST)
            .build());
    }

    @Override
    public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());
    }

    /**
     * Builds the whole list fresh from the current fields: the all-groups action, a divider, then
     * one row per group in groupNames order. It runs at creation and again after the all-groups
     * toggle, so every row shows the settings as they are at that moment.
     */
    public final ImmutableList buildActions() {
        final Context context = requireContext();

        final GroupIndex groupsToGenres = settings.getGroupsToGenres();

        // Group row ids start at GROUP_ITEM_ID_BASE and must stay below ACTION_TOGGLE_BASE. That
        // leaves room for 10100 - 200 = 9900 groups, and any further groups get no row.
        final int groupsCount =
            Math.min(groupNames.size(), (int) (ACTION_TOGGLE_BASE - GROUP_ITEM_ID_BASE));

        final ImmutableList.Builder actions = ImmutableList.builderWithExpectedSize(groupsCount + 1);

        final GuidedAction.Builder allGroupsAction = new GuidedAction.Builder(context);
        allGroupsAction.id(ACTION_ALL_GROUPS);
        // The title and description say what a click will do: ignore all while ignoreAll is true,
        // enable all otherwise.
        allGroupsAction.title(ignoreAll
            ? R.string.iptv_setup_groups_all_groups_ignore_title
            : R.string.iptv_setup_groups_all_groups_enable_title);
        allGroupsAction.multilineDescription(true);
        allGroupsAction.description(ignoreAll
            ? R.string.iptv_setup_groups_all_groups_ignore_desc
            : R.string.iptv_setup_groups_all_groups_enable_desc);
        allGroupsAction.icon(R.drawable.ic_setup_groups_action_ignore_all);
        actions.add(allGroupsAction.build());

        actions.add(createDividerAction());

        for (int group = 0; group != groupsCount; ++group) {

            final String groupName = (String) groupNames.get(group);
            final ImmutableSet<String> genres = groupsToGenres.genresOf(groupName);
            // For example, group 3 gets row id 203.
            final long groupActionId = group + GROUP_ITEM_ID_BASE;
            final Spanned groupTitle = buildGroupTitle(groupName);
            final CharSequence groupDescription = formatGenres(genres);

            final Context actionContext = requireContext();
            final ImmutableList.Builder subActions =
                ImmutableList.builderWithExpectedSize(GENRE_KEYS.size() + 2);

            final boolean excluded = settings.getExcludeGroups().contains((String) groupNames.get(group));
            final GuidedAction.Builder excludeAction = new GuidedAction.Builder(actionContext);
            // Toggle ids step by 100 per group from ACTION_TOGGLE_BASE, so group 3's exclude
            // checkbox is 10400. The spacing leaves room for that group's genre ids right after
            // it.
            final long toggleActionId = group * 100 + ACTION_TOGGLE_BASE;
            excludeAction.id(toggleActionId);
            excludeAction.title(R.string.iptv_setup_groups_group_sub_action_exclude_title);
            excludeAction.checked(excluded);
            // A check set id of -1 makes this an independent checkbox rather than one option in a
            // radio group.
            excludeAction.checkSetId(-1);
            subActions.add(excludeAction.build());

            final SpannableString warning;
            // With guide data no warning is needed, and the divider gets no description.
            if (hasEpg) {
                warning = null;
            } else {
                final String warningText = getString(R.string.iptv_setup_groups_group_genres_divider_warn_desc);
                final Context warningContext = requireContext();
                warning = new SpannableString(warningText);
                Assertions.setColor(warning, warningContext, R.color.action_warn);
            }

            final GuidedAction.Builder dividerAction = new GuidedAction.Builder(actionContext);
            dividerAction.id(ACTION_DIVIDER);
            final String dividerTitle = getString(R.string.iptv_setup_groups_group_genres_divider_title);
            // The divider title resource is parsed as HTML. The flag form of fromHtml exists from
            // API 24; older releases use the one-argument call.
            dividerAction.title((Build.VERSION.SDK_INT >= 24)
                ? Html.fromHtml(dividerTitle, 0)
                : Html.fromHtml(dividerTitle));
            dividerAction.multilineDescription(warning != null);
            dividerAction.description(warning);
            dividerAction.enabled(warning != null);
            // The divider is not focusable, so focus moves from the exclude checkbox straight to
            // the genres.
            dividerAction.focusable(false);
            subActions.add(dividerAction.build());

            // Genre ids sit 10 to 26 above their group's toggle id, so their offset from the base
            // is never a multiple of 100. onSubGuidedActionClicked relies on this to tell them
            // apart from toggles.
            for (int genre = 0; genre != GENRE_KEYS.size(); ++genre) {
                final String genreKey = (String) GENRE_KEYS.get(genre);
                final GuidedAction.Builder genreAction = new GuidedAction.Builder(actionContext);
                // For group 3 and genre index 5 the id is 10 + 10400 + 5 = 10415, which onSubGuidedActionClicked
                // maps back with groupIndexOf and the modulo 100.
                genreAction.id(10L + toggleActionId + genre);
                final Integer genreTitle = (Integer) GENRE_TITLES_STRING.get(genreKey);
                genreAction.title(genreTitle);
                // The checkbox starts checked when the group's current genre set contains this
                // key.
                genreAction.checked(genres.contains(genreKey));
                genreAction.checkSetId(-1);
                // Genre checkboxes can only be changed when the playlist has guide data.
                genreAction.enabled(hasEpg);
                subActions.add(genreAction.build());
            }

            final ImmutableList groupSubActions = subActions.build();

            // Group action holding the exclude toggle and the genre sub actions
            final GuidedAction.Builder groupBuilder = new GuidedAction.Builder(actionContext);
            // onSubGuidedActionClicked recomputes this id as GROUP_ITEM_ID_BASE + group index to
            // find the row again, so both places must use the same formula.
            groupBuilder.id(groupActionId);
            groupBuilder.title(groupTitle);
            groupBuilder.description(groupDescription);
            groupBuilder.subActions(groupSubActions);
            final GuidedAction groupAction = groupBuilder.build();
            actions.add(groupAction);
        }


        return actions.build();
    }

    /**
     * Returns null for an empty set, which leaves the row without a description. Otherwise the
     * keys are sorted, mapped to their titles and joined with commas. abbreviate then cuts the
     * text to at most 50 characters, ending a cut string with an ellipsis. For {NEWS, ARTS}, the
     * keys sort to ARTS, NEWS and their titles are joined in that order.
     */
    public final CharSequence formatGenres(ImmutableSet<String> genres) {
        if (genres.isEmpty()) {
            return null;
        }

        AbstractCollection genreList = genres.asList();
        ImmutableList lookup = ImmutableList.sortedCopyOf(genreList);

        final List list = new ArrayList<>(lookup.size());

        UnmodifiableListIterator iter = lookup.listIterator(0);
        while (iter.hasNext()) {
            list.add(getString((Integer) GENRE_TITLES_STRING.get((String) iter.next())));
        }

        CharSequence allGroups = StringUtils.abbreviate(TextUtils.join(", ", list), 50);
        // Without guide data the whole text is struck through, matching the disabled genre
        // checkboxes.
        if (!hasEpg) {
            SpannableString coloredText = new SpannableString(allGroups);
            coloredText.setSpan(new StrikethroughSpan(), 0, coloredText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            allGroups = coloredText;
        }
        return allGroups;
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction action) {
        // The id is cast to int and the cases are literals: 101 is ACTION_ALL_GROUPS and -4 is
        // ACTION_ADD_PLAYLIST. Changing either constant means changing its case too.
        switch ((int) action.getId()) {
            case 101: {
                PlaylistSettings.Builder updateSettings = settings.toBuilder();

                ImmutableSet groups;

                // When ignoreAll is true every group name goes into the exclude set; when false
                // the set is cleared.
                if (ignoreAll) {
                    groups = ImmutableSet.copyOf(groupNames);
                } else {
                    groups = ImmutableSet.of();
                }

                updateSettings.setExcludeGroups(groups);
                PlaylistSettings updatedSettings = updateSettings.build();
                settings = updatedSettings;

                LOG.debug("Groups exclusion was updated: {}", updatedSettings.excludeGroups);

                // The analytics label is picked before ignoreAll flips, so it names the action
                // just taken.
                final String action_title = ignoreAll
                    ? getString(R.string.a_setup_playlist_groups_ignore_all)
                    : getString(R.string.a_setup_playlist_groups_enable_all);
                sendAnalytics(UserActionBase.create(
                    getString(R.string.a_setup_playlist_groups_category),
                    action_title
                ));

                // Flipping the mode and rebuilding every row updates the all-groups title, each
                // exclude checkbox and each group title in one pass.
                ignoreAll = (!ignoreAll);
                setActions(buildActions());

                break;
            }

            case -4: {
                Bundle resultData = new Bundle();
                // The parent reads the settings from this extra under the request key. The step is
                // then popped from the parent's back stack.
                resultData.putParcelable("extra.playlist.settings", settings);

                getParentFragmentManager().setFragmentResult("result.request.key.playlist.settings", resultData);
                getParentFragmentManager().popBackStack();

                sendAnalytics(UserActionBase.create(
                    getString(R.string.a_setup_playlist_groups_category),
                    getString(R.string.a_setup_playlist_groups_updated)
                ));

                break;
            }

            default:
        }
    }

    /**
     * Handles the sub-actions of a group row and tells toggles from genre checkboxes by id. It
     * returns false in every path, which in Leanback keeps the sub-action list expanded so several
     * boxes can be changed one after another.
     */
    @Override
    public final boolean onSubGuidedActionClicked(GuidedAction action) {
        if (action.getId() == ACTION_DIVIDER) {
            return false;
        }

        // An offset that is a multiple of 100 marks an exclude toggle. For example, 10400 - 10100
        // = 300 gives group 3, while 10415 leaves 315 and goes to the genre branch.
        if (action.getId() >= ACTION_TOGGLE_BASE && ((action.getId() - ACTION_TOGGLE_BASE) % 100) == 0) {
            Assertions.checkArgument(
                action.getId() >= ACTION_TOGGLE_BASE && ((action.getId() - ACTION_TOGGLE_BASE) % 100) == 0,
                "Action is not toggle: %d", action.getId()
            );


            final int groupIdx = groupIndexOf(action.getId());
            final String groupName = (String) groupNames.get(groupIdx);

            ImmutableSet updated = settings.getExcludeGroups();

            // isChecked is read as the state chosen by this click. Checking adds the group name,
            // and the ImmutableSet builder drops a repeat.
            if (action.isChecked()) {
                updated = ImmutableSet.builderWithExpectedSize(updated.size() + 1)
                    .addAll(updated).add(groupName).build();
            } else if (!updated.isEmpty() ) {
                ImmutableSet.Builder builder = ImmutableSet.builderWithExpectedSize(updated.size() - 1);
                ValueFilter valueFilter = new ValueFilter(groupName, 4);

                Collection filtered = Collections2.filter(updated, valueFilter);
                builder.addAll(filtered);

                updated = builder.build();
            }

            LOG.debug("Groups exclusion was updated: {}", updated);

            PlaylistSettings.Builder updateSettings = settings.toBuilder();
            updateSettings.setExcludeGroups(updated);
            settings = updateSettings.build();

            // This uses the same row id formula as buildActions, so group 3's row 203 is found and
            // its title is redrawn with the excluded or the normal template.
            final long actionId = GROUP_ITEM_ID_BASE + groupIdx;

            GuidedAction groupAction = findActionById(actionId);
            groupAction.setTitle(buildGroupTitle(groupName));
            notifyActionChanged(findActionPositionById(actionId));

        } else {

            final int groupIdx = groupIndexOf(action.getId());
            final String groupName = (String) groupNames.get(groupIdx);
            // For 10415 this gives (10415 - 10100 - 10) % 100 = 5, which is ENTERTAINMENT in the
            // sorted GENRE_KEYS.
            final int genreIdx = (int) (action.getId() - ACTION_TOGGLE_BASE - 10) % 100;
            final String genre = (String) GENRE_KEYS.get(genreIdx);
            // Genres are read from the current settings, not from the row, so they include earlier
            // clicks.
            final ImmutableSet genres = settings.getGroupsToGenres().genresOf(groupName);

            ImmutableSet updated;

            if (action.isChecked()) {
                ImmutableSet.Builder set = ImmutableSet.builderWithExpectedSize(genres.size() + 1);
                updated = (ImmutableSet) set
                    .addAll((Collection) genres)
                    .add(genre)
                    .build();
            } else {
                ImmutableSet.Builder set = ImmutableSet.builderWithExpectedSize(genres.size() - 1);

                updated = (ImmutableSet)
                    set.addAll(Collections2.filter(genres, new ValueFilter(genre, 3))).build();
            }

            LOG.debug("Mapping updated: {} => {}", groupName, updated);

            PlaylistSettings.Builder updateSettings = settings.toBuilder();

            GroupIndex groupsToGenres = settings.getGroupsToGenres();

            // The new map is the filtered old entries plus this group's new set.
            // ImmutableMap.Builder.build rejects duplicate keys, so the filtered entries must no
            // longer hold groupName.
            ImmutableMap.Builder updatedMap = ImmutableMap.builderWithExpectedSize(groupsToGenres.getGroupGenres().size());
            updatedMap.putAll(
                (java.lang.Iterable)
                    Sets.filter(groupsToGenres.getGroupGenres().entrySet(), new ValueFilter(groupName, 2)));
            updatedMap.put(groupName, updated);
            updateSettings.setGroupsToGenres(new GroupExclusionChange((ImmutableMap) updatedMap.build()));

            settings = updateSettings.build();

            final long actionId = GROUP_ITEM_ID_BASE + groupIdx;
            // Only the row description changes: null when no genres remain, otherwise the
            // abbreviated list.
            findActionById(actionId).setDescription(formatGenres(updated));
            notifyActionChanged(findActionPositionById(actionId));

        }

        return false;
    }

    /**
     * Builds a group row title from an HTML template holding the group name and a plural channel
     * count; a group with 1 channel uses the singular quantity string. The excluded template is
     * chosen whenever the current exclude set holds the name, so the title follows each setting
     * change.
     */
    public final Spanned buildGroupTitle(String groupName) {
        final int channels = playlistOverview.getGroups().count(groupName);
        final String channelsStr =
            getResources().getQuantityString(R.plurals.iptv_setup_groups_channels_in_group, channels, channels);

        final int template = settings.getExcludeGroups().contains(groupName)
            ? R.string.iptv_setup_groups_group_excluded_title
            : R.string.iptv_setup_groups_group_title;

        // The name is HTML-escaped because the filled template is parsed as HTML below; otherwise
        // a name containing < or & would be read as markup.
        final String title = getString(template, TextUtils.htmlEncode(groupName), channelsStr);

        return (Build.VERSION.SDK_INT >= 24)
            ? Html.fromHtml(title, 0)
            : Html.fromHtml(title);
    }

    /**
     * This value and the literal case -4 in onGuidedActionClicked must match.
     */
    private static final long ACTION_ADD_PLAYLIST = -4L;

    public static final long ACTION_ALL_GROUPS = 101L;


    public static final long ACTION_DIVIDER = 105L;


    /**
     * Group row ids are this base plus the group index.
     */
    public static final long GROUP_ITEM_ID_BASE = 200;

    /**
     * Toggle ids are this base plus 100 per group index; genre ids add 10 plus the genre index on
     * top of the toggle id.
     */
    public static final long ACTION_TOGGLE_BASE = 10_100L;

    /**
     * Works for both toggle and genre ids because the genre offset stays under 100, so 10400 and
     * 10415 both give 3. Ids below the base fail the check.
     */
    public static int groupIndexOf(long actionGroupId) {
        Assertions.checkArgument(actionGroupId >= ACTION_TOGGLE_BASE,
            "Unexpected action: %d", actionGroupId);
        return (int) (actionGroupId - ACTION_TOGGLE_BASE) / 100;
    }

    /**
     * The settings are edited here and sent back under "result.request.key.playlist.settings";
     * hasEpg tells whether the playlist has guide sources.
     */
    public static PlaylistGroupsFragment newInstance(PlaylistOverviewBase overview, PlaylistSettingsBase settings,
                                                     boolean hasEpg) {
        // ARG_IGNORE_ALL is not put here, so onCreate falls back to true and may then switch to
        // enable-all.
        PlaylistGroupsFragment fragment = new PlaylistGroupsFragment();
        Bundle args = new Bundle(3);
        args.putParcelable(ARG_PLAYLIST_OVERVIEW, overview);
        args.putParcelable(ARG_PLAYLIST_SETTINGS, settings);
        args.putBoolean(ARG_HAS_EPG, hasEpg);
        fragment.setArguments(args);
        return fragment;
    }
}
