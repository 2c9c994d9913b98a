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

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import arrays.ArrayUtils;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import checks.Assertions;

import collect.AudioTrackGroups;
import collect.ChannelIndex;
import collect.EmptyStringSet;
import collect.FilteredStringCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import collect.ImmutableStringMap;
import collect.MapFactory;
import collect.StringListIterator;

import compat.platform.ContextCompat;

import app.events.UserActionBase;

import app.playlist.filter.ValueFilter;

import genres.GroupExclusionChange;
import genres.GroupIndex;

import html.HtmlCompat;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import maps.MapFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.playlist.PlaylistOverviewBase;
import app.playlist.PlaylistSettings;
import app.playlist.PlaylistSettingsBase;

import strings.TextEllipsizer;

public class PlaylistGroupsFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("PlaylistGroupsFragment");

    private static final String ARG_PLAYLIST_SETTINGS = "arg.playlist.groups.playlist_settings";
    private static final String ARG_PLAYLIST_OVERVIEW = "arg.playlist.groups.playlist_overview";
    private static final String ARG_HAS_EPG = "arg.playlist.groups.has_epg";
    private static final String ARG_IGNORE_ALL = "arg.playlist.groups.ignore_all";

    public static final AudioTrackGroups GENRE_KEYS;
    public static final ImmutableStringMap GENRE_TITLES_STRING;

    static {
        // A genre's index in the sorted GENRE_KEYS becomes part of its action id, so adding a key
        // renumbers every genre sorted after it. At most 90 keys fit, because the offset 10 +
        // index must stay below 100.
        AbstractCollection genreKeys = ImmutableList.of("FAMILY_KIDS", "SPORTS", "SHOPPING", "MOVIES", "COMEDY",
                "TRAVEL", "DRAMA", "EDUCATION", "ANIMAL_WILDLIFE", "NEWS", "GAMING", "ARTS",
                new String[]{"ENTERTAINMENT", "LIFE_STYLE", "MUSIC", "PREMIER", "TECH_SCIENCE"});

        // Genre keys are kept in sorted order
        Comparable[] sortedKeys = (Comparable[]) genreKeys.toArray(new Comparable[0]);
        ArrayUtils.checkElementsNotNull(sortedKeys.length, sortedKeys);
        Arrays.sort(sortedKeys);
        GENRE_KEYS = ImmutableList.asImmutableList(sortedKeys.length, sortedKeys);

        // Every key in GENRE_KEYS needs an entry here, because buildActions and formatGenres look
        // up a title for each key they show.
        MapFactory.Builder titles = MapFactory.builderWithExpectedSize(GENRE_KEYS.size);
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

    public PlaylistOverviewBase playlistOverview;
    public ImmutableList groupNames;

    public PlaylistSettingsBase settings;
    public boolean hasEpg;
    public boolean ignoreAll;

    @Override
    public final void O(Bundle savedInstanceState) {

        // On recreation the saved state wins over i0(), so edits made before the restart are kept.
        final Bundle sourceBundle = (savedInstanceState != null) ? savedInstanceState : i0();

        playlistOverview = (PlaylistOverviewBase) sourceBundle.getParcelable(ARG_PLAYLIST_OVERVIEW);
        Objects.requireNonNull(playlistOverview);

        // A group's position in this list is encoded in its action ids, so the order must be the
        // same every time it is derived.
        groupNames =  playlistOverview.getGroups().keySet().asList();

        settings = (PlaylistSettingsBase) sourceBundle.getParcelable(ARG_PLAYLIST_SETTINGS);
        hasEpg = sourceBundle.getBoolean(ARG_HAS_EPG);
        // ignoreAll defaults to true when the bundle lacks the key.
        ignoreAll = sourceBundle.getBoolean(ARG_IGNORE_ALL, true);

        // This runs only on a fresh start. When the exclude set is as large as the group list,
        // every group counts as excluded and the all-groups action switches to enable-all. Only
        // the counts are compared, not the names.
        if (savedInstanceState == null && settings.getExcludeGroups().size() == groupNames.size()) {

            LOG.debug("All groups are ignored. Switch to enable-all.");
            ignoreAll = false;
        }

        super.O(savedInstanceState);
    }

    @Override
    public final void Z(Bundle outState) {
        outState.putParcelable(ARG_PLAYLIST_OVERVIEW, playlistOverview);
        outState.putParcelable(ARG_PLAYLIST_SETTINGS, settings);
        outState.putBoolean(ARG_HAS_EPG, hasEpg);
        outState.putBoolean(ARG_HAS_EPG, hasEpg);
        // ignoreAll is saved so that a restore keeps the mode and skips the enable-all switch in
        // O.
        outState.putBoolean(ARG_IGNORE_ALL, ignoreAll);

        super.Z(outState);
    }

    @Override
    public final GuidanceStylist.Guidance D0() {
        return new GuidanceStylist.Guidance(
            C(R.string.iptv_setup_playlist_groups_title),
            C(R.string.iptv_setup_playlist_groups_desc),
            C(R.string.iptv_setup_playlist_configure_title),
            ContextCompat.getDrawable(j0(), R.drawable.ic_setup_settings_groups)
        );
    }

    @Override
    public final void C0(ArrayList actions) {
        actions.add(new GuidedAction.Builder(j0())
            .d(ACTION_ADD_PLAYLIST)
            .o());
    }

    @Override
    public final void A0(ArrayList actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());
    }

    public final AudioTrackGroups buildActions() {
        final Context context = j0();

        final GroupIndex groupsToGenres = settings.getGroupsToGenres();

        // Group rows use ids GROUP_ITEM_ID_BASE + index and must stay below ACTION_TOGGLE_BASE.
        // That allows at most 10100 - 200 = 9900 rows, and later groups get none.
        final int groupsCount =
            Math.min(groupNames.size(), (int) (ACTION_TOGGLE_BASE - GROUP_ITEM_ID_BASE));

        final ImmutableList.Builder actions = ImmutableList.builderWithExpectedSize(groupsCount + 1);

        final GuidedAction.Builder allGroupsAction = new GuidedAction.Builder(context);
        allGroupsAction.b = ACTION_ALL_GROUPS;
        // Title and description name what the next press does: with ignoreAll true, the press
        // excludes every group.
        allGroupsAction.n(ignoreAll
            ? R.string.iptv_setup_groups_all_groups_ignore_title
            : R.string.iptv_setup_groups_all_groups_enable_title);
        allGroupsAction.l(true);
        allGroupsAction.e(ignoreAll
            ? R.string.iptv_setup_groups_all_groups_ignore_desc
            : R.string.iptv_setup_groups_all_groups_enable_desc);
        allGroupsAction.j(R.drawable.ic_setup_groups_action_ignore_all);
        actions.add(allGroupsAction.o());

        actions.add(createDividerAction());

        for (int group = 0; group != groupsCount; ++group) {

            final String groupName = (String) groupNames.get(group);
            final ImmutableSet<String> genres = groupsToGenres.genresOf(groupName);
            final long groupActionId = group + GROUP_ITEM_ID_BASE;
            final Spanned groupTitle = buildGroupTitle(groupName);
            final CharSequence groupDescription = formatGenres(genres);

            final Context actionContext = j0();
            // The sub actions are one exclude toggle, one divider and one entry per genre.
            final ImmutableList.Builder subActions =
                ImmutableList.builderWithExpectedSize(GENRE_KEYS.size + 2);

            final boolean excluded = settings.getExcludeGroups().contains((String) groupNames.get(group));
            final GuidedAction.Builder excludeAction = new GuidedAction.Builder(actionContext);
            // Each group owns a block of 100 ids starting at ACTION_TOGGLE_BASE. The toggle sits
            // at offset 0 and the genres at 10 and up, so group 3 gets toggle 10400 and genres
            // 10410 to 10426.
            final long toggleActionId = group * 100 + ACTION_TOGGLE_BASE;
            excludeAction.b = toggleActionId;
            excludeAction.n(R.string.iptv_setup_groups_group_sub_action_exclude_title);
            excludeAction.c(excluded);
            excludeAction.b(-1);
            subActions.add(excludeAction.o());

            final SpannableString warning;
            // Without EPG the divider carries a warning text coloured with R.color.action_warn.
            // With EPG it has no description.
            if (hasEpg) {
                warning = null;
            } else {
                final String warningText = C(R.string.iptv_setup_groups_group_genres_divider_warn_desc);
                final Context warningContext = j0();
                warning = new SpannableString(warningText);
                Assertions.setColor(warning, warningContext, R.color.action_warn);
            }

            final GuidedAction.Builder dividerAction = new GuidedAction.Builder(actionContext);
            dividerAction.b = ACTION_DIVIDER;
            final String dividerTitle = C(R.string.iptv_setup_groups_group_genres_divider_title);
            // The flags overload of fromHtml exists from API 24, and older releases use the
            // single-argument form.
            dividerAction.c = (Build.VERSION.SDK_INT >= 24)
                ? HtmlCompat.fromHtml(dividerTitle, 0)
                : Html.fromHtml(dividerTitle);
            dividerAction.l(warning != null);
            dividerAction.e = warning;
            dividerAction.g(warning != null);
            dividerAction.h(false);
            subActions.add(dividerAction.o());

            for (int genre = 0; genre != GENRE_KEYS.size; ++genre) {
                final String genreKey = (String) GENRE_KEYS.get(genre);
                final GuidedAction.Builder genreAction = new GuidedAction.Builder(actionContext);
                // For group 3 and genre index 5 the id is 10 + 10400 + 5 = 10415, which I0 maps
                // back with groupIndexOf and the modulo 100.
                genreAction.b = 10L + toggleActionId + genre;
                final Integer genreTitle = (Integer) GENRE_TITLES_STRING.get(genreKey);
                genreAction.n(genreTitle);
                genreAction.c(genres.contains(genreKey));
                genreAction.b(-1);
                genreAction.g(hasEpg);
                subActions.add(genreAction.o());
            }

            final AudioTrackGroups groupSubActions = subActions.build();

            // Group action holding the exclude toggle and the genre sub actions
            final GuidedAction groupAction = new GuidedAction();
            // I0 recomputes this id as GROUP_ITEM_ID_BASE + group index to find the row again, so
            // both places must use the same formula.
            groupAction.b = groupActionId;
            groupAction.d = groupTitle;
            groupAction.h = null;
            groupAction.e = groupDescription;
            groupAction.i = null;
            groupAction.c = null;
            groupAction.j = 0;
            groupAction.k = 524289;
            groupAction.l = 524289;
            groupAction.m = 1;
            groupAction.n = 1;
            groupAction.g = 112;
            groupAction.o = 0;
            groupAction.p = groupSubActions;
            actions.add(groupAction);
        }


        return actions.build();
    }

    /**
     * Builds the group description from genre titles ordered by genre key, joined with ", " and
     * passed to the ellipsizer with a limit of 50. An empty set returns null, leaving the row
     * without a description.
     */
    public final CharSequence formatGenres(ImmutableSet<String> genres) {
        if (genres.isEmpty()) {
            return null;
        }

        AbstractCollection genreList = genres.asList();
        Comparable[] sortedGenres = (Comparable[]) genreList.toArray(new Comparable[0]);
        ArrayUtils.checkElementsNotNull(sortedGenres.length, sortedGenres);
        // Sorting keys rather than translated titles keeps the order the same in every locale.
        Arrays.sort(sortedGenres);
        AudioTrackGroups lookup = ImmutableList.asImmutableList(sortedGenres.length, sortedGenres);

        final List list = new ArrayList<>(lookup.size);

        StringListIterator iter = (StringListIterator) lookup.listIterator(0);
        while (iter.hasNext()) {
            list.add(C((Integer) GENRE_TITLES_STRING.get((String) iter.next())));
        }

        CharSequence allGroups = TextEllipsizer.ellipsize(TextUtils.join(", ", list), 50);
        // Without EPG the whole text is struck through, matching the warning on the divider.
        if (!hasEpg) {
            SpannableString coloredText = new SpannableString(allGroups);
            coloredText.setSpan(new StrikethroughSpan(), 0, coloredText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            allGroups = coloredText;
        }
        return allGroups;
    }

    @Override
    public final void E0(GuidedAction action) {
        // Cases 101 and -4 are ACTION_ALL_GROUPS and ACTION_ADD_PLAYLIST, with the long id cast to
        // int.
        switch ((int) action.b) {
            case 101: {
                PlaylistSettings.Builder updateSettings = settings.toBuilder();

                ImmutableSet groups;

                // With ignoreAll true, every known group is excluded, not only the ones given a
                // row. With false, the exclude set is cleared.
                if (ignoreAll) {
                    groups = ImmutableSet.copyOf(groupNames);
                } else {
                    groups = EmptyStringSet.EMPTY;
                }

                updateSettings.setExcludeGroups(groups);
                PlaylistSettings updatedSettings = updateSettings.build();
                settings = updatedSettings;

                LOG.debug("Groups exclusion was updated: {}", updatedSettings.excludeGroups);

                // The event is named from ignoreAll before it flips below.
                final String action_title = ignoreAll
                    ? C(R.string.a_setup_playlist_groups_ignore_all)
                    : C(R.string.a_setup_playlist_groups_enable_all);
                sendAnalytics(UserActionBase.create(
                    C(R.string.a_setup_playlist_groups_category),
                    action_title
                ));

                // Flip the mode and rebuild every action so all group titles and exclude toggles
                // reflect the new set.
                ignoreAll = (!ignoreAll);
                setActions(buildActions());

                break;
            }

            case -4: {
                Bundle resultData = new Bundle();
                // The receiver must read the settings under "extra.playlist.settings" for the
                // request key "result.request.key.playlist.settings".
                resultData.putParcelable("extra.playlist.settings", settings);

                z().a0(resultData, "result.request.key.playlist.settings");
                z().P();

                sendAnalytics(UserActionBase.create(
                    C(R.string.a_setup_playlist_groups_category),
                    C(R.string.a_setup_playlist_groups_updated)
                ));

                break;
            }

            default:
        }
    }

    @Override
    public final boolean I0(GuidedAction action) {
        // Dividers never change settings.
        if (action.b == ACTION_DIVIDER) {
            return false;
        }

        // An id at offset 0 of a group block is an exclude toggle. Any other id reaching the else
        // branch is treated as a genre entry, and ids below ACTION_TOGGLE_BASE fail the check in
        // groupIndexOf.
        if (action.b >= ACTION_TOGGLE_BASE && ((action.b - ACTION_TOGGLE_BASE) % 100) == 0) {
            Assertions.checkArgument(
                action.b >= ACTION_TOGGLE_BASE && ((action.b - ACTION_TOGGLE_BASE) % 100) == 0,
                "Action is not toggle: %d", action.b
            );


            final int groupIdx = groupIndexOf(action.b);
            final String groupName = (String) groupNames.get(groupIdx);

            ImmutableSet updated = settings.getExcludeGroups();

            // The true branch adds the group to the exclude set, and the other branch removes it.
            if (action.d()) {
                updated = ImmutableSet.builderWithExpectedSize(updated.size() + 1)
                    .addAll(updated).add(groupName).build();
            } else if (!updated.isEmpty() ) {
                ImmutableSet.Builder builder = ImmutableSet.builderWithExpectedSize(updated.size() - 1);
                ValueFilter valueFilter = new ValueFilter(groupName, 4);

                Collection filtered = new FilteredStringCollection(updated, valueFilter);
                builder.addAll(filtered);

                updated = builder.build();
            }

            LOG.debug("Groups exclusion was updated: {}", updated);

            PlaylistSettings.Builder updateSettings = settings.toBuilder();
            updateSettings.setExcludeGroups(updated);
            settings = updateSettings.build();

            // The group title depends on the exclude set, so it is rebuilt for the row with id
            // GROUP_ITEM_ID_BASE + index.
            final long actionId = GROUP_ITEM_ID_BASE + groupIdx;

            GuidedAction groupAction = u0(actionId);
            groupAction.d = buildGroupTitle(groupName);
            z0(v0(actionId));

        } else {

            final int groupIdx = groupIndexOf(action.b);
            final String groupName = (String) groupNames.get(groupIdx);
            // This is the offset inside the group block minus 10: id 10415 gives (10415 - 10100 -
            // 10) % 100 = 5.
            final int genreIdx = (int) (action.b - ACTION_TOGGLE_BASE - 10) % 100;
            final String genre = (String) GENRE_KEYS.get(genreIdx);
            final ImmutableSet genres = settings.getGroupsToGenres().genresOf(groupName);

            ImmutableSet updated;

            if (action.d()) {
                ImmutableSet.Builder set = ImmutableSet.builderWithExpectedSize(genres.size() + 1);
                updated = (ImmutableSet) set
                    .addAll((Collection) genres)
                    .add(genre)
                    .build();
            } else {
                ImmutableSet.Builder set = ImmutableSet.builderWithExpectedSize(genres.size() - 1);

                updated = (ImmutableSet)
                    set.addAll(new FilteredStringCollection(genres, new ValueFilter(genre, 3))).build();
            }

            LOG.debug("Mapping updated: {} => {}", groupName, updated);

            PlaylistSettings.Builder updateSettings = settings.toBuilder();

            GroupIndex groupsToGenres = settings.getGroupsToGenres();

            // The group-to-genres map is copied, with this group's entry written last holding the
            // new genre set.
            MapFactory.Builder updatedMap = MapFactory.builderWithExpectedSize(groupsToGenres.getGroupGenres().size());
            updatedMap.putAll(
                (java.lang.Iterable)
                    MapFilter.filter(groupsToGenres.getGroupGenres().entrySet(), new ValueFilter(groupName, 2)));
            updatedMap.put(groupName, updated);
            updateSettings.setGroupsToGenres(new GroupExclusionChange((ImmutableStringMap) updatedMap.build()));

            settings = updateSettings.build();

            final long actionId = GROUP_ITEM_ID_BASE + groupIdx;
            // An empty genre set yields a null description.
            u0(actionId).e = formatGenres(updated);
            z0(v0(actionId));

        }

        return false;
    }

    /**
     * The title is parsed as HTML from one of two templates, chosen by whether the group is
     * currently excluded. The channel count picks the plural form.
     */
    public final Spanned buildGroupTitle(String groupName) {
        final int channels = ((ChannelIndex) playlistOverview.getGroups()).count(groupName);
        final String channelsStr =
            B().getQuantityString(R.plurals.iptv_setup_groups_channels_in_group, channels, channels);

        final int template = settings.getExcludeGroups().contains(groupName)
            ? R.string.iptv_setup_groups_group_excluded_title
            : R.string.iptv_setup_groups_group_title;

        final String title = D(template, groupName, channelsStr);

        return (Build.VERSION.SDK_INT >= 24)
            ? HtmlCompat.fromHtml(title, 0)
            : Html.fromHtml(title);
    }

    /**
     * Ids below GROUP_ITEM_ID_BASE are fixed buttons and cannot clash with group rows (200 to
     * 10099) or sub actions (10100 and up).
     */
    private static final long ACTION_ADD_PLAYLIST = -4L;

    public static final long ACTION_ALL_GROUPS = 101L;


    public static final long ACTION_DIVIDER = 105L;


    public static final long GROUP_ITEM_ID_BASE = 200;

    public static final long ACTION_TOGGLE_BASE = 10_100L;

    /**
     * Maps any sub action id back to its group, e.g. (10415 - 10100) / 100 = 3. Ids below
     * ACTION_TOGGLE_BASE fail the argument check.
     */
    public static int groupIndexOf(long actionGroupId) {
        Assertions.checkArgument(actionGroupId >= ACTION_TOGGLE_BASE,
            "Unexpected action: %d", actionGroupId);
        return (int) (actionGroupId - ACTION_TOGGLE_BASE) / 100;
    }

}
