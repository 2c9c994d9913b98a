/*
 * Edits the udpxy proxy setting: an on/off row 1000, an editable address row 1001, a port row
 * 1002, and a save button 1003. a(List, Bundle) fills the rows from the stored settings. b(j_2)
 * copies the toggle state to the two text rows and, on save, validates the address and port,
 * writes them as an http URI with the enabled flag, and sends a UdpxyEvent only when the settings
 * changed. validateAddress is static and is also used to re-check its own output. d(j_2) replaces
 * an empty edited value with the field's description text.
 */
package by.rennelor.iptv4atv.tvinput.ui.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;

import c.h.i.c_2;
import c.n.d.i_2;
import c.n.d.j_2;

import core.lib.analytics.events.UdpxyEvent;
import core.lib.iptv.model.settings.Settings;
import core.lib.iptv.model.settings.SettingsImpl;
import core.lib.iptv.storage.SettingsStore;
import core.lib.utils.Assert;
import core.lib.utils.StringUtils;
import core.lib.view.toast.Toasts;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsUdpxyFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("SettingsUdpxyFragment");

    /**
     * Matches dot-separated labels of letters, digits and hyphens, each 1 to 63 characters and
     * starting and ending with a letter or digit, with an optional trailing dot. The last label
     * must start with a letter, so "a.b-c" matches and "1.2" does not.
     */
    public static final Pattern HOSTNAME_PATTERN = Pattern.compile(
            "(?:(?:(?:(?:[a-zA-Z0-9][-a-zA-Z0-9]{0,61})?[a-zA-Z0-9])[.])*(?:[a-zA-Z][-a-zA-Z0-9]{0,61}[a-zA-Z0-9]|[a-zA-Z])[.]?)");

    @Override
    public i_2.a_2 a(Bundle savedInstanceState) {
        return new i_2.a_2(getString(R.string.iptv_settings_udpxy_title),
                            getString(R.string.iptv_settings_udpxy_desc),
                            getString(R.string.iptv_settings_landing_title),
                            requireContext().getDrawable(R.drawable.ic_settings_udpxy));
    }

    @Override
    public void b(j_2 action) {
        final int actionId = (int) action.a;
        // The toggle's checked state is passed through a(boolean) to the address and port rows,
        // after which both are handed to d(b(...)).
        if (actionId == 1000) {
            final boolean isChecked = action.c();

            j_2 enabledAction = a(1001L);
            enabledAction.a(isChecked);

            enabledAction = a(1002L);
            enabledAction.a(isChecked);

            d(b(1001L));
            d(b(1002L));

        } else if (actionId == 1003) {
            // 1003 is the save button added in b(List, Bundle); the other rows are read back by
            // id.
            final boolean isEnabled =
                    a(1000L).c();

            final CharSequence addressStr =
                    a(1001L).g;
            final CharSequence portStr    =
                    a(1002L).g;

            String    validAddr = validateAddress(addressStr);
            Integer validPort = null;

            if (portStr == null) {
                LOG.debug("Invalid udpxy port: Null");
            } else {
                // The port text is trimmed and normalized before checking, so surrounding spaces
                // do not reject it.
                final String port = StringUtils.normalize(StringUtils.trim(portStr.toString()));
                if (TextUtils.isEmpty(port)) {
                    LOG.debug("Invalid udpxy port. Empty: {}", port);
                } else if (!TextUtils.isDigitsOnly(port)) {
                    LOG.debug("Invalid udpxy port. Not digits-only: {}", port);
                } else {
                    // Digits-only text can still overflow int, for example "99999999999", which
                    // throws NumberFormatException and leaves validPort null. The accepted range
                    // is 2 to 65535, so 0, 1 and 65536 are rejected.
                    try {
                        validPort = Integer.valueOf(port);
                        if (validPort <= 1 || validPort > 0xFFFF) {
                            LOG.debug("Invalid udpxy port. Out of range: {}", validPort);
                            validPort = null;
                        } else {
                            LOG.debug("Udpxy port is valid: {}", validPort);
                        }
                    } catch (NumberFormatException nfe) {
                        LOG.error("Failed to convert port {} to number\n", port, nfe);
                    }
                }
            }

            // Invalid input blocks saving only while enabled; turning udpxy off saves even if the
            // address or port fields hold invalid text.
            if (isEnabled) {
                if (validAddr == null) {
                    Toasts.show(requireContext(),
                                     R.string.iptv_settings_udpxy_toast_invalid_address);
                    return;
                } else if (validPort == null) {
                    Toasts.show(requireContext(),
                                     R.string.iptv_settings_udpxy_toast_invalid_port);
                    return;
                }
            }

            final Context context = requireContext();

            final Settings oldUdpxySettings = SettingsStore.load(context);
            final Settings.Builder newSettingsBuilder = oldUdpxySettings.toBuilder();

            // The enabled flag is always written, but the address is replaced only when both parts
            // are valid; otherwise the previously stored address is kept.
            newSettingsBuilder.udpxyEnabled(isEnabled);

            if (validAddr != null && validPort != null) {
                // sanity check.
                Assert.isTrue(validAddr.equals(validateAddress(validAddr)));
                // validAddr is already a validated result, and validateAddress returns its input
                // unchanged for such strings.
                Assert.isTrue(validPort != -1);

                final Uri udpxyAddress;
                udpxyAddress = Uri.parse(String.format(Locale.US, "http://%s:%d", validAddr, validPort));
                LOG.info("Udpxy address: {}", udpxyAddress);
                ((SettingsImpl.Builder) newSettingsBuilder).udpxyAddress = udpxyAddress;
            }

            final Settings newUdpxySettings = newSettingsBuilder.build();

            // Saving and the event happen only when Settings.equals reports a difference, so
            // pressing save with no edits writes nothing.
            if (!newUdpxySettings.equals(oldUdpxySettings)) {
                LOG.debug("Udpxy settings changed: {}", newUdpxySettings);

                SettingsStore.save(context, newUdpxySettings);

                final SettingsImpl savedSettings = (SettingsImpl) newUdpxySettings;
                final boolean udpxyEnabled = savedSettings.udpxyEnabled;
                final String udpxyAddressStr;
                if (udpxyEnabled) {
                    final Uri savedAddress = savedSettings.udpxyAddress;
                    Assert.notNull(savedAddress);
                    udpxyAddressStr = savedAddress.toString();
                } else {
                    udpxyAddressStr = null;
                }
                // Enabled always comes with a saved address, because enabling requires a valid
                // address and port; when disabled the string is null, so both sides of the check
                // agree.
                Assert.isTrue(udpxyEnabled ==
                                 !TextUtils.isEmpty(udpxyAddressStr));

                if (lifecycleSubject != null) {
                    lifecycleSubject.a(new UdpxyEvent(udpxyEnabled, udpxyAddressStr));
                }
            } else {
                LOG.debug("Udxpxy settings unchanged: {}", newUdpxySettings);
            }

            // Reached after both the changed and the unchanged branch, but not after the early
            // returns that show a toast.
            requireFragmentManager().e();
        }
    }

    @Override
    public long d(j_2 action) {
        // Row 1001 gets the address description; any other row gets the port description.
        final boolean isAddress
                = action.i == 1001;

        CharSequence            value = action.g;
        final CharSequence description = getString(isAddress
                                                          ? R.string.iptv_settings_address_description
                                                          : R.string.iptv_settings_port_description);

        // An empty edited value is replaced by the description, so the row never shows a blank
        // field d. The method then returns -2L.
        if (TextUtils.isEmpty(value) || "".contentEquals(value)) {
            value = description;
        }
        action.d = value;
        return -2L;
    }

    @Override
    public void a(List<j_2> actions, Bundle savedInstanceState) {
        final Context context = requireContext();
        final Settings udpxySettings = SettingsStore.load(context);

        final Uri udpxyAddress = ((SettingsImpl) udpxySettings).udpxyAddress;
        // The toggle shows on only when the flag is set and an address is stored.
        final boolean isEnabled = ((SettingsImpl) udpxySettings).udpxyEnabled && udpxyAddress != null;

        final j_2.a_2 enabledActionBuilder = new j_2.a_2(context);
        enabledActionBuilder.b = 1000;
        enabledActionBuilder.d(R.string.iptv_settings_enable_title);
        enabledActionBuilder.a(-1);
        enabledActionBuilder.a(isEnabled);
        final j_2 enabledAction = enabledActionBuilder.b();
        actions.add(enabledAction);

        final j_2.a_2 addrActionBuilder = new j_2.a_2(context);
        addrActionBuilder.b = 1001;
        addrActionBuilder.d(R.string.iptv_settings_address_title);
        // Both the shown summary and the starting edit text use only the host of the stored URI,
        // not the scheme or port.
        addrActionBuilder.e = udpxyAddress != null ? udpxyAddress.getHost() : getString(R.string.iptv_settings_address_description);
        addrActionBuilder.b(true);
        addrActionBuilder.f = udpxyAddress != null ? udpxyAddress.getHost() : "";
        addrActionBuilder.m = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        addrActionBuilder.c(isEnabled);
        final j_2 addrAction = addrActionBuilder.b();
        actions.add(addrAction);

        // Uri.getPort returns -1 when the URI has no explicit port, and -1 then selects the
        // description text and an empty edit value.
        final int udpxyPort = udpxyAddress != null ? udpxyAddress.getPort() : -1;

        final j_2.a_2 portActionBuilder = new j_2.a_2(context);
        portActionBuilder.b = 1002;
        portActionBuilder.d(R.string.iptv_settings_port_title);
        portActionBuilder.e = udpxyPort != -1
                           ? String.valueOf(udpxyPort)
                           : getString(R.string.iptv_settings_port_description);
        portActionBuilder.b(true);
        portActionBuilder.f = udpxyPort != -1 ? String.valueOf(udpxyPort) : "";
        // Numeric input type for the port field, in contrast to the URI text type used for the
        // address.
        portActionBuilder.m = InputType.TYPE_CLASS_NUMBER;
        portActionBuilder.c(isEnabled);
        final j_2 portAction = portActionBuilder.b();
        actions.add(portAction);
    }

    @Override
    public void b(List<j_2> actions, Bundle savedInstanceState) {
        final j_2.a_2 saveBtnActionBuilder = new j_2.a_2(requireContext());
        saveBtnActionBuilder.b = 1003;
        saveBtnActionBuilder.d(R.string.iptv_settings_udpxy_action_save);
        final j_2 saveBtnAction = saveBtnActionBuilder.b();
        actions.add(saveBtnAction);
    }

    /**
     * Returns the trimmed, normalized address, or null if it is null, empty, matches none of the
     * three patterns, or contains a colon.
     */
    public static String validateAddress(CharSequence value) {
        if (value == null) {
            LOG.debug("Invalid udpxy address: Null");
            return null;
        }

        String validAddr = StringUtils.normalize(StringUtils.trim(value.toString()));

        if (TextUtils.isEmpty(validAddr)) {
            LOG.debug("Invalid udpxy address. Empty: {}", validAddr);
            return null;
        } else if (c_2.a.matcher(validAddr).matches()) {
            LOG.debug("Udpxy address matches to ip address: {}", validAddr);
        } else if (c_2.g.matcher(validAddr).matches()) {
            LOG.debug("Udpxy address matches to web url: {}", validAddr);
        } else if (HOSTNAME_PATTERN.matcher(validAddr).matches()) {
            LOG.debug("Udpxy address matches to hostname: {}", validAddr);
        } else {
            LOG.debug("Invalid udpxy address. Not (ip/web/hostname): {}", validAddr);
            return null;
        }

        // Any colon is rejected even after a pattern matched, so input such as "h:4022" or an
        // address with a scheme fails. The port can come only from the port row.
        final int lastScheme = validAddr.indexOf(':');
        if (lastScheme != -1) {
            LOG.debug("Invalid udpxy address. Has scheme or port delimiters: {}", validAddr);
            return null;
        }

        LOG.debug("Udpxy address is valid: {}", validAddr);
        return validAddr;
    }
}
