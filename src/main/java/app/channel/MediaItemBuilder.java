/*
 * Fills a ChannelMainView builder from a playlist ChannelModel. It reads the HTTP user agent and
 * referrer from the VLC options, an optional DRM scheme from the Kodi inputstream.adaptive
 * properties, and an optional catchup from the channel's catchup info. It then sets version,
 * package name, type and title, plus a PosterValue carrying those values, and builds the result.
 */
package app.channel;

import app.iptv.playlist.ChannelModel;
import app.tvcontent.Catchup;
import app.tvcontent.DimensionsValue;
import app.tvcontent.ChannelMainView;
import app.tvcontent.PosterValue;
import app.tvcontent.StreamScheme;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Objects;

public final class MediaItemBuilder {

    public static ChannelMainView buildMediaItem(ChannelMainView.Builder builder,
                                                 ChannelModel channel,
                                                 int version, String pkgName, String type) {

        // A channel without a uri fails at once with NullPointerException.
        var uri = Objects.requireNonNull(channel.uri(), "Null src");

        var userAgent = (String) null;
        var referrer = (String) null;

        {
            var vlcOpts = channel.vlcOpts();

            final var size = vlcOpts.size();

            // Names compare case-insensitively, and a later duplicate overwrites an earlier one,
            // so the last matching option wins.
            for (var i = 0; i != size; ++i) {
                var name = vlcOpts.name(i);
                if ("http-user-agent".equalsIgnoreCase(name)) {
                    userAgent = vlcOpts.value(i);
                } else if ("http-referrer".equalsIgnoreCase(name)) {
                    referrer = vlcOpts.value(i);
                }
            }
        }

        // KODI_PROPS
        {
            var props = channel.kodiProps();

            StreamScheme drm = null;

            if (!props.isEmpty()) {

                var scheme = 0;
                var licenseKey = (String) null;

                var flags = (byte) 0x00;

                boolean dust = false;

                var n = props.size();

                for (var i = 0; i != n; ++i) {
                    var name = props.name(i);

                    final var prefix = "inputstream.adaptive.";

                    // Skips names that are only the prefix or do not start with it; startsWith is
                    // case-sensitive, so "inputstream.adaptive.license_type" leaves
                    // "license_type".
                    if (name.length() <= prefix.length() || !name.startsWith(prefix)) {
                        continue;
                    }

                    switch (name.substring(prefix.length())) {

                        case "license_type": {

                            var value = props.value(i);

                            int t;
                            // Tested in this order, so a value naming several schemes takes the
                            // first hit: widevine maps to 0, playready to 1 and clearkey to 2. An
                            // unrecognised value changes nothing.
                            if (value.contains("widevine")) {
                                t = 0;
                            } else if (value.contains("playready")) {
                                t = 1;
                            } else if (value.contains("clearkey")) {
                                t = 2;
                            } else {
                                t = -1;
                            }

                            if (t != -1) {
                                scheme = t;
                                flags |= 1;
                                dust = true;
                            }
                        }
                        break;

                        case "license_key": {
                            // Kept whether or not a license_type is recognised, but used only when
                            // one is.
                            licenseKey = props.value(i);
                        }
                        break;

                    }

                }

                // drm stays null unless some license_type was recognised; the last recognised type
                // and the last license_key win, and licenseKey may still be null.
                if (dust) {

                    if (flags != 1) {
                        throw new IllegalStateException("Missing required properties: scheme");
                    }

                    drm = new StreamScheme(scheme, licenseKey);
                }
            }

            // CATCHUP
            var catchupInfo = channel.catchup();

            DimensionsValue catchup = null;

            if (catchupInfo != null) {

                var typeName = catchupInfo.type();

                var catchupType = -1;

                // The type name is mapped through TYPE_ALIASES, or kept as is, and compared
                // case-insensitively with the four CATCHUP_TYPE_NAMES entries. The first hit gives
                // catchupType, and no hit leaves -1, which means no catchup.
                for (var i = 0; i != 4; ++i) {
                    var alias = (String) Catchup.TYPE_ALIASES.getOrDefault(typeName, typeName);
                    if (checks.Assertions.CATCHUP_TYPE_NAMES[i].equalsIgnoreCase(alias)) {
                        catchupType = i;
                        break;
                    }
                }

                if (catchupType != -1) {

                    var days = catchupInfo.days();

                    // days must be positive or exactly -1, otherwise IllegalArgumentException.
                    Preconditions.checkArgument(days > 0 || days == -1);

                    var source = catchupInfo.source();

                    // Type 1 is kept only when Strings.isNullOrEmpty(source) is false. Every other recognised
                    // type is always kept.
                    if (catchupType != 1 || !Strings.isNullOrEmpty(source)) {
                        catchup = new DimensionsValue(catchupType, days, source);
                    }
                }
            }

            // Version and package name go on the builder returned by setVersionNumber. It is cast
            // back to ChannelMainView.Builder for setType, while build is called on the builder
            // that was passed in.
            var versionBuilder = builder.setVersionNumber(version);
            versionBuilder.setPackageName(pkgName);
            var typedBuilder = ((ChannelMainView.Builder) versionBuilder).setType(type);

            typedBuilder.setTitle(channel.title());
            // Assigned as a field, not through a setter; catchup and drm may be null here.
            typedBuilder.poster = new PosterValue(uri, userAgent, referrer, catchup, drm);

            return builder.build();
        }
    }
}
