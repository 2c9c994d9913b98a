/*
 * Lets the user exclude each group of a playlist or pick genres for it, then hands the edited
 * settings back to the fragment that opened this one. onCreate restores the playlist overview,
 * settings and EPG flag from saved state or arguments. a builds one action per group, and its
 * sub-actions are an exclude checkbox, a divider and one checkbox per genre, each with a numeric
 * id that encodes group and genre. e decodes that id, builds a new playlistSettings through its
 * builder and refreshes the group's row. b, on the finish action, returns playlistSettings through
 * the target fragment's onActivityResult.
 */
package by.rennelor.iptv4atv.tvinput.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;

import c.n.d.i_2;
import c.n.d.j_2;

import core.modules.analytics.events.AnalyticsEvent;
import core.modules.iptv.playlist.install.mapping.BaseGroupsMapping;
import core.modules.iptv.playlist.install.mapping.GroupsMapping;
import core.modules.iptv.playlist.install.mapping.SimpleGroupsMapping;
import core.modules.iptv.playlist.install.settings.PlaylistOverview;
import core.modules.iptv.playlist.install.settings.PlaylistOverviewImpl;
import core.modules.iptv.playlist.install.settings.PlaylistSettings;
import core.modules.iptv.playlist.install.settings.PlaylistSettingsImpl;
import core.modules.ui.SpanUtils;
import core.modules.utils.Checks;

import e.f.a.c.d.p.f_2;
import e.f.b.a.m_2;
import e.f.b.c.d0;
import e.f.b.c.f0;
import e.f.b.c.l0;

import i.d.q0.b_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaylistGroupsFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger(PlaylistGroupsFragment.class.getSimpleName());

    // предоставляемые списки всех никальных genre tags, отсортированные.
    public static final d0<String> GENRES;

    /**
     * Maps each genre key to its title string resource. a and getGroupInfo look titles up through
     * Checks.notNull, so every key in GENRES needs an entry here.
     */
    public static final f0<String, Integer> GENRE_TITLES;

    static {
        // The keys are copied into an array and sorted by String order with Arrays.sort, so GENRES
        // starts ANIMAL_WILDLIFE, ARTS, COMEDY and ends TECH_SCIENCE, TRAVEL. A genre's position
        // in this order becomes part of its action id, so adding a key shifts the ids of every key
        // sorted after it.
        Comparable[] sortedGenres = f_2.a(d0.a(
                "FAMILY_KIDS", "SPORTS", "SHOPPING", "MOVIES", "COMEDY",

                "TRAVEL", "DRAMA", "EDUCATION", "ANIMAL_WILDLIFE", "NEWS",

                "GAMING", "ARTS",

                "ENTERTAINMENT", "LIFE_STYLE", "MUSIC", "PREMIER", "TECH_SCIENCE"
        ), new Comparable[0]);
        f_2.a(sortedGenres);
        Arrays.sort(sortedGenres);
        GENRES = d0.a(sortedGenres);

        // Sized by GENRES.size(), with one entry per genre, 17 in all, matching the keys above.
        f0.a_2<String, Integer> builder = f0.a(GENRES.size());
        builder.a("FAMILY_KIDS", R.string.iptv_setup_genre_family_kids);
        builder.a("SPORTS", R.string.iptv_setup_genre_sports);
        builder.a("SHOPPING", R.string.iptv_setup_genre_shopping);
        builder.a("MOVIES", R.string.iptv_setup_genre_movies);
        builder.a("COMEDY", R.string.iptv_setup_genre_comedy);

        builder.a("TRAVEL", R.string.iptv_setup_genre_travel);
        builder.a("DRAMA", R.string.iptv_setup_genre_drama);
        builder.a("EDUCATION", R.string.iptv_setup_genre_education);
        builder.a("ANIMAL_WILDLIFE", R.string.iptv_setup_genre_animal_wildlife);
        builder.a("NEWS", R.string.iptv_setup_genre_animal_news);

        builder.a("GAMING", R.string.iptv_setup_genre_animal_gaming);
        builder.a("ARTS", R.string.iptv_setup_genre_animal_arts);

        builder.a("ENTERTAINMENT", R.string.iptv_setup_genre_animal_entertainment);
        builder.a("LIFE_STYLE", R.string.iptv_setup_genre_animal_life_style);
        builder.a("MUSIC", R.string.iptv_setup_genre_animal_music);
        builder.a("PREMIER", R.string.iptv_setup_genre_animal_premier);
        builder.a("TECH_SCIENCE", R.string.iptv_setup_genre_animal_tech_science);

        GENRE_TITLES = builder.a();
    }

    /**
     * Restored in onCreate; its groupChannels supply both the group list and the channel count in
     * each group subtitle.
     */
    public PlaylistOverview playlistOverview;
    /**
     * The order of this list fixes each group's index, and every action id is built from that
     * index.
     */
    public List<String> groupNames;

    /**
     * Replaced by a newly built instance on every edit in e, and handed to the target fragment on
     * finish.
     */
    public PlaylistSettings playlistSettings;

    /**
     * Without EPG, the genre divider shows a colored warning and the genre summary is struck
     * through.
     */
    public boolean hasEpg;

    //////////////////////////////////////////////////////////////////////////////////////
    // Создание гуишки
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public i_2.a_2 a(@Nullable Bundle savedInstanceState) {
        return new i_2.a_2(
                getString(R.string.iptv_setup_playlist_groups_title),
                getString(R.string.iptv_setup_playlist_groups_desc),
                getString(R.string.iptv_setup_playlist_configure_title),
                requireContext().getDrawable(R.drawable.ic_setup_settings_groups)
        );
    }

    // first level actions (groups) have ids starting from this value
    private static final long ACTION_GROUP_ID_BASE = 100;
    /**
     * Group i's exclude checkbox gets id 10_000 + i * 100, and its genre checkboxes follow at
     * offsets 10 to 26, so each group owns a block of 100 ids. With 17 genres no genre id lands on
     * a multiple of 100, which is how e tells the two kinds apart.
     */
    private static final long ACTION_FIRST_LEVEL_GROUP_NAME_CUSTOM_ID_BASE = 10_000;
    private static final int ACTION_FIRST_LEVEL_GROUP_NAME_LIMIT = 100;

    @Override
    public void a(@NonNull List<j_2> actions, @NonNull Bundle savedInstanceState) {
        Context context = requireContext();

        // The settings' current mapping presets each group's genre checkboxes and its summary
        // line.
        GroupsMapping previousMapping = ((PlaylistSettingsImpl) playlistSettings).groupsMapping;

        int size = groupNames.size();
        for (int groupIdx = 0; groupIdx != size; ++groupIdx) {

            String playlistGroup = groupNames.get(groupIdx);

            l0<String> existingMapping = previousMapping.getGenres(playlistGroup);

            j_2.a_2 groupAction = new j_2.a_2(context);
            // The group row gets 100 + index, the same value e passes to a and b when refreshing
            // this row.
            groupAction.b = ACTION_GROUP_ID_BASE + groupIdx;
            groupAction.c_5 = getGroupSubtitle(playlistGroup);
            groupAction.e = getGroupInfo(existingMapping);

            // Room for the exclude checkbox, the divider and every genre.
            d0.a_2<j_2> genreActions = d0.e(GENRES.size() + 2);

            final String groupName = groupNames.get(groupIdx);

            final boolean groupExcluded = ((PlaylistSettingsImpl) playlistSettings).excludedGroups.contains(groupName);
            // Example: group index 2 gets exclude id 10_200.
            final long excludeActionId =
                    ACTION_FIRST_LEVEL_GROUP_NAME_CUSTOM_ID_BASE + groupIdx * ACTION_FIRST_LEVEL_GROUP_NAME_LIMIT;

            j_2.a_2 excludeAction = new j_2.a_2(context);
            excludeAction.b = excludeActionId;
            excludeAction.d(R.string.iptv_setup_groups_group_sub_action_exclude_title);
            excludeAction.a(groupExcluded);
            // check set id -1: checkbox
            excludeAction.a(-1);
            genreActions.a(excludeAction.b());

            // The warning text is built only without EPG, and whether it is null then drives the
            // divider's flags below.
            SpannableString dividerWarnDesc = null;
            if (!hasEpg) {
                String divider_warn_desc = getString(R.string.iptv_setup_groups_group_genres_divider_warn_desc);
                Context ctx = requireContext();

                dividerWarnDesc = new SpannableString(divider_warn_desc);
                SpanUtils.colorize(dividerWarnDesc, ctx, R.color.setup_action_warn);
            }

            j_2.a_2 dividerAction = new j_2.a_2(context);
            dividerAction.c_5 = b.a.a.a.a_2.a(
                    getString(R.string.iptv_setup_groups_group_genres_divider_title), Html.FROM_HTML_MODE_LEGACY);
            dividerAction.g(dividerWarnDesc != null);
            dividerAction.e = dividerWarnDesc;
            dividerAction.c(dividerWarnDesc != null);
            dividerAction.d(false);
            genreActions.a(dividerAction.b());

            int genreSize = GENRES.size();
            for (int genreIdx = 0; genreIdx != genreSize; ++genreIdx) {
                String genre = GENRES.get(genreIdx);

                j_2.a_2 genreAction = new j_2.a_2(context);
                // For group 2 and ARTS (index 1) this gives 10_200 + 10 + 1 = 10_211.
                genreAction.b = excludeActionId + 10 + genreIdx;
                genreAction.d(Checks.notNull(GENRE_TITLES.get(genre)));
                // A genre starts checked when the group's current mapping already contains it.
                genreAction.a(existingMapping.contains(genre));
                genreAction.a(-1);
                genreAction.c(hasEpg);
                genreActions.a(genreAction.b());
            }

            groupAction.o = genreActions.a();
            actions.add(groupAction.b());
        }
    }

    @Override
    public void b(@NonNull List<j_2> actions, @NonNull Bundle savedInstanceState) {

        actions.add(
                new j_2.a_2(requireContext())
                        .a(ACTION_FINISH_SETUP)
                        .b()
        );
    }

    @Override
    public boolean e(@NonNull j_2 action) {
        // Worked example: id 10_200 gives 200 % 100 == 0, so it is group 2's exclude checkbox. Id
        // 10_211 gives 211 % 100 == 11, so it is a genre checkbox.
        if ((action.a - ACTION_FIRST_LEVEL_GROUP_NAME_CUSTOM_ID_BASE) % ACTION_FIRST_LEVEL_GROUP_NAME_LIMIT == 0) {

            // Integer division by 100 recovers the group index: 200 / 100 = 2.
            int groupIdx = (int) (action.a - ACTION_FIRST_LEVEL_GROUP_NAME_CUSTOM_ID_BASE) / ACTION_FIRST_LEVEL_GROUP_NAME_LIMIT;
            String groupName = Checks.notNull(groupNames.get(groupIdx));

            PlaylistSettingsImpl playlistSettings = (PlaylistSettingsImpl) PlaylistGroupsFragment.this.playlistSettings;
            l0<String> updatedList = playlistSettings.excludedGroups;

            // action.c() decides whether the group name is appended to the excluded list or
            // filtered out of it; the other excluded names are kept as they were.
            if (action.c()) {
                updatedList = l0.e(updatedList.size() + 1).a_8(updatedList).a_7(groupName).a();
            } else if (!updatedList.isEmpty()) {
                updatedList = l0.e(updatedList.size() - 1)
                        .a_8(f_2.a(updatedList, s -> !Objects.requireNonNull(s).equals(groupName)))
                        .a();
            }

            LOG.debug("Groups exclusion was updated: {}", updatedList);
            // Settings are rebuilt through toBuilder and the field is reassigned, so later toggles
            // and the finish result see the new exclusion list.
            PlaylistSettingsImpl.Builder settingsBuilder = (PlaylistSettingsImpl.Builder) playlistSettings.toBuilder();
            settingsBuilder.setExcludedGroups(updatedList);
            PlaylistGroupsFragment.this.playlistSettings = settingsBuilder.build();

            // The subtitle is recomputed because getGroupSubtitle picks the excluded or normal
            // title from the new settings.
            a(ACTION_GROUP_ID_BASE + groupIdx).c_5 = getGroupSubtitle(groupName);
            d(b(ACTION_GROUP_ID_BASE + groupIdx));

        } else {

            // group mapping
            int groupIdx = (int) (action.a - ACTION_FIRST_LEVEL_GROUP_NAME_CUSTOM_ID_BASE) / ACTION_FIRST_LEVEL_GROUP_NAME_LIMIT;
            String groupName = Checks.notNull(groupNames.get(groupIdx));

            // Subtracting the base and the offset 10 before the modulo yields the genre position:
            // (10_211 - 10_010) % 100 = 201 % 100 = 1, which is ARTS in the sorted GENRES.
            int genreIdx = (int) ((action.a - ACTION_FIRST_LEVEL_GROUP_NAME_CUSTOM_ID_BASE - 10) % ACTION_FIRST_LEVEL_GROUP_NAME_LIMIT);
            String genreName = GENRES.get(genreIdx);

            // Current genres are read from the settings field, so successive toggles build on each
            // other.
            l0<String> genres = ((PlaylistSettingsImpl) playlistSettings).groupsMapping.getGenres(groupName);

            l0<String> updatedList;

            if (action.c()) {

                updatedList = l0.e(genres.size() + 1).a_8(genres).a_7(genreName).a();
            } else {

                updatedList = l0.e(genres.size() - 1)
                        .a_8(f_2.a(genres, s -> !Objects.requireNonNull(s).equals(genreName)))
                        .a();
            }

            LOG.debug("Mapping updated: {} => {}", groupName, updatedList);

            PlaylistSettings.Builder playlistSettingsBuilder = playlistSettings.toBuilder();

            GroupsMapping previousMapping = ((PlaylistSettingsImpl) playlistSettings).groupsMapping;
            BaseGroupsMapping previousMappingData = (BaseGroupsMapping) previousMapping;

            // The new mapping keeps each entry for which GroupsMapping.isOtherGroup(groupName, e)
            // holds, then adds this group with updatedList.
            f0.a_2<String, l0<String>> mappingBuilder = f0.a(previousMappingData.mapping.size());
            mappingBuilder.a(f_2.a(
                    previousMappingData.mapping.entrySet(),
                    (m_2<Map.Entry<String, l0<String>>>) e -> GroupsMapping.isOtherGroup(groupName, e)
            ));
            mappingBuilder.a(groupName, updatedList);
            f0<String, l0<String>> updatedMapping = mappingBuilder.a();

            PlaylistSettingsImpl.Builder settingsBuilder = (PlaylistSettingsImpl.Builder) playlistSettingsBuilder;
            settingsBuilder.setGroupsMapping(new SimpleGroupsMapping(updatedMapping));
            // Reassigning playlistSettings makes the new mapping the base for the next toggle and
            // for the finish result.
            playlistSettings = settingsBuilder.build();

            // The group summary is refreshed from the updated list; an empty list makes
            // getGroupInfo return null.
            a(ACTION_GROUP_ID_BASE + groupIdx).d = getGroupInfo(updatedList);

            d(b(ACTION_GROUP_ID_BASE + groupIdx));
        }

        return false;
    }

    @Override
    public void b(@NonNull j_2 action) {

        // The settings go to the target fragment's onActivityResult with RESULT_OK under
        // EXTRA_PLAYLIST_SETTINGS. A target fragment must be set, or Checks.notNull fails.
        if (action.a == ACTION_FINISH_SETUP) {
            // обновляем список в прошлом фрагменте (через onActivityResult)
            Intent intent = new Intent();
            intent.putExtra(EXTRA_PLAYLIST_SETTINGS, playlistSettings);

            Checks.notNull(getTargetFragment())
                    .onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            requireFragmentManager().e();

            AnalyticsEvent event = AnalyticsEvent.create(
                    getString(R.string.a_setup_playlist_update_settings_category),
                    getString(R.string.a_setup_playlist_update_settings_groups));
            // The event is sent only when analyticsEvents is set; the field is read once into a
            // local before the check.
            b_2<Object> analyticsEvents = this.analyticsEvents;
            if (analyticsEvents != null) {
                analyticsEvents.a(event);
            }
        }
    }

    /**
     * Builds the group row title. The overview's channel count for the group picks the plural form
     * and fills the count. The excluded or normal title format then receives the group name and
     * that count, so the title follows the current exclusion state.
     */
    public final CharSequence getGroupSubtitle(String groupName) {
        int groupChannels = ((PlaylistOverviewImpl) playlistOverview).groupChannels.a(groupName);
        String channelNum = getResources().getQuantityString(R.plurals.iptv_setup_groups_channels_in_group, groupChannels, groupChannels);

        return b.a.a.a.a_2.a(getString(((PlaylistSettingsImpl) playlistSettings).excludedGroups.contains(groupName)
                ? R.string.iptv_setup_groups_group_excluded_title
                : R.string.iptv_setup_groups_group_title, groupName, channelNum), Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Returns null when the group has no mapped genres. Otherwise it joins the titles of the
     * mapped genres with ", " and passes the result with 50 to i.c.c.d_2.a. Without EPG the whole
     * text is struck through.
     */
    public final CharSequence getGroupInfo(l0<String> groupExcludedGenres) {
        if (groupExcludedGenres.isEmpty()) {
            return null;
        }

        // collect genre titles in sorted order
        List<String> genreNames = new ArrayList<>(groupExcludedGenres.size());
        for (String genre : d0.b(groupExcludedGenres.c())) {
            genreNames.add(getString(Checks.notNull(GENRE_TITLES.get(genre))));
        }

        CharSequence result = i.c.c.d_2.a(TextUtils.join(", ", genreNames), 50);

        if (!hasEpg) {
            result = new SpannableString(result);
            ((Spannable) result).setSpan(new StrikethroughSpan(), 0, result.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return result;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // жизненный цикл
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Saved state wins over arguments, so after recreation the edited settings written in
        // onSaveInstanceState are used rather than the initial ones. On first creation the
        // arguments are required.
        Bundle state = savedInstanceState != null ? savedInstanceState : Checks.notNull(getArguments());

        Parcelable parcelable = state.getParcelable(ARG_PLAYLIST_GROUPS_PLAYLIST_OVERVIEW);
        playlistOverview = (PlaylistOverview) Checks.notNull(parcelable);
        // Group names are taken from the overview's groupChannels, so their order fixes group
        // indices and thus action ids.
        groupNames = ((PlaylistOverviewImpl) playlistOverview).groupChannels.r().c();

        playlistSettings = state.getParcelable(ARG_PLAYLIST_GROUPS_PLAYLIST_SETTINGS);
        hasEpg = state.getBoolean(ARG_PLAYLIST_GROUPS_HAS_EPG);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Uses the same keys that onCreate reads, so all three values survive recreation.
        outState.putParcelable(ARG_PLAYLIST_GROUPS_PLAYLIST_OVERVIEW, playlistOverview);
        outState.putParcelable(ARG_PLAYLIST_GROUPS_PLAYLIST_SETTINGS, playlistSettings);
        outState.putBoolean(ARG_PLAYLIST_GROUPS_HAS_EPG, hasEpg);
        super.onSaveInstanceState(outState);
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Данные
    ////////////////////////////////////////////////////////////////////////////////

    private static final String EXTRA_PLAYLIST_SETTINGS = "extra.playlist_settings";

    private static final String ARG_PLAYLIST_GROUPS_PLAYLIST_OVERVIEW = "arg.playlist.groups.playlist_overview";
    private static final String ARG_PLAYLIST_GROUPS_PLAYLIST_SETTINGS = "arg.playlist.groups.playlist_settings";
    private static final String ARG_PLAYLIST_GROUPS_HAS_EPG = "arg.playlist.groups.has_epg";

    /**
     * Negative, unlike every id built in a, so it never matches a group or checkbox.
     */
    private static final long ACTION_FINISH_SETUP = -4;
}
