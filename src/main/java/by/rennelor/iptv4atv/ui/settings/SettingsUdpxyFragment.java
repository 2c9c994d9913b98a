/*
 * Lets the user switch a udpxy proxy on or off and enter its host and port on a guided-step
 * screen, then saves the result in a cached PlayerSettings preference. onCreate fetches that
 * preference, and onCreateActions fills the checkbox and the two editable rows from it.
 * onGuidedActionClicked greys the rows in or out and, on save, validates the text with
 * validateAddress and validatePort. It then builds an http URI, stores the settings only when they
 * differ, posts a UdpxyChanged event and pops the back stack. getEditedActionResult keeps each
 * row's description in step with its edited text.
 */
package by.rennelor.iptv4atv.ui.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.PatternsCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import checks.Assertions;
import analytics.Analytics;
import app.events.UdpxyChanged;
import app.toast.ToastUtils;
import app.util.StringUtils;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;


import player.settings.PlayerSettings;

import prefs.store.CachedPreference;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SettingsUdpxyFragment extends BaseFragment {

    public static final Logger logger = LoggerFactory.getLogger("SettingsUdpxyFragment");

    /**
     * The click and edit handlers tell the checkbox, address row, port row and save button apart
     * only by these ids.
     */
    public static final long enableActionId = 101;
    public static final long addressActionId = 102;
    public static final long portActionId = 103;
    public static final long saveActionId = 104;

    // Plain host name, optionally with a trailing dot
    public static final Pattern hostnamePattern =
            Pattern.compile("(?:(?:(?:(?:[a-zA-Z0-9][-a-zA-Z0-9]{0,61})?[a-zA-Z0-9])[.])*" +
                    "(?:[a-zA-Z][-a-zA-Z0-9]{0,61}[a-zA-Z0-9]|[a-zA-Z])[.]?)");

    /**
     * Read when the screen is built and written on save; it is assigned in onCreate, so it is null
     * before that.
     */
    public CachedPreference<PlayerSettings> udpxySettings;

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        Context ctx = requireContext();
        PlayerSettings settings = udpxySettings.get();
        Uri udproxyUri = settings.getUdproxyUri();
        // The checkbox starts checked and the rows start enabled only when udpxy is switched on
        // and a URI is stored; an enabled flag with no URI shows as off.
        boolean isUdpxyActive = settings.isUdpxyEnabled() && udproxyUri != null;

        actions.add(new GuidedAction.Builder(ctx)
                .id(enableActionId)
                .title(R.string.iptv_settings_enable_title)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(isUdpxyActive)
                .build());

        // The stored host is both the description and the edit text; with no URI the description
        // falls back to a placeholder and the edit text is empty.
        actions.add(new GuidedAction.Builder(ctx)
                .id(addressActionId)
                .title(R.string.iptv_settings_address_title)
                .description(
                        udproxyUri == null ? getString(R.string.iptv_settings_address_description) : udproxyUri.getHost()
                )
                .editable(true)
                .editTitle(
                        udproxyUri == null ? "" : udproxyUri.getHost()
                )
                .editInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI)
                .enabled(isUdpxyActive)
                .build());

        // -1 means no port, both when no URI is stored and when Uri.getPort finds none in it, and
        // it selects the placeholder description below.
        int udproxyPort = (udproxyUri == null) ? -1 : udproxyUri.getPort();
        actions.add(new GuidedAction.Builder(ctx)
                .id(portActionId)
                .title(R.string.iptv_settings_port_title)
                .description(
                        udproxyPort == -1 ? getString(R.string.iptv_settings_port_description) : String.valueOf(udproxyPort)
                )
                .editable(true)
                .editTitle(
                        udproxyPort == -1 ? "" : String.valueOf(udproxyPort)
                )
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .enabled(isUdpxyActive)
                .build());
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(requireContext())
                .id(saveActionId)
                .title(R.string.iptv_settings_udpxy_action_save)
                .build());
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.iptv_settings_udpxy_title),
                getString(R.string.iptv_settings_udpxy_desc),
                getString(R.string.iptv_settings_landing_title),
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_udpxy)
        );
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Toggling the checkbox only enables or disables the address and port rows and redraws
        // them at their current positions; nothing is stored until save.
        if (action.getId() == enableActionId) {
            boolean isEnabled = action.isChecked();
            findActionById(addressActionId).setEnabled(isEnabled);
            findActionById(portActionId).setEnabled(isEnabled);
            notifyActionChanged(findActionPositionById(addressActionId));
            notifyActionChanged(findActionPositionById(portActionId));
        } else if (action.getId() == saveActionId) {
            finishEditing();
            boolean isEnabled = findActionById(enableActionId).isChecked();
            CharSequence address = findActionById(addressActionId).getEditTitle();
            CharSequence portString = findActionById(portActionId).getEditTitle();

            // Both fields are validated even when udpxy is off; invalid text then blocks nothing
            // and just leaves the stored URI as it was.
            String udpxyAddress = validateAddress(address);
            int udpxyPort = validatePort(portString);

            // With udpxy on, an invalid address or port shows a toast and returns, so the screen
            // stays open and the settings stay untouched.
            if (isEnabled) {
                if (udpxyAddress == null) {
                    ToastUtils.showText(requireContext(), requireContext().getString(R.string.iptv_settings_udpxy_toast_invalid_address));
                    return;
                }
                if (udpxyPort == -1) {
                    ToastUtils.showText(requireContext(), requireContext().getString(R.string.iptv_settings_udpxy_toast_invalid_port));
                    return;
                }
            }

            PlayerSettings oldSettings = udpxySettings.get();
            // Starts from the old settings so that fields this screen does not edit carry over
            // unchanged.
            PlayerSettings newSettings = oldSettings.toBuilder()
                    .isUdpxyEnabled(isEnabled)
                    .build();

            if (udpxyAddress != null && udpxyPort != -1) {
                Assertions.check(udpxyAddress.equals(validateAddress(udpxyAddress)));
                Assertions.check(udpxyPort != -1);
                newSettings = newSettings.toBuilder()
                        .udproxyUri(Uri.parse(
                                String.format(Locale.US, "http://%s:%d", udpxyAddress, udpxyPort)
                        ))
                        .build();
                logger.info("Udpxy address: {}", newSettings.getUdproxyUri());
            }

            // Storing and the UdpxyChanged event happen only on a real change, judged by
            // PlayerSettings.equals; saving unchanged values just closes the screen.
            if (!newSettings.equals(oldSettings)) {
                logger.debug("Udpxy settings changed: {}", newSettings);
                udpxySettings.set(newSettings);
                Uri newUdpxy = newSettings.getUdproxyUri();

                // When enabled, the URI here is non-null, because the enabled path above returns
                // unless both fields are valid, and valid fields set the URI; when disabled, the
                // event carries a null address.
                String newAddress = newSettings.isUdpxyEnabled() ? newUdpxy.toString() : null;
                boolean isConsistent = newSettings.isUdpxyEnabled() == !TextUtils.isEmpty(newAddress);

                Assertions.check(isConsistent);
                postEvent(new UdpxyChanged(newAddress, isEnabled));
            } else {
                logger.debug("Udxpxy settings unchanged: {}", newSettings);
            }

            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public long getEditedActionResult(GuidedAction action) {
        // Runs when an editable row leaves edit mode. Any row but the address row is treated as
        // the port row, which holds because only those two rows are editable.
        boolean isAddressAction = (action.getId() == addressActionId);
        CharSequence editedText = action.getEditTitle();

        String defaultDesc = getString(isAddressAction
                ? R.string.iptv_settings_address_description
                : R.string.iptv_settings_port_description
        );
        // An empty edit restores the placeholder; otherwise the raw text, not the validated form,
        // is shown. Returning ACTION_ID_NEXT moves focus on to the following action.
        action.setDescription(TextUtils.isEmpty(editedText) || "".contentEquals(editedText)
                ? defaultDesc : editedText);
        return GuidedAction.ACTION_ID_NEXT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set if action creation runs
        // during the superclass call.
        udpxySettings = Analytics.instance.component.getPlayerSettingsStore().preference;
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the port, or -1 for any rejected input, which callers treat as invalid. Replacement
     * characters and whitespace are stripped first, so " 80 80" becomes 8080.
     */
    private static int validatePort(CharSequence portString) {
        if (portString == null) {
            logger.debug("Invalid udpxy port: Null");
            return -1;
        }

        portString = StringUtils.removeWhitespace(StringUtils.removeReplacementChars(portString.toString()));
        if (TextUtils.isEmpty(portString)) {
            logger.debug("Invalid udpxy port. Empty: {}", portString);
            return -1;
        }

        if (!TextUtils.isDigitsOnly(portString)) {
            logger.debug("Invalid udpxy port. Not digits-only: {}", portString);
            return -1;
        }

        // A long digit string such as 99999999999 overflows int; parseInt then throws, and that is
        // caught and returned as -1.
        try {
            int port = Integer.parseInt(portString.toString());
            // Accepts 2 through 65535: 80 and 65535 pass, while 0, 1 and 70000 give -1.
            if (port > 1 && port <= 0xFFFF) {
                logger.debug("Udpxy port is valid: {}", port);
                return port;
            } else {
                logger.debug("Invalid udpxy port. Out of range: {}", port);
                return -1;
            }
        } catch (NumberFormatException nex) {
            logger.error("Failed to convert port {} to number\n", portString, nex);
            return -1;
        }
    }

    @Nullable
    public static String validateAddress(CharSequence address) {
        if (address == null) {
            logger.debug("Invalid udpxy address: Null");
            return null;
        }

        address = StringUtils.removeWhitespace(StringUtils.removeReplacementChars(address.toString()));

        if (TextUtils.isEmpty(address)) {
            logger.debug("Invalid udpxy address. Empty: {}", address);
            return null;
        }

        // Matching any one form is enough. The hostname pattern takes dot-separated labels of 1 to
        // 63 letters, digits or hyphens that start and end with a letter or digit, with a last
        // label that starts with a letter and an optional trailing dot.
        if (PatternsCompat.IP_ADDRESS.matcher(address).matches()) {
            logger.debug("Udpxy address matches to ip address: {}", address);
        } else if (PatternsCompat.WEB_URL.matcher(address).matches()) {
            logger.debug("Udpxy address matches to web url: {}", address);
        } else if (hostnamePattern.matcher(address).matches()) {
            logger.debug("Udpxy address matches to hostname: {}", address);
        } else {
            logger.debug("Invalid udpxy address. Not (ip/web/hostname): {}", address);
            return null;
        }

        if (address.toString().indexOf(':') != -1) {
            logger.debug("Invalid udpxy address. Has scheme or port delimiters: {}", address);
            return null;
        }

        logger.debug("Udpxy address is valid: {}", address);
        return address.toString();
    }
}
