/*
 * Builds a Leanback guided-step screen for adding or editing one EPG source: a URL chosen through
 * ResourceSelector plus archive and JTV encodings, a time zone correction and two checkbox flags.
 * newInstance stores the caller's result key and an optional existing resource. onCreate turns
 * these into editingResource, settings and the selector, and then registers result listeners for
 * the encoding and time zone sub-steps. Clicks and sub-step results replace settings with rebuilt
 * copies and refresh the matching row's description. Save and Remove publish a Bundle under the
 * caller's result key and pop the back stack, so nothing reaches the caller unless one of those
 * two buttons is pressed.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.iptv4atv.ui.setup.configs.ResourceSelectorConfig;
import by.rennelor.soltedor.R;

import core.App;
import epg.EpgResource;
import epg.EpgResourceValue;
import epg.EpgSettingsBase;
import epg.EpgUriResource;
import epg.EpgUriResourceParcelable;
import app.events.UserAction;
import app.events.UserActionBase;
import fileaccess.UriMasker;
import helpers.ArrayUtils;
import galsatia.ResourceSelector;
import app.toast.ToastUtils;
import checks.Assertions;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpgSettingsFragment extends BaseFragment implements ResourceSelector.Listener {

    public static final Logger LOG = LoggerFactory.getLogger("EpgSettingsFragment");

    /**
     * Ids of the list rows, matched in onGuidedActionClicked; the result listeners in onCreate
     * find rows by the action id carried in the result bundle instead.
     */
    public static final long ACTION_ARCHIVE_ENCODING = 101;
    public static final long ACTION_TZ_CORRECTION = 102;
    public static final long ACTION_JTV_ENCODING = 103;
    public static final long ACTION_LOAD_LOGO = 104;
    public static final long ACTION_LOAD_CATEGORIES = 105;

    /**
     * Button ids. The remove button is only created when editingResource is non-null.
     */
    public static final long ACTION_SAVE = 110;
    public static final long ACTION_REMOVE = 111;

    /**
     * Given to the ResourceSelector constructor as its action id; clicks and edits reach the
     * selector through isOwnAction rather than by comparing against this constant here.
     */
    public static final long ACTION_RESOURCE_SELECTOR = 200;

    /**
     * Created in onCreate before super.onCreate. Its url field is what Save reads and validates.
     */
    public ResourceSelector resourceSelector = null;

    /**
     * Null means add mode. It selects the guidance texts and icon, decides whether the remove
     * button exists, and supplies the initial URL and settings.
     */
    public @Nullable
    EpgResourceValue editingResource = null;

    /**
     * Working copy of the settings. Each change replaces it with a rebuilt object, and it only
     * leaves this fragment inside the Save result.
     */
    public EpgSettingsBase settings = null;

    /**
     * New EPG ({@code resource} == null).
     */
    public static EpgSettingsFragment newInstance(String resultRequestKey, @Nullable EpgResource<Uri> resource) {
        // Passing a null resource means add mode. In that case no "arg.epg.resource" entry is
        // stored, and onCreate later reads it back as null.
        LOG.debug("Starting EPG configuration with [{}]", resource);
        EpgSettingsFragment fragment = new EpgSettingsFragment();
        Bundle args = new Bundle(2);
        args.putString("arg.result.key", resultRequestKey);
        if (resource != null) {
            args.putParcelable("arg.epg.resource", new EpgUriResourceParcelable(resource.getResource(), resource.getSettings()));
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        final Context context = requireContext();

        // ResourceSelector
        resourceSelector.addActions(actions);

        // Archive encoding
        String archiveEncoding = settings.requireArchiveEncodingValue();
        // A name the charset lookup rejects only changes what is displayed: the row shows the
        // platform default charset's display name, while the stored encoding value is left as it
        // was.
        Charset archiveCharset;
        try {
            Assertions.assertNonNull(archiveEncoding);
            archiveCharset = Charset.forName(archiveEncoding);
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            archiveCharset = Charset.defaultCharset();
        }
        // hasNext marks the row as opening a further step; the click handler pushes
        // EncodingFragment for it.
        actions.add(new GuidedAction.Builder(context)
                .id(ACTION_ARCHIVE_ENCODING)
                .title(R.string.iptv_setup_epg_settings_action_archive_encoding_title)
                .description(archiveCharset.displayName())
                .multilineDescription(true)
                .hasNext(true)
                .build()
        );

        // Time zone correction
        actions.add(new GuidedAction.Builder(context)
                .id(ACTION_TZ_CORRECTION)
                .title(R.string.iptv_setup_epg_settings_action_tz_correction)
                .description(getTimeZoneCorrectionText())
                .multilineDescription(true)
                .hasNext(true)
                .build()
        );

        // JTV encoding
        String jtvEncoding = settings.requireJtvEncodingValue();
        Charset jtvCharset;
        try {
            Assertions.assertNonNull(jtvEncoding);
            jtvCharset = Charset.forName(jtvEncoding);
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            jtvCharset = Charset.defaultCharset();
        }
        actions.add(new GuidedAction.Builder(context)
                .id(ACTION_JTV_ENCODING)
                .title(R.string.iptv_setup_epg_settings_action_jtv_encoding)
                .description(jtvCharset.displayName())
                .multilineDescription(true)
                .hasNext(true)
                .build()
        );

        // Load channels logo flag
        actions.add(new GuidedAction.Builder(context)
                .id(ACTION_LOAD_LOGO)
                .title(R.string.iptv_setup_epg_settings_action_load_logo_title)
                .multilineDescription(true)
                .checked(settings.isLoadLogo())
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .build());

        // Use EPG categories as channel genres
        actions.add(new GuidedAction.Builder(context)
                .id(ACTION_LOAD_CATEGORIES)
                .title(R.string.iptv_setup_epg_settings_action_load_categories_title)
                .multilineDescription(true)
                .description(R.string.iptv_setup_epg_settings_action_load_categories_desc)
                .checked(settings.isLoadCategoriesAsGenres())
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .build());
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        final Context context = requireContext();

        // Save is always present, in both add and edit mode.
        actions.add(new GuidedAction.Builder(context)
                .id(ACTION_SAVE)
                .title(R.string.iptv_setup_epg_settings_action_save)
                .build()
        );

        // The ACTION_REMOVE branch of the click handler casts editingResource.resource without a
        // null check, and it relies on this condition.
        if (editingResource != null) {
            actions.add(new GuidedAction.Builder(context)
                    .id(ACTION_REMOVE)
                    .title(R.string.iptv_setup_epg_settings_action_remove)
                    .build()
            );
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        int iconId;
        int titleId;
        int descId;

        // The add-mode or edit-mode icon, title and description are chosen only by whether an
        // existing resource was passed in.
        if (editingResource == null) {
            iconId = R.drawable.ic_setup_epg_add;
            titleId = R.string.iptv_setup_epg_add_title;
            descId = R.string.iptv_setup_epg_add_desc;
        } else {
            iconId = R.drawable.ic_setup_epg_edit;
            titleId = R.string.iptv_setup_epg_edit_title;
            descId = R.string.iptv_setup_epg_edit_desc;
        }

        return new GuidanceStylist.Guidance(
                getString(titleId),
                getString(descId),
                "",
                ContextCompat.getDrawable(requireContext(), iconId));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Selector actions are tested first, so a selector row is handled by the selector before
        // any id comparison below is reached.
        if (resourceSelector.isOwnAction(action)) {
            // Resource Editing
            resourceSelector.onActionClick(action);
        } else if (action.getId() == ACTION_ARCHIVE_ENCODING) {
            // Archive encoding
            EncodingFragment encoding = EncodingFragment.newInstance(
                    R.string.iptv_setup_epg_settings_action_archive_encoding_title,
                    "result.request.key.encoding.archive",
                    settings.requireArchiveEncodingValue(),
                    "cp866"
            );

            // The request key passed above has to equal the key registered in onCreate; a
            // different string would leave the picked encoding unapplied.
            GuidedStepSupportFragment.add(getParentFragmentManager(), encoding);
        } else if (action.getId() == ACTION_TZ_CORRECTION) {
            // Time zone correction
            int tzCorrectionMin = settings.requireTimeZoneCorrectionMinValue();
            // The current offset in minutes goes in as an argument. The answer comes back through
            // the "result.request.key.tz" listener in onCreate.
            TimeZoneCorrectionFragment tzCorrection = new TimeZoneCorrectionFragment();
            Bundle tzArgs = new Bundle(2);
            tzArgs.putInt("arg.tz_correction", tzCorrectionMin);
            tzCorrection.setArguments(tzArgs);

            GuidedStepSupportFragment.add(getParentFragmentManager(), tzCorrection);
        } else if (action.getId() == ACTION_JTV_ENCODING) {
            // JTV encoding
            EncodingFragment encoding = EncodingFragment.newInstance(
                    R.string.iptv_setup_epg_settings_action_jtv_encoding,
                    "result.request.key.encoding.jtv",
                    settings.requireJtvEncodingValue(),
                    "cp1251"
            );

            GuidedStepSupportFragment.add(getParentFragmentManager(), encoding);
        } else if (action.getId() == ACTION_LOAD_LOGO) {
            // For checkbox rows this is the state after the click, so it becomes the new flag
            // value.
            boolean enabled = action.isChecked();

            // Only the local copy changes. The caller sees the flag only if Save is pressed later.
            settings = settings.toBuilder().setLoadLogoValue(enabled).build();
            LOG.debug("Load logo settings changed: {}", enabled);

            logEvent(new UserAction(
                    getString(R.string.a_setup_epg_update_settings_category),
                    getString(R.string.a_setup_event_load_logo_switched),
                    getString(enabled ? R.string.a_label_on : R.string.a_label_off)
            ));

        } else if (action.getId() == ACTION_LOAD_CATEGORIES) {
            boolean enabled = action.isChecked();

            settings = settings.toBuilder().setLoadCategoriesAsGenresValue(enabled).build();
            LOG.debug("Load categories as genres settings changed: {}", enabled);

            logEvent(new UserAction(
                    getString(R.string.a_setup_epg_update_settings_category),
                    getString(R.string.a_setup_event_load_categories_switched),
                    getString(enabled ? R.string.a_label_on : R.string.a_label_off)
            ));

        } else if (action.getId() == ACTION_SAVE) {
            finishEditing();

            String url = resourceSelector.url;

            // When the selector reports the URL as not showable, the user gets a toast, no result
            // is set and the step stays open.
            if (!resourceSelector.shouldShowUrl(url)) {
                LOG.debug("No proper url provided. Entered: [{}]", UriMasker.maskUriString(url));
                Context context = requireContext();
                ToastUtils.showText(
                        context,
                        context.getString(R.string.iptv_setup_resource_selector_toast_enter_url_first)
                );

            } else {
                logEvent(UserActionBase.create(
                        getString(R.string.a_setup_epg_update_settings_category),
                        getString(R.string.a_setup_event_settings_save)
                ));

                // The URL is persisted through the selector before the result is built.
                resourceSelector.persistUrl();

                Bundle result = new Bundle();
                // The value built from the parsed URL and current settings is split back into URI
                // and settings, because the Bundle carries an EpgUriResourceParcelable.
                EpgResourceValue epgResource = EpgResource.create(Uri.parse(url), settings);
                result.putParcelable(
                        "extra.epg.resource",
                        new EpgUriResourceParcelable((Uri) epgResource.getResource(), epgResource.getSettings())
                );

                // The key comes from the arguments set in newInstance; requireNonNull throws if it
                // is absent. The result is posted before popping so the caller's listener receives
                // it.
                getParentFragmentManager().setFragmentResult(Objects.requireNonNull(requireArguments().getString("arg.result.key")), result);
                getParentFragmentManager().popBackStack();
            }
        } else if (action.getId() == ACTION_REMOVE) {
            // Save result
            {
                // Safe to dereference only because the remove button exists only when
                // editingResource is non-null.
                Uri toRemove = (Uri) editingResource.resource;

                logEvent(new UserAction(
                        getString(R.string.a_setup_epg_update_settings_category),
                        getString(R.string.a_setup_epg_update_settings_remove_epg),
                        UriMasker.maskUri(toRemove).toString()
                ));

                Bundle result = new Bundle();
                // The removal result carries only a flag, with no URI; the caller has to know
                // which resource it opened this step for.
                result.putBoolean("extra.epg.remove", true);
                getParentFragmentManager().setFragmentResult(Objects.requireNonNull(requireArguments().getString("arg.result.key")), result);
                getParentFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // In add mode newInstance stored no resource, so this reads back null.
        EpgUriResource editing = (EpgUriResource) requireArguments().getParcelable("arg.epg.resource");
        editingResource = (editing != null) ? EpgResource.create(editing.getUri(), editing.getSettings()) : null;

        if (editingResource == null) {
            logEvent(UserActionBase.create(
                    getString(R.string.a_setup_epg_update_settings_category),
                    getString(R.string.a_setup_epg_update_settings_add_epg)
            ));
        } else {
            Uri editingUri = (Uri) editingResource.resource;

            logEvent(new UserAction(
                    getString(R.string.a_setup_epg_update_settings_category),
                    getString(R.string.a_setup_epg_update_settings_edit_epg),
                    UriMasker.maskUri(editingUri).toString()
            ));
        }

        // Edit mode fills unset values through withDefaults; add mode starts from a fresh builder.
        settings = (editingResource != null)
                ? editingResource.settings.withDefaults()
                : EpgSettingsBase.createBuilder(true).build();

        // The selector configuration is read from remote config under "cfg_resource_selector" and
        // parsed with the JSON adapter; ResourceSelectorConfig.DEFAULT is the fallback value
        // passed in.
        ResourceSelectorConfig resourceSelectorCfg = (ResourceSelectorConfig) App.remoteConfig()
                .getValue(App.json().adapter(ResourceSelectorConfig.class), ResourceSelectorConfig.DEFAULT, "cfg_resource_selector");
        // In add mode the selector starts with a null URL; in edit mode it gets the existing
        // resource's string form.
        resourceSelector = new ResourceSelector(
                this,
                (editingResource != null) ? editingResource.resource.toString() : null,
                ACTION_RESOURCE_SELECTOR,
                R.string.iptv_setup_epg_settings_resource_selector_editable_title,
                R.string.iptv_setup_epg_settings_resource_selector_editable_desc,
                R.string.iptv_setup_epg_settings_resource_selector_ext_select_title,
                resourceSelectorCfg,
                App.Services.get().fileAccess,
                this);

        // settings and resourceSelector are assigned before this call, because the onCreate* callbacks
        // read them without null checks.
        super.onCreate(savedInstanceState);

        // receive results from the encoding and time zone steps

        FragmentManager fm = getParentFragmentManager();

        // Each listener is tied to this fragment's lifecycle and keyed by the same string the
        // click handler passes to the matching sub-step.
        fm.setFragmentResultListener("result.request.key.encoding.archive", this, (requestKey, result) -> {
            // The returned name is stored as is, even when it is not a known charset; only the row
            // text falls back to the default charset.
            String encoding = result.getString(EncodingFragment.RESULT_EXTRA_ENCODING, "");
            settings = settings.toBuilder()
                    .setArchiveEncodingValue(encoding)
                    .build();

            long actionId = result.getLong(EncodingFragment.RESULT_EXTRA_ACTION_ID);
            // The sub-step echoes back an action id. If no row has that id, only the settings are
            // updated.
            GuidedAction action = findActionById(actionId);
            if (action != null) {
                Charset charset;
                try {
                    charset = Charset.forName(encoding);
                } catch (IllegalArgumentException e) {
                    charset = Charset.defaultCharset();
                }
                String description = charset.displayName();
                // Comparing the texts skips the row refresh and the analytics event when the user
                // confirms the charset already shown.
                if (!description.equals(String.valueOf(action.getDescription()))) {
                    action.setDescription(description);
                    notifyActionChanged(findActionPositionById(actionId));

                    logEvent(UserActionBase.create(
                            getString(R.string.a_setup_epg_update_settings_category),
                            getString(R.string.a_setup_epg_update_settings_encoding_archive_changed)
                    ));
                }
            }
        });

        fm.setFragmentResultListener("result.request.key.tz", this, (requestKey, result) -> {
            // If the extra is missing, Integer.MAX_VALUE is the value written into settings.
            int tzCorrection = result.getInt(TimeZoneCorrectionFragment.RESULT_EXTRA_TZ, Integer.MAX_VALUE);
            settings = settings.toBuilder()
                    .setTimeZoneCorrectionMinValue(tzCorrection)
                    .build();

            long actionId = result.getLong(TimeZoneCorrectionFragment.RESULT_EXTRA_ACTION_ID);
            GuidedAction action = findActionById(actionId);
            if (action != null) {
                // The comparison uses the formatted text, so choosing the offset already shown
                // produces no refresh and no event.
                String prevText = String.valueOf(action.getDescription());
                String currentText = getTimeZoneCorrectionText();
                if (!prevText.equals(currentText)) {
                    action.setDescription(currentText);
                    notifyActionChanged(findActionPositionById(actionId));
                    logEvent(UserActionBase.create(
                            getString(R.string.a_setup_epg_update_settings_category),
                            getString(R.string.a_setup_epg_update_settings_tz_correction_changed)
                    ));
                }
            }
        });

        fm.setFragmentResultListener("result.request.key.encoding.jtv", this, (requestKey, result) -> {
            String encoding = result.getString(EncodingFragment.RESULT_EXTRA_ENCODING, "");
            settings = settings.toBuilder()
                    .setJtvEncodingValue(encoding)
                    .build();

            long actionId = result.getLong(EncodingFragment.RESULT_EXTRA_ACTION_ID);
            GuidedAction action = findActionById(actionId);
            if (action != null) {
                Charset charset;
                try {
                    charset = Charset.forName(encoding);
                } catch (IllegalArgumentException e) {
                    charset = Charset.defaultCharset();
                }
                String description = charset.displayName();
                if (!description.equals(String.valueOf(action.getDescription()))) {
                    action.setDescription(description);
                    notifyActionChanged(findActionPositionById(actionId));

                    logEvent(UserActionBase.create(
                            getString(R.string.a_setup_epg_update_settings_category),
                            getString(R.string.a_setup_epg_update_settings_encoding_jtv_changed)
                    ));
                }
            }
        });
    }

    @Override
    public long getEditedActionResult(GuidedAction action) {
        // Rows that do not belong to the selector return ACTION_ID_NEXT after editing; selector
        // rows let the selector decide.
        long result = GuidedAction.ACTION_ID_NEXT;
        if (resourceSelector.isOwnAction(action)) {
            result = resourceSelector.onActionEdited(action);
        }

        return result;
    }

    /**
     * Formats the offset as its sign, then hours truncated toward zero and minutes taken as the
     * absolute remainder. For example, 150 gives +2:30, -150 gives -2:30 and -30 gives -0:30. Zero
     * uses its own string.
     */
    public String getTimeZoneCorrectionText() {
        int mins = settings.requireTimeZoneCorrectionMinValue();
        // Integer division truncates toward zero, so -30 gives 0 hours. The sign is therefore
        // taken from mins, and hours is passed as an absolute value.
        int hours = mins / 60;
        int minutes = Math.abs(mins) % 60;

        return (mins == 0)
                ? getString(R.string.iptv_setup_tz_correction_zero)
                : getString(R.string.iptv_setup_tz_correction, mins < 0 ? "-" : "+", Math.abs(hours), Math.abs(minutes));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Focus starts on the first row, which the selector's actions occupy because they are
        // added first in onCreateActions.
        getGuidedActionsStylist().getActionsGridView().setSelectedPosition(0);
    }

    @Override
    public void onUrlPicked(String url) {
        // Only the masked form of the URL goes into the event.
        logEvent(new UserAction(
                getString(R.string.a_setup_epg_update_settings_category),
                getString(R.string.a_setup_epg_update_settings_url_selected),
                UriMasker.maskUriString(url).toString()
        ));
    }

    @Override
    public void onUrlEdited(String url) {
        logEvent(new UserAction(
                getString(R.string.a_setup_epg_update_settings_category),
                getString(R.string.a_setup_epg_update_settings_url_edited),
                UriMasker.maskUriString(url).toString()
        ));
    }

    @Override
    public boolean isValidUrl(String newUrl) {
        // An empty or null string is rejected before any parsing. Otherwise
        // ArrayUtils.isSupportedUri decides on the parsed URI.
        return !TextUtils.isEmpty(newUrl) && ArrayUtils.isSupportedUri(Uri.parse(newUrl));
    }
}
