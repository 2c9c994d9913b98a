/*
 * Stores the player's PlayerSettings in a private SharedPreferences file as one Base64 string that
 * holds a nested binary table layout. The constructor wraps an RxSharedPreferences object
 * preference in a CachedPreference, with an all-default PlayerSettings as the fallback and
 * CONVERTER handling both directions. CONVERTER.serialize builds the tables bottom-up: strings and
 * leaf tables first, then the expert table, then the root. It then Base64-encodes the finished
 * bytes. deserialize walks the same slots top-down from the root, treats a vtable entry of 0 as an
 * absent field, and substitutes the defaults the writer passes.
 */
package app.settings;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import by.rennelor.soltedor.R;

import player.settings.DecodersSettings;
import player.settings.DecodersSettingsValue;
import player.settings.ExperimentalSettingsValue;
import player.settings.ExpertSettings;
import player.settings.ExpertSettingsValue;
import player.settings.H264Settings;
import player.settings.H264SettingsValue;
import player.settings.HlsSettings;
import player.settings.HlsSettingsValue;
import player.settings.NetworkSettings;
import player.settings.NetworkSettingsValue;
import player.settings.PlayerSettings;
import player.settings.PlayerSettingsValue;
import player.settings.TifSettings;
import player.settings.TifSettingsValue;
import player.settings.UserAgentSettings;
import player.settings.UserAgentSettingsValue;

import app.model.ChannelRecord;
import schema.TableBuilder;
import enums.FlatBufferEnums;
import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import prefs.store.CachedPreference;
import app.util.SharedPreferencesUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;

public final class PlayerSettingsStore {

    public final CachedPreference<PlayerSettings> preference;

    /**
     * Both the file name and the key come from string resources, so changing either value makes
     * earlier stored settings unreachable and the default PlayerSettings is returned instead.
     */
    public PlayerSettingsStore(final Context context) {
        final RxSharedPreferences prefs = RxSharedPreferences.create(
                context.getSharedPreferences(context.getString(R.string.prefs_player), Context.MODE_PRIVATE));
        preference = new CachedPreference<>(prefs.getObject(context.getString(R.string.prefs_player_settings),
                PlayerSettings.builder().build(),
                CONVERTER));
    }

    /**
     * The Converter is raw, so serialize casts its Object to PlayerSettings and throws
     * ClassCastException for any other type, and deserialize hands back a plain Object.
     */
    public static final Preference.Converter CONVERTER = new Preference.Converter() {
        @Override
        public String serialize(final Object source) {
            final PlayerSettings converted = (PlayerSettings) source;

            final TableBuilder fbb = new TableBuilder();
            final int proxyUri;
            {
                final Uri uri = converted.getUdproxyUri();
                proxyUri = uri != null ? fbb.createString(uri.toString()) : Integer.MIN_VALUE;
            }

            final int extDataOffset;
            {
                converted.getExperimental();

                fbb.startTable(3);
                extDataOffset = fbb.endTable();
            }

            final int expertOffset;
            {
                final ExpertSettings expert = converted.getExpert();

                final int h264Settings;
                {
                    final H264Settings h264 = expert.getH264();
                    fbb.startTable(2);
                    fbb.addBoolean(0, h264.getAllowNonIdrKeyframes(), true);
                    fbb.addBoolean(1, h264.getDetectAccessUnits(), false);
                    h264Settings = fbb.endTable();
                }

                final int tifSettings;
                {
                    final TifSettings tif = expert.getTif();
                    fbb.startTable(2);
                    tifSettings = fbb.endTable();
                }

                final int decodersSettings;
                {
                    final DecodersSettings decoders = expert.getDecoders();
                    fbb.startTable(2);
                    fbb.addInt(0, decoders.getMode(), 2);
                    // Enum fields are stored as ints through FlatBufferEnums.toValue with -1 as
                    // the default, and the reader passes -1 to fromValue whenever the slot is
                    // absent.
                    fbb.addInt(1, FlatBufferEnums.toValue(decoders.getTunneledPlayback()), -1);
                    decodersSettings = fbb.endTable();
                }

                final int networkSettings;
                {
                    final NetworkSettings network = expert.getNetwork();

                    final int userAgentSettings;
                    {
                        final UserAgentSettings userAgent = network.getUserAgent();
                        // Like the URI string, this string is created before its table is started,
                        // and its offset is only added into slot 1 afterwards.
                        final int custom = fbb.createString(userAgent.getCustom());
                        fbb.startTable(3);
                        fbb.addInt(0, userAgent.getMode(), 0);
                        if (custom != Integer.MIN_VALUE) {
                            fbb.addOffset(1, custom);
                        }
                        fbb.addBoolean(2, userAgent.isForce(), false);
                        userAgentSettings = fbb.endTable();
                    }

                    fbb.startTable(3);
                    fbb.addInt(0, FlatBufferEnums.toValue(network.getSingleConnectionMode()), -1);
                    final long tillTimestamp = network.getForceInsecureConnectionTillTimestamp();
                    if (tillTimestamp != 0L) {
                        // long in slot 1, written only when it differs from the default
                        fbb.addLong(1, tillTimestamp, 0L);
                    }
                    fbb.addOffset(2, userAgentSettings);
                    networkSettings = fbb.endTable();
                }

                final int hlsSettings;
                {
                    final HlsSettings hls = expert.getHls();
                    fbb.startTable(1);
                    fbb.addInt(0, FlatBufferEnums.toValue(hls.getAllowMuxedMpegTsTracks()), -1);
                    hlsSettings = fbb.endTable();
                }

                // Slot order must match the reader, which reads slot n at vtable offset 4 + 2n.
                // For example, decoders in slot 2 is read at exp2.offset(8), and hls in slot 4 is
                // read at exp2.offset(12).
                fbb.startTable(5);
                fbb.addOffset(0, h264Settings);
                fbb.addOffset(1, tifSettings);
                fbb.addOffset(2, decodersSettings);
                fbb.addOffset(3, networkSettings);
                fbb.addOffset(4, hlsSettings);
                expertOffset = fbb.endTable();
            }

            fbb.startTable(9);

            // Zero is left out of the table, and the reader returns 0 for an absent slot, so zero
            // still survives a round trip. The same applies to minRebufferMs.
            if (converted.getMinBufferMs() != 0) {
                fbb.addInt(0, converted.getMinBufferMs(), 0);
            }
            if (converted.getMinRebufferMs() != 0) {
                fbb.addInt(1, converted.getMinRebufferMs(), 0);
            }
            fbb.addBoolean(2, converted.isUdpxyEnabled(), false);

            if (proxyUri != Integer.MIN_VALUE) {
                fbb.addOffset(3, proxyUri);
            }
            fbb.addOffset(4, extDataOffset);
            // The scale mode, the two restart enums and the expert offset are always added, with
            // defaults 0 and -1 that match the reader's fallbacks.
            fbb.addInt(5, converted.getScaleMode(), 0);
            fbb.addOffset(6, expertOffset);
            fbb.addInt(7, FlatBufferEnums.toValue(converted.getAutoRestartOnError()), -1);
            fbb.addInt(8, FlatBufferEnums.toValue(converted.getAutoRestartOnStreamEnd()), -1);

            final int root = fbb.endTable();
            fbb.finish(root);

            final ByteBuffer buffer = fbb.dataBuffer();
            // Only the bytes between the data buffer's position and limit are copied into the
            // array that gets encoded.
            final byte[] backup = new byte[buffer.remaining()];
            buffer.get(backup);
            final Logger log = SharedPreferencesUtils.logger;
            // Base64.DEFAULT inserts line breaks; deserialize decodes with the same flag, so the
            // two sides agree.
            return Base64.encodeToString(backup, Base64.DEFAULT);
        }

        @Override
        public Object deserialize(final String source) {
            final Logger log = SharedPreferencesUtils.logger;
            // Android's Base64.decode throws IllegalArgumentException on malformed input, so a
            // corrupt stored string fails here before any field is read.
            final ByteBuffer data = ByteBuffer.wrap(Base64.decode(source, Base64.DEFAULT));
            final ChannelRecord atom = new ChannelRecord(9);
            // A wrapped ByteBuffer starts big-endian, so the order must be set before the getInt
            // on the next line. The sub-table readers share this buffer and inherit the order.
            data.order(ByteOrder.LITTLE_ENDIAN);
            // The root position is the start position plus the int stored there. For example, a
            // stored 12 at position 0 places the root table at byte 12.
            atom.writeTo(data.position() + data.getInt(data.position()), data);

            ChannelRecord exp = new ChannelRecord(7);
            {
                // Slot 4 sits at vtable offset 12; a 0 there means no experimental table, and exp
                // becomes null.
                final int slop = atom.offset(12);
                if (slop != 0) {
                    // indirect follows the stored relative offset from the field's position to the
                    // start of the sub-table, and the sub-reader is bound to that position on the
                    // same buffer.
                    exp.writeTo(atom.indirect(slop + atom.position), (ByteBuffer) atom.buffer);
                } else {
                    exp = null;
                }
            }

            ChannelRecord exp2 = new ChannelRecord(8);
            {
                final int slop = atom.offset(16);
                if (slop != 0) {
                    exp2.writeTo(atom.indirect(slop + atom.position), (ByteBuffer) atom.buffer);
                } else {
                    exp2 = null;
                }
            }

            final PlayerSettingsValue.PlayerSettingsBuilder builder = PlayerSettings.builder();

            final int off = atom.offset(4);
            // Each scalar is read at the field offset plus the table position; when the offset is
            // 0, the writer's default is used instead.
            builder.setMinBufferMs(off != 0 ? ((ByteBuffer) atom.buffer).getInt(off + atom.position) : 0);

            final int off2 = atom.offset(6);
            builder.setMinRebufferMs(off2 != 0 ? ((ByteBuffer) atom.buffer).getInt(off2 + atom.position) : 0);

            final int off3 = atom.offset(8);
            // A boolean is one byte that reads true only if it is non-zero; an absent slot reads
            // false.
            builder.isUdpxyEnabled((off3 != 0 && ((ByteBuffer) atom.buffer).get(off3 + atom.position) != 0));

            final int off4 = atom.offset(10);
            // When slot 3 is present the string is read twice, once for the null test and once for
            // Uri.parse; an absent slot leaves udproxyUri null.
            builder.udproxyUri((off4 != 0 ? atom.readString(off4 + atom.position) : null) != null
                    ? Uri.parse(atom.readString(off4 + atom.position))
                    : null);

            final int off5 = atom.offset(14);
            builder.setScaleMode(off5 != 0 ? ((ByteBuffer) atom.buffer).getInt(off5 + atom.position) : 0);

            final int off6 = atom.offset(18);
            builder.setAutoRestartOnError(FlatBufferEnums.fromValue(off6 != 0 ? ((ByteBuffer) atom.buffer).getInt(off6 + atom.position) : -1));

            final int off7 = atom.offset(20);
            builder.setAutoRestartOnStreamEnd(FlatBufferEnums.fromValue(off7 != 0 ? ((ByteBuffer) atom.buffer).getInt(off7 + atom.position) : -1));

            // Only the presence of the table matters here, because the writer stores no fields in
            // it.
            if (exp != null) {
                builder.setExperimental(new ExperimentalSettingsValue());
            }

            // Without an expert table, setExpert is never called, and the builder keeps its own
            // default.
            if (exp2 != null) {
                final ExpertSettingsValue.ExpertSettingsBuilder expert = ExpertSettings.builder();
                ChannelRecord change = new ChannelRecord(10);
                {
                    // Expert slot 0, at vtable offset 4, holds the H.264 table; when it is absent,
                    // expert.h264 is never set.
                    final int offslop = exp2.offset(4);
                    if (offslop != 0) {
                        change.writeTo(exp2.indirect(offslop + exp2.position), (ByteBuffer) exp2.buffer);
                    } else {
                        change = null;
                    }
                }

                if (change != null) {
                    H264SettingsValue.H264SettingsBuilder h264 = H264SettingsValue.builder();
                    {
                        final int offslop = change.offset(4);
                        h264.allowNonIdrKeyframes((offslop == 0 || ((ByteBuffer) change.buffer).get(offslop + change.position) != 0));
                    }
                    {
                        final int offslop = change.offset(6);
                        h264.detectAccessUnits((offslop != 0 && ((ByteBuffer) change.buffer).get(offslop + change.position) != 0));
                    }
                    expert.h264(h264.build());
                }

                ChannelRecord tifSettings = new ChannelRecord(13);
                {
                    // Expert slot 1, at vtable offset 6, holds the TIF table.
                    final int slop = exp2.offset(6);
                    if (slop != 0) {
                        tifSettings.writeTo(exp2.indirect(slop + exp2.position), (ByteBuffer) exp2.buffer);
                    } else {
                        tifSettings = null;
                    }
                }

                if (tifSettings != null) {
                    expert.setTif(new TifSettingsValue());
                }

                ChannelRecord decoderSettings = new ChannelRecord(6);
                {
                    // Expert slot 2, at vtable offset 8, holds the decoders table.
                    final int slop = exp2.offset(8);
                    if (slop != 0) {
                        decoderSettings.writeTo(exp2.indirect(slop + exp2.position), (ByteBuffer) exp2.buffer);
                    } else {
                        decoderSettings = null;
                    }
                }

                if (decoderSettings != null) {
                    DecodersSettingsValue.DecodersSettingsBuilder decoders = DecodersSettingsValue.builder();
                    decoders.mode(decoderSettings.getPriority());
                    {
                        final int offslop = decoderSettings.offset(6);
                        decoders.tunneledPlayback(FlatBufferEnums.fromValue(offslop != 0 ? ((ByteBuffer) decoderSettings.buffer).getInt(offslop + decoderSettings.position) : -1));
                    }
                    expert.decoders(decoders.build());
                }

                ChannelRecord playerSettings = new ChannelRecord(12);
                {
                    // Expert slot 3, at vtable offset 10, holds the network table.
                    final int slop = exp2.offset(10);
                    if (slop != 0) {
                        playerSettings.writeTo(exp2.indirect(slop + exp2.position), (ByteBuffer) exp2.buffer);
                    } else {
                        playerSettings = null;
                    }
                }

                if (playerSettings != null) {
                    NetworkSettingsValue.NetworkSettingsBuilder network = NetworkSettingsValue.builder();

                    ChannelRecord ua = new ChannelRecord(15);
                    {
                        // Network slot 2, at vtable offset 8, holds the user-agent sub-table.
                        final int offslop = playerSettings.offset(8);
                        if (offslop != 0) {
                            ua.writeTo(playerSettings.indirect(offslop + playerSettings.position), (ByteBuffer) playerSettings.buffer);
                        } else {
                            ua = null;
                        }
                    }

                    final int offslop2 = playerSettings.offset(4);
                    network.setSingleConnectionMode(FlatBufferEnums.fromValue(offslop2 != 0 ? ((ByteBuffer) playerSettings.buffer).getInt(offslop2 + playerSettings.position) : -1));

                    final int offslop3 = playerSettings.offset(6);
                    // The timestamp is read as an 8-byte long, matching addLong in the writer; an
                    // absent slot gives 0L.
                    network.setForceInsecureConnectionTillTimestamp(offslop3 != 0 ? ((ByteBuffer) playerSettings.buffer).getLong(offslop3 + playerSettings.position) : 0L);
                    {
                        UserAgentSettingsValue userAgent = null;
                        if (ua != null) {
                            final int offslop = ua.offset(6);
                            final String custom = offslop != 0 ? ua.readString(offslop + ua.position) : null;

                            UserAgentSettingsValue.UserAgentSettingsBuilder builder2 = UserAgentSettings.builder();
                            builder2.setMode(ua.getPriority());
                            // A missing custom string becomes the empty string, so the built
                            // settings never hold a null custom value.
                            builder2.setCustom(custom != null ? custom : "");
                            final int forceOff = ua.offset(8);
                            builder2.setForce(forceOff != 0 && ((ByteBuffer) ua.buffer).get(forceOff + ua.position) != 0);
                            userAgent = builder2.build();
                        }

                        // An absent user-agent table still leaves the network settings with a
                        // default-built UserAgentSettings.
                        if (userAgent == null) {
                            userAgent = UserAgentSettings.builder().build();
                        }
                        network.setUserAgent(userAgent);
                    }

                    expert.setNetwork(network.build());
                }

                ChannelRecord hlsSettings = new ChannelRecord(11);
                {
                    // Expert slot 4, at vtable offset 12, holds the HLS table; when it is absent,
                    // expert.hls is never set.
                    final int slop = exp2.offset(12);
                    if (slop != 0) {
                        hlsSettings.writeTo(exp2.indirect(slop + exp2.position), (ByteBuffer) exp2.buffer);
                    } else {
                        hlsSettings = null;
                    }
                }

                if (hlsSettings != null) {
                    final int offslop = hlsSettings.offset(4);
                    expert.hls(HlsSettingsValue.builder()
                            .allowMuxedMpegTsTracks(FlatBufferEnums.fromValue(offslop != 0 ? ((ByteBuffer) hlsSettings.buffer).getInt(offslop + hlsSettings.position) : -1))
                            .build());
                }

                // The expert builder is built only when the expert table exists, so sub-tables
                // that are missing keep the expert builder's defaults.
                builder.setExpert(expert.build());
            }

            return builder.build();
        }
    };

}
