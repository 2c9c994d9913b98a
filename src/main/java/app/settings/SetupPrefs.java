/*
 * Holds the setup-related preferences of one private SharedPreferences file as reactive Preference
 * objects, and decides from two of them whether setup is complete. The installation info
 * preference is cached and stored through a converter. The converter encodes an InstallationInfo
 * as a FlatBuffer and saves it as Base64 text, with an absent value saved as the empty string.
 * serialize builds nested strings, vectors and tables bottom-up and finishes with the root table.
 * deserialize walks the same layout down from the root offset, so slot numbers and default values
 * must stay in step on both sides. Genre names are exchanged for integer codes through two
 * mirrored switch tables.
 */
package app.settings;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import genres.GroupExclusionChange;
import genres.GroupIndex;
import tvinput.logo.ParcelableLogoConfig;
import app.playlist.PlaylistSettings;
import app.playlist.PlaylistSettingsBase;
import schema.TableBuilder;
import app.playlist.install.InstallationInfo;
import app.playlist.install.AutoValueInstallationInfo;
import app.util.SharedPreferencesUtils;
import com.google.flatbuffers.FlatBufferBuilder;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettingsValue;
import by.rennelor.soltedor.R;
import checks.Assertions;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import epg.EpgResource;
import epg.EpgSettings;
import epg.EpgSettingsBase;
import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import prefs.store.CachedPreference;
import schema.EntryTable;
import schema.TypedTable;
import tables.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;

public final class SetupPrefs {

    /**
     * One shared converter instance; the class declares no fields, so reusing it shares no state
     * between preferences.
     */
    public static final InstallationInfoConverter CONVERTER = new InstallationInfoConverter();

    public final Preference inputId;
    /** The same preference as inputId. */
    public final Preference inputIdPref;
    public final Preference dataUri;
    public final Preference lastEditedPlaylistUrl;
    public final Preference lastEditedEpgUrl;
    public final Preference initialSetupComplete;
    public final CachedPreference installationInfo;
    public final Preference billingDisclaimerLastShown;
    /** Turns on the landing screen even without a catalogue URL in the shared config. */
    public final Flag catalogueSetup;

    public SetupPrefs(Context context) {
        // Every preference below lives in the same private file named by R.string.prefs_setup, and
        // each key comes from a string resource, so changing a resource value stops the old stored
        // entry from being read.
        RxSharedPreferences prefsProvider = RxSharedPreferences.create(context.getSharedPreferences(
                context.getString(R.string.prefs_setup),
                Context.MODE_PRIVATE)
        );
        inputId = prefsProvider.getString(context.getString(R.string.prefs_setup_input_id_key));
        inputIdPref = inputId;
        dataUri = prefsProvider.getString(context.getString(R.string.prefs_setup_data_uri_key));
        // CachedPreference wraps an object preference whose default is Optional.absent(), so an
        // unset key reads as absent; values pass through CONVERTER on the way in and out.
        installationInfo = new CachedPreference<>(prefsProvider.getObject(
                context.getString(R.string.prefs_setup_installation_info_key), Optional.absent(), CONVERTER));
        // Defaults to false when never written; isSetupComplete checks isSet first, so this
        // default alone never decides its answer.
        initialSetupComplete = prefsProvider.getBoolean(context.getString(R.string.prefs_setup_initial_setup_complete_key), false);
        String billingKey = context.getString(R.string.prefs_billing_support_disclaimer_last_shown_key);
        if (billingKey == null) {
            throw new NullPointerException("key == null");
        }
        // The disclaimer timestamp reads as 0 until a value is stored.
        Long billingDefault = 0L;
        if (billingDefault == null) {
            throw new NullPointerException("defaultValue == null");
        }
        billingDisclaimerLastShown = prefsProvider.getLong(billingKey,
                billingDefault);
        lastEditedPlaylistUrl = prefsProvider.getString(context.getString(R.string.prefs_setup_last_edited_playlist_url_key));
        lastEditedEpgUrl = prefsProvider.getString(context.getString(R.string.prefs_setup_last_edited_epg_url_key));
        // Stored with a false default, so the wrapping Flag reports disabled when the key was
        // never written.
        catalogueSetup = new Flag(prefsProvider.getBoolean(context.getString(R.string.prefs_setup_catalogue_setup_key), false));
    }

    /**
     * Once initialSetupComplete has been written, its stored value wins even when no installation
     * info exists. Only when the key was never written does the result depend on the cached
     * installation info holding a present value.
     */
    public boolean isSetupComplete() {
        if (initialSetupComplete.isSet()) {
            return (boolean) initialSetupComplete.get();
        }
        return installationInfo.hasCachedValue() && ((Optional<InstallationInfo>) installationInfo.get()).isPresent();
    }

    /** Same as isSetupComplete. */
    public boolean isConfigured() {
        return isSetupComplete();
    }

    /**
     * A stored on/off switch; off until something stores true.
     */
    public static final class Flag {

        public final Preference<Boolean> preference;

        public Flag(Preference<Boolean> preference) {
            this.preference = preference;
        }

        /**
         * Reads the stored value on each call, so a write made through the same preference is seen
         * on the next call.
         */
        public boolean isEnabled() {
            return preference.get();
        }
    }

    // Stores the installation info as a Base64 encoded FlatBuffer.
    // Table fields are looked up by vtable offset: 4 + 2 * field index.
    private static final class InstallationInfoConverter implements Preference.Converter {

        @Override
        public Object deserialize(String value) {
            // serialize stores an absent Optional as the empty string, so that string maps
            // straight back to absent without decoding.
            if (value.isEmpty()) {
                return Optional.absent();
            }

            Logger logger = SharedPreferencesUtils.LOGGER;
            // The decoded bytes start with a 4-byte offset from the buffer position to the root
            // table.
            ByteBuffer bb = ByteBuffer.wrap(Base64.decode(value, Base64.DEFAULT));
            // root table
            TypedTable install = new TypedTable(4);
            // FlatBuffers data is little-endian, and the order has to be set before the root
            // offset is read on the next line, or getInt would decode it big-endian and point to
            // the wrong place.
            bb.order(ByteOrder.LITTLE_ENDIAN);
            int rootOffset = bb.getInt(bb.position());
            install.__init(bb.position() + rootOffset, bb);

            // Root slot 1 (vtable offset 6 = 4 + 2 * 1) is the EPG vector. Offset 0 means the
            // writer left it out, which it does for an empty list, and that gives an empty list
            // here.
            int epgVector = install.__offset(6);
            ImmutableList.Builder epgBuilder =
                    ImmutableList.builderWithExpectedSize(epgVector != 0 ? install.__vector_len(epgVector) : 0);
            int epgCountOffset = install.__offset(6);
            int epgCount = epgCountOffset != 0 ? install.__vector_len(epgCountOffset) : 0;
            for (int i = 0; i < epgCount; ++i) {
                // Each vector element is a 4-byte offset to a child table: element i sits at
                // vector start + i * 4, and __indirect follows it to the table.
                Table epg = new EntryTable();
                int epgsOffset = install.__offset(6);
                if (epgsOffset != 0) {
                    epg.__reset(install.__indirect(i * 4 + install.__vector(epgsOffset)), (ByteBuffer) install.bb);
                } else {
                    epg = null;
                }
                // The writer marks both fields of an EPG entry, resource and settings, as
                // required, so the reads below rely on them being present.
                Objects.requireNonNull(epg);
                // Entry slot 0 (offset 4) is the resource URI string; slot 1 (offset 6) is the
                // nested settings table.
                int uriOffset = epg.__offset(4);
                Uri uri = Uri.parse(uriOffset != 0 ? epg.__string(uriOffset + epg.bb_pos) : null);
                TypedTable settings = new TypedTable(2);
                int settingsOffset = epg.__offset(6);
                if (settingsOffset != 0) {
                    settings.__init(epg.__indirect(settingsOffset + epg.bb_pos), (ByteBuffer) epg.bb);
                } else {
                    settings = null;
                }
                EpgSettings.EpgSettingsBuilder settingsBuilder = EpgSettingsBase.createBuilder(false);
                // Settings slots are 0 time-zone correction (offset 4), 1 archive encoding (6), 2
                // JTV encoding (8), 3 load categories and 4 load logo (12). An absent int reads as
                // 0, the same default the writer passes.
                int correctionOffset = settings.__offset(4);
                settingsBuilder.setTimeZoneCorrectionMinValue(correctionOffset != 0
                        ? ((ByteBuffer) settings.bb).getInt(correctionOffset + settings.bb_pos)
                        : 0);
                int archiveOffset = settings.__offset(6);
                String archiveEncoding = archiveOffset != 0
                        ? settings.__string(archiveOffset + settings.bb_pos)
                        : null;
                // A missing encoding string becomes "unspecified" rather than null; the JTV
                // encoding below gets the same treatment.
                settingsBuilder.archiveEncodingValue = archiveEncoding == null ? "unspecified" : archiveEncoding;
                int jtvOffset = settings.__offset(8);
                String jtvEncoding = jtvOffset != 0
                        ? settings.__string(jtvOffset + settings.bb_pos)
                        : null;
                settingsBuilder.jtvEncodingValue = jtvEncoding == null ? "unspecified" : jtvEncoding;
                settingsBuilder.setLoadCategoriesAsGenresValue(settings.readFlag() ? 1 : 0);
                int loadLogoOffset = settings.__offset(12);
                // The writer passes false as the default, and a value equal to its default is not
                // stored, so an absent byte reads as false; any nonzero byte is true.
                settingsBuilder.setLoadLogoValue(loadLogoOffset != 0
                        && ((ByteBuffer) settings.bb).get(loadLogoOffset + settings.bb_pos) != 0 ? 1 : 0);
                epgBuilder.add(EpgResource.create(uri, settingsBuilder.build()));
            }

            // Root slot 4 (offset 12) is the playlist settings table; null here selects the
            // default playlist settings further down.
            TypedTable source = new TypedTable(14);
            int playlistOffset = install.__offset(12);
            if (playlistOffset != 0) {
                source.__init(install.__indirect(playlistOffset + install.bb_pos), (ByteBuffer) install.bb);
            } else {
                source = null;
            }
            // Root slot 6 (offset 16) holds the logo flags; settingsFrom turns null into the
            // defaults.
            TypedTable logos = new TypedTable(5);
            int logosOffset = install.__offset(16);
            if (logosOffset != 0) {
                logos.__init(install.__indirect(logosOffset + install.bb_pos), (ByteBuffer) install.bb);
            } else {
                logos = null;
            }
            // Root slot 3 (offset 10) is the success flag, and absence means true. The writer
            // passes true as the default, so for a successful install no byte is stored and it
            // still reads back as enabled.
            int enabledOffset = install.__offset(10);
            boolean enabled = enabledOffset == 0
                    || ((ByteBuffer) install.bb).get(enabledOffset + install.bb_pos) != 0;
            // Root slot 0 (offset 4) is the playlist URI, the one field build marks required at
            // the root.
            int baseUriOffset = install.__offset(4);
            Uri baseUri = Uri.parse(baseUriOffset != 0 ? install.__string(baseUriOffset + install.bb_pos) : null);

            PlaylistSettingsBase playlistSettings;
            if (source != null) {
                TypedTable groupExclusion = new TypedTable(3);
                // Playlist slot 5 (offset 14) is the optional group-to-genres table; when it is
                // absent, the exclusion is GroupIndex.EMPTY.
                int groupExclusionOffset = source.__offset(14);
                if (groupExclusionOffset != 0) {
                    groupExclusion.__init(source.__indirect(groupExclusionOffset + source.bb_pos),
                            (ByteBuffer) source.bb);
                } else {
                    groupExclusion = null;
                }

                GroupExclusionChange exclusion;
                if (groupExclusion == null) {
                    exclusion = GroupIndex.EMPTY;
                } else {
                    // The group table's single slot is a vector of entries, each holding a group
                    // string (offset 4) and an int vector of genre codes (offset 6).
                    int groupsOffset = groupExclusion.__offset(4);
                    int length = groupsOffset != 0 ? groupExclusion.__vector_len(groupsOffset) : 0;
                    ImmutableMap.Builder<String, ImmutableSet<String>> groupsToGenresBuilder =
                            ImmutableMap.builderWithExpectedSize(length);
                    for (int i = 0; i != length; ++i) {
                        Table exc = new EntryTable();
                        int excOffset = groupExclusion.__offset(4);
                        if (excOffset != 0) {
                            exc.__reset(groupExclusion.__indirect(i * 4 + groupExclusion.__vector(excOffset)),
                                    (ByteBuffer) groupExclusion.bb);
                        } else {
                            exc = null;
                        }
                        Objects.requireNonNull(exc);
                        int groupOffset = exc.__offset(4);
                        String group = groupOffset != 0 ? exc.__string(groupOffset + exc.bb_pos) : null;
                        // The writer marks the group name required, so a missing one fails here.
                        Assertions.checkNotNull(group);

                        int genresOffset = exc.__offset(6);
                        int lengthK = genresOffset != 0 ? exc.__vector_len(genresOffset) : 0;
                        ImmutableSet.Builder<String> genreBuilder = ImmutableSet.builderWithExpectedSize(lengthK);
                        for (int k = 0; k != lengthK; ++k) {
                            int genreVector = exc.__offset(6);
                            // Genre codes are 4-byte ints: element k sits at vector start + k * 4.
                            int canonicalGenre = genreVector != 0
                                    ? ((ByteBuffer) exc.bb).getInt(k * 4 + exc.__vector(genreVector))
                                    : 0;
                            // Mirrors the switch in build, so code 8 becomes "ANIMAL_WILDLIFE" and
                            // 0 becomes "FAMILY_KIDS". Any code outside 0..16 throws, so adding a
                            // genre means giving it the same number in both switches.
                            switch (canonicalGenre) {
                                case 8:
                                    genreBuilder.add("ANIMAL_WILDLIFE");
                                    break;
                                case 11:
                                    genreBuilder.add("ARTS");
                                    break;
                                case 4:
                                    genreBuilder.add("COMEDY");
                                    break;
                                case 6:
                                    genreBuilder.add("DRAMA");
                                    break;
                                case 7:
                                    genreBuilder.add("EDUCATION");
                                    break;
                                case 12:
                                    genreBuilder.add("ENTERTAINMENT");
                                    break;
                                case 0:
                                    genreBuilder.add("FAMILY_KIDS");
                                    break;
                                case 10:
                                    genreBuilder.add("GAMING");
                                    break;
                                case 13:
                                    genreBuilder.add("LIFE_STYLE");
                                    break;
                                case 3:
                                    genreBuilder.add("MOVIES");
                                    break;
                                case 14:
                                    genreBuilder.add("MUSIC");
                                    break;
                                case 9:
                                    genreBuilder.add("NEWS");
                                    break;
                                case 15:
                                    genreBuilder.add("PREMIER");
                                    break;
                                case 2:
                                    genreBuilder.add("SHOPPING");
                                    break;
                                case 1:
                                    genreBuilder.add("SPORTS");
                                    break;
                                case 16:
                                    genreBuilder.add("TECH_SCIENCE");
                                    break;
                                case 5:
                                    genreBuilder.add("TRAVEL");
                                    break;
                                default:
                                    throw new IllegalArgumentException("Unknown canonical program genre: " + canonicalGenre);
                            }
                        }
                        groupsToGenresBuilder.put(group, genreBuilder.build());
                    }
                    // Guava's ImmutableMap.Builder.build throws on a duplicate key, so a group
                    // name repeated in the vector fails the whole read.
                    ImmutableMap groupsToGenres = groupsToGenresBuilder.build();
                    exclusion = new GroupExclusionChange(groupsToGenres);
                }

                // Playlist slot 4 (offset 12) is a vector of excluded group names, each element a
                // 4-byte offset to a string.
                int excludeOffset = source.__offset(12);
                ImmutableSet.Builder<String> excludeGroups = ImmutableSet.builderWithExpectedSize(
                        excludeOffset != 0 ? source.__vector_len(excludeOffset) : 0
                );
                int excludeCountOffset = source.__offset(12);
                int excludeCount = excludeCountOffset != 0 ? source.__vector_len(excludeCountOffset) : 0;
                for (int i = 0; i != excludeCount; ++i) {
                    int groupsVector = source.__offset(12);
                    String group = groupsVector != 0 ? source.__string(i * 4 + source.__vector(groupsVector)) : null;
                    // ImmutableSet.Builder drops repeats, so a name stored twice appears once.
                    excludeGroups.add(Objects.requireNonNull(group));
                }

                PlaylistSettings.Builder builder = PlaylistSettings.newBuilder();
                // Playlist slot 0 (offset 4) is the encoding string, which build always adds; a
                // missing one throws.
                int encodingOffset = source.__offset(4);
                String playlistEncoding = encodingOffset != 0
                        ? source.__string(encodingOffset + source.bb_pos)
                        : null;
                Assertions.checkNotNull(playlistEncoding);
                if (playlistEncoding == null) {
                    throw new NullPointerException("Null playlistEncoding");
                }
                builder.playlistEncoding = playlistEncoding;
                builder.loadLogo = source.readFlag();
                // Each setFlags bit marks one builder field as assigned: 1 loadLogo, 2 ordering, 4
                // live TV integration.
                builder.setFlags |= 1;
                // Slot 2 (offset 8) is the channel ordering int, which reads as 0 when absent, the
                // writer's default.
                int orderingOffset = source.__offset(8);
                builder.channelsNumbersOrdering = orderingOffset != 0
                        ? ((ByteBuffer) source.bb).getInt(orderingOffset + source.bb_pos)
                        : 0;
                builder.setFlags |= 2;
                // Slot 3 (offset 10) is the live TV flag, false when absent.
                int liveTvOffset = source.__offset(10);
                builder.liveTvHomeScreenIntegration = liveTvOffset != 0
                        && ((ByteBuffer) source.bb).get(liveTvOffset + source.bb_pos) != 0;
                builder.setFlags |= 4;
                builder.setExcludeGroups(excludeGroups.build());
                builder.setGroupsToGenres(exclusion);
                playlistSettings = builder.build();
            } else {
                // Without a playlist table, every playlist setting comes from the builder's own
                // defaults.
                playlistSettings = PlaylistSettings.newBuilder().build();
            }

            ImmutableList epgs = epgBuilder.build();
            ParcelableLogoConfig logosSettings = settingsFrom(logos);
            // Root slot 2 (offset 8) is the update timestamp; build omits a 0 value, so absence
            // reads back as 0.
            int lastUpdatedOffset = install.__offset(8);
            long lastUpdated = lastUpdatedOffset != 0
                    ? ((ByteBuffer) install.bb).getLong(lastUpdatedOffset + install.bb_pos)
                    : 0L;
            // Root slot 5 (offset 14) is written from hasCatchup and read back here as the premium
            // flag, false when absent.
            int premiumOffset = install.__offset(14);
            boolean isPremium = premiumOffset != 0
                    && ((ByteBuffer) install.bb).get(premiumOffset + install.bb_pos) != 0;

            return Optional.of(
                    new AutoValueInstallationInfo(
                            enabled,
                            baseUri,
                            playlistSettings,
                            epgs,
                            logosSettings,
                            lastUpdated,
                            isPremium
                    )
            );

        }

        @Override
        public String serialize(Object value) {
            // The cast expects an Optional; any other object throws ClassCastException. A present
            // value becomes Base64 text of the FlatBuffer bytes, and an absent one becomes "".
            Optional<? extends InstallationInfo> installationInfo = (Optional<? extends InstallationInfo>) value;

            if (installationInfo.isPresent()) {
                byte[] result = build(installationInfo.get());

                Logger logger = SharedPreferencesUtils.LOGGER;
                return Base64.encodeToString(result, Base64.DEFAULT);
            } else {
                return "";
            }
        }

        /**
         * Root slots are written as 0 playlist URI, 1 EPG vector, 2 update time, 3 success, 4
         * playlist settings, 5 catchup and 6 logo settings. The reader finds each slot at vtable
         * offset 4 + 2 * slot, e.g. slot 6 at 16.
         */
        private static byte[] build(InstallationInfo install) {
            TableBuilder builder = new TableBuilder();

            // Strings, vectors and nested tables have to be created before the table that refers to them.
            int uri = builder.createString(install.getPlaylistUri()
                                                 .toString());

            int epgs;
            ImmutableList<EpgResource<Uri>> epgResources = install.getEpgResources();

            // An empty list is not written at all. Integer.MIN_VALUE marks "no offset", so the
            // root skips slot 1 and the reader gets an empty vector.
            if (!epgResources.isEmpty()) {
                int size = epgResources.size();
                int[] epgOffsets = new int[size];
                for (int i = 0, lengthEpgs = epgResources.size(); i != lengthEpgs; ++i) {
                    EpgResource<Uri> epg = epgResources.get(i);

                    int epgResource = builder.createString(epg.getResource().toString());
                    EpgSettingsBase settings = epg.getSettings();

                    int archiveEncoding = builder.createString(settings.requireArchiveEncodingValue());
                    int jtvEncoding = builder.createString(settings.requireJtvEncodingValue());
                    int timShift = settings.requireTimeZoneCorrectionMinValue();
                    boolean loadCategories = settings.isLoadCategoriesAsGenres();
                    boolean loadLogo = settings.isLoadLogo();

                    // Slot numbers here must match the reader: 0 correction, 1 archive, 2 JTV, 3
                    // categories, 4 logo.
                    builder.startTable(6);
                    builder.addOffset(2, jtvEncoding);
                    builder.addOffset(1, archiveEncoding);
                    builder.addInt(0, timShift, 0);
                    builder.addBoolean(4, loadLogo, false);
                    builder.addBoolean(3, loadCategories, false);
                    int epgSettings = builder.endTable();

                    // The entry table points at the settings table and resource string just
                    // written, since nested objects cannot be created while a table is open.
                    builder.startTable(2);
                    builder.addOffset(1, epgSettings);
                    builder.addOffset(0, epgResource);
                    int epgOffset = builder.endTable();
                    // required checks that vtable offsets 4 and 6 (slots 0 and 1) were stored,
                    // which the reader relies on.
                    builder.required(epgOffset, 4);
                    builder.required(epgOffset, 6);
                    epgOffsets[i] = epgOffset;

                }
                // FlatBuffers vectors are built from the end, so offsets are pushed last-to-first
                // to keep list order; for [a, b, c], c goes in first and a lands at index 0.
                builder.startVector(4, size, 4);
                for (int i = size - 1; i >= 0; i--) {
                    builder.addOffset(epgOffsets[i]);
                }
                epgs = builder.endVector();
            } else {
                epgs = Integer.MIN_VALUE;
            }

            PlaylistSettingsBase playlistSettings = install.playlistSettings();
            int playlistEncoding = builder.createString(playlistSettings.getPlaylistEncoding());

            GroupIndex groupIndex = playlistSettings.getGroupsToGenres();
            int groupExclusion;
            // Only a non-empty map produces a group table; otherwise playlist slot 5 is left out
            // and the reader uses GroupIndex.EMPTY.
            if (!groupIndex.getGroupGenres()
                           .isEmpty()) {
                ImmutableMap<String, ImmutableSet<String>> groupGenres = groupIndex.getGroupGenres();
                int size = groupGenres.size();
                int[] offsets = new int[size];
                int i = 0;
                for (Map.Entry<String, ImmutableSet<String>> entry : groupGenres.entrySet()) {
                    String group = entry.getKey();

                    ImmutableSet<String> genres = entry.getValue();
                    int genresCount = genres.size();
                    int[] canonicalGenres = new int[genresCount];
                    int index = 0;
                    for (String genre : genres) {
                        // Mirrors the reader's switch, e.g. "SPORTS" becomes 1. An unknown name
                        // throws and aborts serialization of the whole record.
                        switch (Objects.requireNonNull(genre)) {
                            case "ANIMAL_WILDLIFE":
                                canonicalGenres[index++] = 8;
                                break;
                            case "ARTS":
                                canonicalGenres[index++] = 11;
                                break;
                            case "COMEDY":
                                canonicalGenres[index++] = 4;
                                break;
                            case "DRAMA":
                                canonicalGenres[index++] = 6;
                                break;
                            case "EDUCATION":
                                canonicalGenres[index++] = 7;
                                break;
                            case "ENTERTAINMENT":
                                canonicalGenres[index++] = 12;
                                break;
                            case "FAMILY_KIDS":
                                canonicalGenres[index++] = 0;
                                break;
                            case "GAMING":
                                canonicalGenres[index++] = 10;
                                break;
                            case "LIFE_STYLE":
                                canonicalGenres[index++] = 13;
                                break;
                            case "MOVIES":
                                canonicalGenres[index++] = 3;
                                break;
                            case "MUSIC":
                                canonicalGenres[index++] = 14;
                                break;
                            case "NEWS":
                                canonicalGenres[index++] = 9;
                                break;
                            case "PREMIER":
                                canonicalGenres[index++] = 15;
                                break;
                            case "SHOPPING":
                                canonicalGenres[index++] = 2;
                                break;
                            case "SPORTS":
                                canonicalGenres[index++] = 1;
                                break;
                            case "TECH_SCIENCE":
                                canonicalGenres[index++] = 16;
                                break;
                            case "TRAVEL":
                                canonicalGenres[index++] = 5;
                                break;
                            default:
                                throw new IllegalArgumentException("Unknown canonical program genre: " + genre);
                        }
                    }
                    // The group string and genre vector are created before startTable because
                    // nothing can be created while a table is open.
                    int groupOffset = builder.createString(group);
                    builder.startVector(4, genresCount, 4);
                    // The pre-decrement walks canonicalGenres from the last index down to 0 to
                    // keep vector order; with 3 genres it adds indexes 2, 1, 0.
                    while (--genresCount >= 0) {
                        builder.addInt(canonicalGenres[genresCount]);
                    }
                    int genresOffset = builder.endVector();

                    builder.startTable(2);
                    builder.addOffset(1, genresOffset);
                    builder.addOffset(0, groupOffset);
                    int exclusionOffset = builder.endTable();
                    // The group name and the genre vector are both required, matching the null
                    // checks in deserialize.
                    builder.required(exclusionOffset, 4);
                    builder.required(exclusionOffset, 6);
                    offsets[i++] = exclusionOffset;
                }

                builder.startVector(4, size, 4);
                for (int k = size - 1; k >= 0; k--) {
                    builder.addOffset(offsets[k]);
                }
                int groups = builder.endVector();
                builder.startTable(1);
                builder.addOffset(0, groups);
                groupExclusion = builder.endTable();
            } else {
                groupExclusion = Integer.MIN_VALUE;
            }


            ImmutableSet<String> excludeGroups = playlistSettings.getExcludeGroups();
            int excludeGroupsOffset;
            // Excluded names are written as strings first, then as a reversed vector of their
            // offsets; an empty set leaves playlist slot 4 out.
            if (!excludeGroups.isEmpty()) {
                int size = excludeGroups.size();
                int[] offsets = new int[size];
                int i = 0;
                for (String group : excludeGroups) {
                    offsets[i++] = builder.createString(group);
                }
                builder.startVector(4, size, 4);
                for (int k = size - 1; k >= 0; k--) {
                    builder.addOffset(offsets[k]);
                }
                excludeGroupsOffset = builder.endVector();
            } else {
                excludeGroupsOffset = Integer.MIN_VALUE;
            }

            // Playlist slots are 0 encoding, 1 load logo, 2 ordering, 3 live TV, 4 excluded groups
            // and 5 group-to-genres. The two optional ones are skipped when they hold the
            // MIN_VALUE marker.
            builder.startTable(6);
            if (groupExclusion != Integer.MIN_VALUE) {
                builder.addOffset(5, groupExclusion);
            }
            if (excludeGroupsOffset != Integer.MIN_VALUE) {
                builder.addOffset(4, excludeGroupsOffset);
            }
            builder.addInt(2, playlistSettings.getChannelsNumbersOrdering(), 0);
            builder.addOffset(0, playlistEncoding);
            builder.addBoolean(3, playlistSettings.isLiveTvHomeScreenIntegration(), false);
            builder.addBoolean(1, playlistSettings.isLoadLogo(), false);
            int playlist = builder.endTable();

            LogosSettings logosSettings = install.logoSettings();
            int settings = settingsTo(builder, logosSettings);


            // Built last, because the root table refers to every string, vector and table created
            // above.
            builder.startTable(7);
            builder.addOffset(0, uri);
            if (epgs != Integer.MIN_VALUE) {
                builder.addOffset(1, epgs);
            }
            long lastUpdated = install.updatedAt();
            // A zero timestamp is left out, and the reader turns absence back into 0.
            if (lastUpdated != 0L) {
                builder.addLong(2, lastUpdated, 0L);
            }
            // True is the default, so success stores nothing, and the reader's absent-means-true
            // rule restores it.
            builder.addBoolean(3, install.success(), true);
            builder.addOffset(4, playlist);
            builder.addBoolean(5, install.hasCatchup(), false);
            builder.addOffset(6, settings);
            int root = builder.endTable();
            builder.required(root, 4);

            // finish places the root offset at the front of the data, which is the first thing
            // deserialize reads.
            builder.finish(root);

            ByteBuffer bb = builder.dataBuffer();

            // The buffer's remaining bytes are the finished data, and they are copied into a new
            // array of exactly that length.
            byte[] result = new byte[bb.remaining()];
            bb.get(result);

            return result;
        }

        /**
         * Writes three logo flags with defaults true, false and true. These match settingsFrom,
         * which treats absent slots 0 and 2 as true and slot 1 as false.
         */
        private static int settingsTo(FlatBufferBuilder builder, LogosSettings logos) {
            builder.startTable(3);

            builder.addBoolean(0, logos.getInstallChannelsLogo(), true);
            builder.addBoolean(1, logos.getChannelsLogoPreferEpg(), false);
            builder.addBoolean(2, logos.getUseChannelsLogoForPrograms(), true);

            return builder.endTable();
        }

        private static ParcelableLogoConfig settingsFrom(TypedTable src) {
            // A missing logo table yields LogosSettings.DEFAULTS; otherwise each flag is read, and
            // initBits gets bits 1, 2 and 4 as each field is assigned.
            if (src == null) {
                return LogosSettings.DEFAULTS;
            }
            LogosSettingsValue.Builder builder = LogosSettings.builder();
            int installOffset = src.__offset(4);
            builder.installChannelsLogo = installOffset == 0
                    || ((ByteBuffer) src.bb).get(installOffset + src.bb_pos) != 0;
            builder.initBits |= 1;
            int preferEpgOffset = src.__offset(6);
            builder.channelsLogoPreferEpg = preferEpgOffset != 0
                    && ((ByteBuffer) src.bb).get(preferEpgOffset + src.bb_pos) != 0;
            builder.initBits |= 2;
            int useForProgramsOffset = src.__offset(8);
            builder.useChannelsLogoForPrograms = useForProgramsOffset == 0
                    || ((ByteBuffer) src.bb).get(useForProgramsOffset + src.bb_pos) != 0;
            builder.initBits |= 4;
            return builder.build();
        }
    }
}
