/*
 * Runs a setup screen for adding or editing one EPG source: a URL chosen through ResourceSelector,
 * plus encoding, time-zone and logo/category options kept in an EpgSettings value. onCreate
 * decodes the optional resource from the arguments with parseResource. A null result means add
 * mode and a resource means edit mode; onCreate then seeds settings and builds the selector, and
 * the row builders render from that state. Row clicks go either to the selector or to settings,
 * some through child dialogs whose answers come back in onActivityResult and refresh row
 * summaries. Save and Remove report to the target fragment with an Intent, and createArguments and
 * parseResource share the "arg.epg.resource" key.
 */
package by.rennelor.iptv4atv.tvinput.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;

import common.core.analytics.events.ActionEvent;
import common.core.analytics.events.LabeledEvent;
import common.core.iptv.lib.epg.resource.BaseParcelableEpgResource;
import common.core.iptv.lib.epg.resource.EpgResource;
import common.core.iptv.lib.epg.resource.EpgResourceImpl;
import common.core.iptv.lib.epg.resource.EpgSettings;
import common.core.iptv.lib.epg.resource.ParcelableEpgResource;
import common.core.iptv.lib.epg.resource.ParcelableEpgResourceImpl;
import common.core.iptv.lib.ui.setup.selector.ResourceSelector;
import common.core.net.UrlValidator;
import common.core.privacy.LoggableUri;
import common.core.text.CharsetUtils;
import common.core.ui.toast.Toasts;
import common.core.util.Preconditions;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpgSettingsFragment extends BaseFragment implements ResourceSelector.Callback {

    /**
     * Logger for URL validation failures and for each settings change applied by a click or a
     * dialog result.
     */
    public static final Logger LOG = LoggerFactory.getLogger("EpgSettingsFragment");

    /**
     * Intent extra key under which Save stores the Bundle from createArguments, so the receiver
     * gets the same "arg.epg.resource" layout that parseResource reads.
     */
    private static final String EXTRA_EPG_RESOURCE = "extra.epg.resource";

    /**
     * Row ids for the six settings rows, added in this order after the selector's rows; the click
     * switch matches on these values.
     */
    private static final int I_ARCHIVE_ENC = 1000;
    private static final int I_TZ_CORRECTION = 1001;
    private static final int I_JTV_ENC = 1002;
    private static final int I_LOAD_LOGOS = 1003;
    private static final int I_LOAD_CATEGORIES_AS_GENRES = 1004;
    private static final int I_USE_CHANNELS_LOGO = 1005;

    /**
     * Ids for the button rows; Remove exists only in edit mode.
     */
    private static final int I_SAVE = 1010;
    private static final int I_REMOVE = 1011;

    /**
     * Request codes given to the child dialogs as target request codes; onActivityResult tells the
     * answers apart by them, so each must stay distinct from the selector's 1100 and 2100.
     */
    private static final int REQUEST_ENCODING_ARCHIVE = 2001;
    private static final int REQUEST_ENCODING_JTV = 2002;
    private static final int REQUEST_TZ_CORRECTION = 2000;

    /**
     * Resource being edited, or null when adding a new one; it is set once in onCreate and then
     * chooses the header texts, whether Remove is offered and the selector's starting URL.
     */
    @Nullable
    public EpgResource<Uri> resource = null;
    /**
     * Working settings for the screen; each change replaces this field with a newly built value,
     * and Save packages whatever it holds at that moment.
     */
    public EpgSettings settings = null;

    /**
     * Owns the URL rows, their editing and the last-edited URL preference; it is built in
     * onCreate, so every later callback that uses it assumes onCreate has run.
     */
    public ResourceSelector selector = null;

    /**
     * Exposes the selector so that super.onActivityResult can pass it the results for request
     * codes 1100 and 2100.
     */
    @Override
    public ResourceSelector getSelector() {
        return selector;
    }

    /**
     * Packs a resource into a one-entry argument Bundle; the resource must be an EpgResourceImpl
     * whose location is a Uri, or the casts throw ClassCastException.
     */
    public static Bundle createArguments(EpgResource<Uri> resource) {
        EpgResourceImpl resourceImpl = (EpgResourceImpl) resource;
        ParcelableEpgResourceImpl parcelable =
                new ParcelableEpgResourceImpl((Uri) resourceImpl.location, resourceImpl.settings);

        Bundle args = new Bundle(1);
        args.putParcelable("arg.epg.resource", parcelable);

        return args;
    }

    /**
     * Reverse of createArguments: returns null when the bundle lacks the parcelable, which callers
     * treat as add mode, otherwise rebuilds the resource from its uri and settings.
     */
    public static EpgResource<Uri> parseResource(Bundle args) {
        ParcelableEpgResource parcelable = (ParcelableEpgResource) args.getParcelable("arg.epg.resource");

        if (parcelable != null) {
            BaseParcelableEpgResource parcelableBase = (BaseParcelableEpgResource) parcelable;
            return EpgResource.create(parcelableBase.uri, parcelableBase.settings);
        } else {
            return null;
        }
    }

    /**
     * Request codes handed to the selector; onActivityResult lets them through because
     * super.onActivityResult forwards them via getSelector().
     */
    private static final int EDIT_EPG_CHANNEL_ACTION_REQUEST = 2100;
    private static final int EDIT_EPG_DEFAULT_CHANNEL_REQUEST = 1100;

    /**
     * Arguments are optional here: with none, or with a bundle lacking the resource, the screen
     * opens in add mode and logs an "add" event instead of an "edit" event labelled with the
     * LoggableUri form of the URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        resource = args != null ? parseResource(args) : null;

        if (resource == null) {
            ActionEvent event = ActionEvent.create(
                    getString(R.string.a_setup_epg_update_settings_category),
                    getString(R.string.a_setup_epg_update_settings_add_epg)
            );
            // The analytics sink may be null, so each event is sent only after this check.
            i.d.q0.b_2<Object> events = this.analyticsEvents;
            if (events != null) {
                events.a(event);
            }
        } else {
            Uri resourceUri = (Uri) ((EpgResourceImpl) resource).location;
            LabeledEvent event = new LabeledEvent(
                    getString(R.string.a_setup_epg_update_settings_category),
                    getString(R.string.a_setup_epg_update_settings_edit_epg),
                    LoggableUri.fromUri(resourceUri).toString()
            );
            i.d.q0.b_2<Object> events = this.analyticsEvents;
            if (events != null) {
                events.a(event);
            }
        }

        // Edit mode starts from the resource's own settings through copy(); add mode starts from
        // the builder's defaults.
        settings = resource != null
                ? ((EpgResourceImpl) resource).settings.copy()
                : EpgSettings.builder(true).build();

        // The selector starts from the existing URL string in edit mode and from null when adding,
        // and it receives this fragment both as owner and as callback.
        selector = new ResourceSelector(
                this,
                resource != null ? ((Uri) ((EpgResourceImpl) resource).location).toString() : null,
                EDIT_EPG_DEFAULT_CHANNEL_REQUEST,
                EDIT_EPG_CHANNEL_ACTION_REQUEST,
                R.string.iptv_setup_epg_settings_resource_selector_editable_title,
                R.string.iptv_setup_epg_settings_resource_selector_editable_desc,
                R.string.iptv_setup_epg_settings_resource_selector_ext_select_title,
                getString(R.string.prefs_setup_last_edited_epg_url),
                this
        );

        // super.onCreate runs only after resource, settings and selector are assigned.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called after the base class sets up the view, setting the selected position to 0.
        d_4.b_4.setSelectedPosition(0);
    }

    @NonNull
    @Override
    public c.n.d.i_2.a_2 a(@Nullable Bundle savedInstanceState) {
        // Requires an argument bundle even in add mode; an empty bundle passes this check and
        // still yields add mode, because parseResource returned null in onCreate.
        Preconditions.checkNotNull(getArguments());

        final int drawableId;
        final int titleId;
        final int descId;

        // The icon, title and description pair is chosen by mode: the add set when resource is
        // null, the edit set otherwise.
        if (resource == null) {
            drawableId = R.drawable.ic_setup_epg_add;
            titleId = R.string.iptv_setup_epg_add_title;
            descId = R.string.iptv_setup_epg_add_desc;
        }
        else {
            drawableId = R.drawable.ic_setup_epg_edit;
            titleId = R.string.iptv_setup_epg_edit_title;
            descId = R.string.iptv_setup_epg_edit_desc;
        }

        return new c.n.d.i_2.a_2(
                getString(titleId),
                getString(descId),
                "",
                requireContext().getDrawable(drawableId)
        );
    }

    /**
     * Builds the main rows: the selector's URL rows first, then the six settings rows in the fixed
     * order of the I_ constants.
     */
    @Override
    public void a(@NonNull List<c.n.d.j_2> actions, @Nullable Bundle savedInstanceState) {

        Context context = requireContext();

        selector.addActions(actions);

        c.n.d.j_2.a_2 archiveEncoding = new c.n.d.j_2.a_2(context);
        archiveEncoding.b = I_ARCHIVE_ENC;
        archiveEncoding.d(R.string.iptv_setup_epg_settings_action_archive_encoding_title);
        // The summary shows the display name of the charset for the stored archive encoding, the
        // same text that onActivityResult writes back after the dialog.
        archiveEncoding.e = CharsetUtils.forName(settings.archiveEncoding()).displayName();
        archiveEncoding.g(true);
        archiveEncoding.e(true);
        actions.add(archiveEncoding.b());

        c.n.d.j_2.a_2 tzCorrection = new c.n.d.j_2.a_2(context);
        tzCorrection.b = I_TZ_CORRECTION;
        tzCorrection.d(R.string.iptv_setup_epg_settings_action_tz_correction);
        // The time-zone row summary comes from completeSubjectOnDetach, so it matches what is
        // shown after the dialog returns.
        tzCorrection.e = completeSubjectOnDetach();
        tzCorrection.g(true);
        tzCorrection.e(true);
        actions.add(tzCorrection.b());

        c.n.d.j_2.a_2 jtvEncoding = new c.n.d.j_2.a_2(context);
        jtvEncoding.b = I_JTV_ENC;
        jtvEncoding.d(R.string.iptv_setup_epg_settings_action_jtv_encoding);
        jtvEncoding.e = CharsetUtils.forName(settings.jtvEncoding()).displayName();
        jtvEncoding.g(true);
        jtvEncoding.e(true);
        actions.add(jtvEncoding.b());

        c.n.d.j_2.a_2 loadLogos = new c.n.d.j_2.a_2(context);
        loadLogos.b = I_LOAD_LOGOS;
        loadLogos.d(R.string.iptv_setup_epg_settings_action_load_logo_title);
        loadLogos.g(true);
        // The three boolean rows take their starting value from settings; later clicks read the
        // new value back through action.c().
        loadLogos.a(settings.loadLogo());
        loadLogos.a(-1);
        actions.add(loadLogos.b());

        c.n.d.j_2.a_2 loadCategories = new c.n.d.j_2.a_2(context);
        loadCategories.b = I_LOAD_CATEGORIES_AS_GENRES;
        loadCategories.d(R.string.iptv_setup_epg_settings_action_load_categories_title);
        loadCategories.g(true);
        loadCategories.b(R.string.iptv_setup_epg_settings_action_load_categories_desc);
        loadCategories.a(settings.loadCategoriesAsGenres());
        loadCategories.a(-1);
        actions.add(loadCategories.b());

        c.n.d.j_2.a_2 useChannelsLogo = new c.n.d.j_2.a_2(context);
        useChannelsLogo.b = I_USE_CHANNELS_LOGO;
        useChannelsLogo.d(R.string.iptv_setup_epg_settings_action_use_channels_logo_title);
        useChannelsLogo.g(true);
        useChannelsLogo.b(R.string.iptv_setup_epg_settings_action_use_channels_logo_desc);
        useChannelsLogo.a(settings.useChannelsLogo());
        useChannelsLogo.a(-1);
        actions.add(useChannelsLogo.b());
    }

    /**
     * Builds the button rows: Save always, and Remove only in edit mode, which is what lets the
     * Remove branch assume a non-null resource.
     */
    @Override
    public void b(@NonNull List<c.n.d.j_2> actions, @Nullable Bundle savedInstanceState) {

        Context context = requireContext();

        c.n.d.j_2.a_2 save = new c.n.d.j_2.a_2(context);
        save.b = I_SAVE;
        save.d(R.string.iptv_setup_epg_settings_action_save);
        actions.add(save.b());

        if (resource != null) {
            c.n.d.j_2.a_2 remove = new c.n.d.j_2.a_2(context);
            remove.b = I_REMOVE;
            remove.d(R.string.iptv_setup_epg_settings_action_remove);
            actions.add(remove.b());
        }
    }

    /**
     * Click dispatch: the selector claims its own rows first, and any other row is matched by
     * action.a cast to int against the I_ constants; unknown values do nothing.
     */
    @Override
    public void b(c.n.d.j_2 action) {
        if (selector.isOwnAction(action)) {
            selector.onActionClicked(action);
        } else {
            switch ((int) action.a) {
                case I_ARCHIVE_ENC: {
                    // The dialog gets the current archive encoding and "cp866" as its second
                    // argument; its answer comes back to onActivityResult as
                    // REQUEST_ENCODING_ARCHIVE because this fragment is set as target.
                    EncodingFragment f = EncodingFragment.newInstance(
                            settings.archiveEncoding(), "cp866", R.string.iptv_setup_epg_settings_action_archive_encoding_title);

                    f.setTargetFragment(this, REQUEST_ENCODING_ARCHIVE);
                    c.n.a.c_2.a(requireFragmentManager(), f);
                    break;
                }

                case I_TZ_CORRECTION: {
                    // The current correction in minutes is passed as "arg.tz_correction"; the
                    // answer returns under REQUEST_TZ_CORRECTION.
                    int currentCorrection = settings.tzCorrection();

                    TimeZoneCorrectionFragment f = new TimeZoneCorrectionFragment();
                    Bundle args = new Bundle(2);
                    args.putInt("arg.tz_correction", currentCorrection);
                    f.setArguments(args);
                    f.setTargetFragment(this, REQUEST_TZ_CORRECTION);
                    c.n.a.c_2.a(requireFragmentManager(), f);

                    break;
                }

                case I_JTV_ENC: {
                    // Same flow as the archive case, with the JTV encoding, "cp1251" and
                    // REQUEST_ENCODING_JTV.
                    EncodingFragment f = EncodingFragment.newInstance(
                            settings.jtvEncoding(), "cp1251", R.string.iptv_setup_epg_settings_action_jtv_encoding);

                    f.setTargetFragment(this, REQUEST_ENCODING_JTV);
                    c.n.a.c_2.a(requireFragmentManager(), f);
                    break;
                }
                case I_LOAD_LOGOS: {
                    // The new value comes from action.c() and replaces settings through toBuilder;
                    // an analytics event labelled on or off follows.
                    boolean loadLogo = action.c();
                    settings = settings.toBuilder().loadLogo(loadLogo).build();

                    LOG.debug("Load logo settings changed: {}", loadLogo);

                    LabeledEvent event = new LabeledEvent(
                            getString(R.string.a_setup_epg_update_settings_category),
                            getString(R.string.a_setup_event_load_logo_switched),
                            getString(loadLogo ? R.string.a_label_on : R.string.a_label_off)
                    );
                    i.d.q0.b_2<Object> events = this.analyticsEvents;
                    if (events != null) {
                        events.a(event);
                    }
                    break;
                }
                case I_LOAD_CATEGORIES_AS_GENRES: {
                    // Same toggle flow as the logo row, for the categories-as-genres flag.
                    boolean loadAsGenres = action.c();
                    settings = settings.toBuilder().loadCategoriesAsGenres(loadAsGenres).build();

                    LOG.debug("Load categories as genres settings changed: {}", loadAsGenres);

                    LabeledEvent event = new LabeledEvent(
                            getString(R.string.a_setup_epg_update_settings_category),
                            getString(R.string.a_setup_event_load_categories_switched),
                            getString(loadAsGenres ? R.string.a_label_on : R.string.a_label_off)
                    );
                    i.d.q0.b_2<Object> events = this.analyticsEvents;
                    if (events != null) {
                        events.a(event);
                    }
                    break;
                }
                case I_USE_CHANNELS_LOGO: {
                    // Same toggle flow, for using channel logos.
                    boolean useChannelsLogo = action.c();
                    settings = settings.toBuilder().useChannelsLogo(useChannelsLogo).build();

                    LOG.debug("Use channels logo for programs settings changed: {}", useChannelsLogo);

                    LabeledEvent event = new LabeledEvent(
                            getString(R.string.a_setup_epg_update_settings_category),
                            getString(R.string.a_setup_event_use_channels_logo_switched),
                            getString(useChannelsLogo ? R.string.a_label_on : R.string.a_label_off)
                    );
                    i.d.q0.b_2<Object> events = this.analyticsEvents;
                    if (events != null) {
                        events.a(event);
                    }
                    break;
                }
                case I_SAVE: {
                    ResourceSelector resourceSelector = selector;
                    // Saving uses the selector's current text, not the original resource location,
                    // so an edited URL is what gets stored.
                    String stringUri = resourceSelector.currentUrl;

                    // An invalid or empty URL only shows a toast: nothing is committed and the
                    // screen stays open.
                    if (!resourceSelector.isValid(stringUri)) {
                        LOG.debug("No proper url provided. Entered: [{}]", LoggableUri.fromString(stringUri));
                        Toasts.show(requireContext(), R.string.iptv_setup_resource_selector_toast_enter_url_first);
                    } else {
                        ActionEvent event = ActionEvent.create(
                                getString(R.string.a_setup_epg_update_settings_category),
                                getString(R.string.a_setup_event_settings_save)
                        );
                        i.d.q0.b_2<Object> events = this.analyticsEvents;
                        if (events != null) {
                            events.a(event);
                        }

                        // The selector commits before the result is built, and the result goes to
                        // the target before requireFragmentManager().e() is called.
                        selector.commit();

                        Intent result = new Intent();
                        // EpgResource.create must return an EpgResourceImpl here, because
                        // createArguments casts it.
                        result.putExtra(EXTRA_EPG_RESOURCE,
                                createArguments(EpgResource.create(Uri.parse(stringUri), settings)));
                        targetFragmentOnActivityResult(Activity.RESULT_OK, result);
                        requireFragmentManager().e();
                    }

                    break;
                }
                case I_REMOVE: {
                    // Reached only in edit mode, because the Remove row is added only when
                    // resource is non-null; the check turns any other path into an immediate
                    // failure.
                    Preconditions.checkNotNull(resource);
                    Uri resourceUri = (Uri) ((EpgResourceImpl) resource).location;

                    LabeledEvent event = new LabeledEvent(
                            getString(R.string.a_setup_epg_update_settings_category),
                            getString(R.string.a_setup_epg_update_settings_remove_epg),
                            LoggableUri.fromUri(resourceUri).toString()
                    );
                    i.d.q0.b_2<Object> events = this.analyticsEvents;
                    if (events != null) {
                        events.a(event);
                    }

                    Intent result = new Intent();
                    // Removal is signalled by "extra.epg.remove" set to TRUE, with no resource
                    // attached.
                    result.putExtra("extra.epg.remove", Boolean.TRUE);
                    targetFragmentOnActivityResult(Activity.RESULT_OK, result);
                    requireFragmentManager().e();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Delivers a result by calling the target fragment's onActivityResult directly with this
     * fragment's target request code; a missing target fails the precondition.
     */
    private void targetFragmentOnActivityResult(int resultCode, Intent data) {
        Fragment targetFragment = getTargetFragment();
        Preconditions.checkNotNull(targetFragment);
        targetFragment.onActivityResult(getTargetRequestCode(), resultCode, data);
    }

    /**
     * Focus changes on any row go to the selector, which receives rows it does not own as well.
     */
    @Override
    public void a(c.n.d.j_2 action) {
        selector.onActionFocused(action);
    }

    /**
     * Edit cancellation is passed on only for rows the selector owns.
     */
    @Override
    public void c(c.n.d.j_2 action) {
        if (selector.isOwnAction(action)) {
            selector.onEditCanceled(action);
        }
    }

    /**
     * Returns the selector's value for its own rows after an edit; every other row gets -2L.
     */
    @Override
    public long d(c.n.d.j_2 action) {
        if (selector.isOwnAction(action)) {
            return selector.onEditedAndProceed(action);
        }
        return -2L;
    }

    /**
     * The selector calls back here to check candidate URLs, so URL acceptance is UrlValidator's
     * rule.
     */
    @Override
    public boolean isResourceValid(String uri) {
        return UrlValidator.isValid(uri);
    }

    /**
     * Only logs an analytics event, with the URL in its LoggableUri form.
     */
    @Override
    public void onResourceSelected(String validResource) {
        LabeledEvent event = new LabeledEvent(
                getString(R.string.a_setup_epg_update_settings_category),
                getString(R.string.a_setup_epg_update_settings_url_selected),
                LoggableUri.fromString(validResource).toString()
        );
        i.d.q0.b_2<Object> events = this.analyticsEvents;
        if (events != null) {
            events.a(event);
        }
    }

    /**
     * Like onResourceSelected, but recorded under the "url edited" event name.
     */
    @Override
    public void onResourceEdited(String editedUri) {
        LabeledEvent event = new LabeledEvent(
                getString(R.string.a_setup_epg_update_settings_category),
                getString(R.string.a_setup_epg_update_settings_url_edited),
                LoggableUri.fromString(editedUri).toString()
        );
        i.d.q0.b_2<Object> events = this.analyticsEvents;
        if (events != null) {
            events.a(event);
        }
    }

    /**
     * Only RESULT_OK is handled, so cancelled dialogs leave settings untouched; the base call runs
     * first so that selector results are passed on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ENCODING_ARCHIVE: {
                    // data must be non-null here; the assert checks this only when assertions are
                    // enabled.
                    assert data != null;
                    String archiveEncoding = data.getStringExtra("extra.encoding");

                    // A missing encoding extra keeps the previous value, but the summary is
                    // refreshed either way.
                    if (archiveEncoding != null) {
                        settings = settings.toBuilder().archiveEncoding(archiveEncoding).build();
                        LOG.debug("Archive encoding set to: {}", settings.archiveEncoding());
                    }

                    updateItemSummary(I_ARCHIVE_ENC,
                            CharsetUtils.forName(settings.archiveEncoding()).displayName());
                    break;
                }
                case REQUEST_ENCODING_JTV: {
                    assert data != null;
                    String jtvEncoding = data.getStringExtra("extra.encoding");

                    if (jtvEncoding != null) {
                        settings = settings.toBuilder().jtvEncoding(jtvEncoding).build();
                        LOG.debug("JTV encoding set to: {}", settings.jtvEncoding());
                    }

                    updateItemSummary(I_JTV_ENC,
                            CharsetUtils.forName(settings.jtvEncoding()).displayName());
                    break;
                }
                case REQUEST_TZ_CORRECTION: {
                    assert data != null;
                    // A missing extra falls back to the current correction, so settings are
                    // rebuilt with the same value.
                    int tzCorrectionMinutes = data.getIntExtra(
                            "extra.tz_correction", settings.tzCorrection());

                    settings = settings.toBuilder().tzCorrection(tzCorrectionMinutes).build();
                    LOG.debug("Time zone correction set to: {}min", settings.tzCorrection());

                    updateItemSummary(I_TZ_CORRECTION, completeSubjectOnDetach());
                    break;
                }
                case EDIT_EPG_DEFAULT_CHANNEL_REQUEST:
                case EDIT_EPG_CHANNEL_ACTION_REQUEST:
                    // Selector results are passed on by super.onActivityResult through getSelector().
                    break;
                default:
                    // Any other request code with RESULT_OK throws, so a new dialog needs its own
                    // case added here.
                    throw Preconditions.fail("Unknown request code: %d", requestCode);
            }
        }
    }

    /**
     * Refreshes the summary text of a row after a dialog result; the int row id is widened to long
     * for the calls to a and b.
     */
    public final void updateItemSummary(int itemId, String summary) {
        long id = itemId;
        a(id).d = summary;
        d(b(id));
    }

    /**
     * Formats the correction as whole hours plus leftover minutes: for 90 minutes the hours are 1
     * and the minutes 30; for -150 the hours are -2 (integer division truncates toward zero) and
     * the minutes 30, since the remainder uses the absolute value; 0 uses its own string.
     */
    public final String completeSubjectOnDetach() {
        int correctionMinutes = settings.tzCorrection();
        int correctionHours = correctionMinutes / 60;
        int remainderMinutes = Math.abs(correctionMinutes) % 60;

        return correctionMinutes == 0 ?
                getString(R.string.iptv_setup_tz_correction_zero) :
                getString(R.string.iptv_setup_tz_correction, correctionHours,
                        Math.abs(remainderMinutes));
    }
}
