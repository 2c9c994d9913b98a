package player.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * The settings screens change one player setting by rebuilding the nested
 * values through toBuilder, which must keep every other setting; restoring defaults builds them
 * afresh; unset modes fall back to a remote default given by name.
 */
@RunWith(HostTestRunner.class)
public class PlayerSettingsTest {

    @Test
    public void defaultsHaveNoProxyAndUnsetModes() {
        PlayerSettings settings = PlayerSettings.builder().build();

        assertFalse(settings.isUdpxyEnabled());
        assertNull(settings.getUdpxyUri());
        assertEquals(3, settings.getAutoRestartOnError());
        assertEquals(3, settings.getAutoRestartOnStreamEnd());
        assertEquals(0, settings.getExpert().getDecoders().getMode());
        assertEquals(0, settings.getExpert().getNetwork().getUserAgent().getMode());
    }

    @Test
    public void udpxySwitchAndAddressChangeNothingElse() {
        PlayerSettings old = custom();

        PlayerSettings settings = old.toBuilder().isUdpxyEnabled(true).build();
        settings = settings.toBuilder().udproxyUri(Uri.parse("http://192.168.1.1:4022")).build();

        assertTrue(settings.isUdpxyEnabled());
        assertEquals(Uri.parse("http://192.168.1.1:4022"), settings.getUdpxyUri());
        PlayerSettingsValue.PlayerSettingsBuilder back = settings.toBuilder().isUdpxyEnabled(false).udproxyUri(null);
        assertEquals(old, back.build());
        assertEquals(1500, settings.getBufferMs());
        assertEquals(500, settings.getRebufferMs());
        assertEquals(2, settings.getScaleMode());
        assertEquals(1, settings.getAutoRestartOnError());
        assertEquals(2, settings.getAutoRestartOnStreamEnd());
    }

    @Test
    public void nestedChangeKeepsTheOtherExpertSettings() {
        PlayerSettings settings = custom();

        DecodersSettingsValue.DecodersSettingsBuilder decoders = settings.getExpert().getDecoders().toBuilder();
        decoders.mode = 3;
        ExpertSettingsValue.ExpertSettingsBuilder expert = settings.getExpert().toBuilder();
        expert.decoders = decoders.build();
        PlayerSettingsValue.PlayerSettingsBuilder builder = settings.toBuilder();
        builder.expert = expert.build();
        PlayerSettings changed = builder.build();

        assertEquals(3, changed.getExpert().getDecoders().getMode());
        assertEquals(2, changed.getExpert().getDecoders().getTunneledPlayback());
        assertEquals(settings.getExpert().getH264(), changed.getExpert().getH264());
        assertEquals(settings.getExpert().getNetwork(), changed.getExpert().getNetwork());
        assertEquals(settings.getExpert().getHls(), changed.getExpert().getHls());
        assertEquals(7, changed.getExpert().getNetwork().getUserAgent().getMode());
        assertEquals("MyPlayer/1.0", changed.getExpert().getNetwork().getUserAgent().getCustom());
        assertEquals(1234L, changed.getExpert().getNetwork().getForceInsecureConnectionTillTimestamp());
        assertEquals(1500, changed.getMinBufferMs());
    }

    @Test
    public void remoteDefaultModesAreReadByNameIgnoringCase() {
        assertEquals(3, DecodersSettings.parseMode("prefer"));
        assertEquals(1, DecodersSettings.parseMode("OFF"));
        assertEquals(7, UserAgentSettings.parseMode("custom"));
        assertEquals(6, UserAgentSettings.parseMode("Empty"));
        assertThrows(IllegalArgumentException.class, () -> UserAgentSettings.parseMode("firefox"));
    }

    private static PlayerSettings custom() {
        UserAgentSettingsValue.UserAgentSettingsBuilder userAgent = UserAgentSettings.builder().setMode(7);
        userAgent.custom = "MyPlayer/1.0";
        userAgent.force = true;
        ExpertSettingsValue.ExpertSettingsBuilder expert = ExpertSettings.builder();
        expert.h264 = new H264SettingsValue(false, true);
        expert.decoders = new DecodersSettingsValue(2, 2);
        expert.network = new NetworkSettingsValue(2, 1234L, userAgent.build());
        expert.hls = new HlsSettingsValue(2);
        PlayerSettingsValue.PlayerSettingsBuilder builder = PlayerSettings.builder();
        builder.minBufferMs = 1500;
        builder.minRebufferMs = 500;
        builder.scaleMode = 2;
        builder.autoRestartOnError = 1;
        builder.autoRestartOnStreamEnd = 2;
        builder.expert = expert.build();
        return builder.build();
    }
}
