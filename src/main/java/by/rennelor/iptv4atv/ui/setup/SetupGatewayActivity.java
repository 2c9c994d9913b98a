/*
 * Decides how TV input setup is started and hands control to the chosen screen. The setup
 * availability comes from saved state or an intent extra. When neither has it,
 * observeSetupAvailability builds it by zipping a background init task with the first usable
 * cfg_setup remote config value, falling back to SetupConfig.DEFAULT on a config error.
 * launchSetup stores the intent's data uri in the dataUri preference that SetupActivity consumes.
 * It then tries, in order, the system inputs selector (optionally forced to Live Channels), the
 * input's own setup intent from TvInputManager, and finally SetupActivity directly.
 * onActivityResult either finishes the gateway or falls back when the inputs selector returned
 * without a stored input id.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.leanback.app.GuidedStepSupportFragment;

import app.appcheck.DispatchingCallbacks;

import device.BuildFlags;

import by.rennelor.iptv4atv.ui.BaseFragmentActivity;
import by.rennelor.iptv4atv.ui.setup.configs.SetupConfig;
import by.rennelor.soltedor.R;

import callbacks.OrdinalFunction;

import analytics.Analytics;

import app.error.ErrorMessage;

import app.events.SetupDataUri;

import app.playback2.InitTask;

import java.util.Iterator;
import java.util.Objects;

import app.rx.LoggingErrorConsumerFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;



import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.epg.pipeline.RxStepMapper;

import com.f2prateek.rx.preferences2.Preference;



import app.setup.SetupGatewayCallback;

import app.util.StringUtils;

import app.toast.ToastUtils;

import tvapps.TvApps;

/**
 * Gateway to start setup.
 */
public final class SetupGatewayActivity extends BaseFragmentActivity implements TvAppRequiredFragment.OnLiveChannelsInstalledListener {

    public static final Logger LOG = LoggerFactory.getLogger("SetupGatewayActivity");
    /**
     * Config plus setup-done state that drives launchSetup. It comes from saved state or the
     * launching intent; otherwise it is requested through observeSetupAvailability.
     */
    public SetupAvailability setupAvailability;
    /**
     * Data uri from the launching intent, copied into the dataUri preference by launchSetup.
     */
    public Uri dataUri;

    /**
     * The InitTask runs on the io scheduler. The config side takes the first cfg_setup value that
     * passes the filter, mapped by RxStepMapper(19). A config error is passed to a side callback
     * and replaced by SetupConfig.DEFAULT, so it does not fail the result, but a failing init task
     * still fails the zip. OrdinalFunction(10) combines the two results.
     */
    public static Single<SetupAvailability> observeSetupAvailability() {
        InitTask initTask = new InitTask(10);
        Single initialized = Single.fromCallable(initTask).subscribeOn(Schedulers.io());
        Observable configs = Analytics.remoteConfig()
                .observeValue(Analytics.moshi().adapter(SetupConfig.class), "cfg_setup");
        OrdinalFunction configFilter = new OrdinalFunction(11);
        Observable filteredConfigs = configs.filter(configFilter);
        RxStepMapper configMapper = new RxStepMapper(19);
        Observable mappedConfigs = filteredConfigs.map(configMapper);
        Maybe firstConfig = mappedConfigs.firstElement();
        DispatchingCallbacks setupConfigMapper = new DispatchingCallbacks(11);
        Maybe setupConfig = firstConfig.doOnError(setupConfigMapper).onErrorReturnItem(SetupConfig.DEFAULT);
        return Single.zip(initialized, setupConfig.toSingle(), new OrdinalFunction(10));
    }

    /** Same as observeSetupAvailability. */
    public static Single<SetupAvailability> checkSetupAvailability() {
        return observeSetupAvailability();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        LOG.trace("onCreate() called");
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the intent. On restore the intent is not read again
        // and no SetupDataUri event is sent.
        if (savedInstanceState != null) {
            setupAvailability = savedInstanceState.getParcelable(ARG_SETUP_AVAILABILITY);
            dataUri = savedInstanceState.getParcelable(ARG_DATA_URI);
            LOG.debug("Restored with setup availability: {} and data: {}", setupAvailability, dataUri);
        } else {
            Intent intent = getIntent();
            setupAvailability = intent.getParcelableExtra("by.rennelor.soltedor.setup_availability");
            dataUri = intent.getData();
            if (dataUri != null) {
                // Reported only on a fresh start that carries a data uri.
                Analytics.hub().dispatch(new SetupDataUri(dataUri));
            }
        }

        // launchSetup runs from here only on a fresh start, not after recreation. With no
        // availability, both fresh and restored starts request it asynchronously, bound to the
        // lifecycle, with results on the main thread.
        if (setupAvailability != null) {
            if (savedInstanceState == null) {
                launchSetup();
            }
        } else {
            observeSetupAvailability().observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(
                            new SetupGatewayCallback(this, 0),
                            LoggingErrorConsumerFactory.create(LOG, "setup availability", new SetupGatewayCallback(this, 1)));
        }
    }

    /**
     * Requires a non-null setupAvailability and throws otherwise. Each call ends by starting an
     * activity, adding TvAppRequiredFragment, or stopping after an error toast. An unknown
     * requirement value throws IllegalArgumentException.
     */
    public final void launchSetup() {
        Objects.requireNonNull(setupAvailability);

        LOG.debug("Starting setup with: {}, data: {}", setupAvailability, dataUri);
        Preference dataUriPref = Analytics.instance.component.getSetupPrefs().dataUri;
        // Deleting on a null uri stops a uri stored by an earlier run from reaching SetupActivity,
        // which reads and clears this preference in loadDataUri.
        if (dataUri == null) {
            dataUriPref.delete();
        } else {
            dataUriPref.set(dataUri.toString());
        }

        SetupConfig setupConfig = setupAvailability.getConfig();
        // Starts from the setup-done flag, which the config's requirement then overrides. Example:
        // INITIAL with setup done gives true, so the inputs selector is tried; NEVER skips
        // straight to the direct setup block below.
        boolean forceInputSelect = setupAvailability.isSetupDone();
        switch (setupConfig.requireInputsSelector()) {
            case NEVER:
                forceInputSelect = false;
                break;
            case INITIAL:
                break;
            case ALWAYS:
                forceInputSelect = true;
                break;
            default:
                throw new IllegalArgumentException("Unexpected system setup requirements: " + setupConfig.requireInputsSelector());
        }

        if (forceInputSelect) {
            final boolean fallbackToDirect = setupAvailability.getConfig().fallbackToDirectSetup();
            SetupConfig.LiveChannelsForceReason forceLiveChannels = setupAvailability.getConfig().forceLiveChannelsTvApp();
            // When the config forces no reason, any installed package from tvAppsIgnore forces
            // Live Channels with TV_APP_IS_BUGGY. The loop stops at the first installed package.
            if (forceLiveChannels == SetupConfig.LiveChannelsForceReason.NONE) {
                Iterator iterator = setupAvailability.getConfig().tvAppsIgnore().iterator();
                while (iterator.hasNext()) {
                    String pkgName = (String) iterator.next();
                    boolean installed;
                    PackageManager packageManager = getPackageManager();
                    try {
                        installed = packageManager.getPackageInfo(pkgName, 128) != null;
                    } catch (PackageManager.NameNotFoundException e) {
                        TvApps.LOG.warn("{} is not installed", pkgName);
                        installed = false;
                    }
                    if (installed) {
                        LOG.warn("{} is installed. Forcing Live Channels", pkgName);
                        forceLiveChannels = SetupConfig.LiveChannelsForceReason.TV_APP_IS_BUGGY;
                        break;
                    }
                }
            }

            if (forceLiveChannels == SetupConfig.LiveChannelsForceReason.NONE) {
                // Implicit intent for the inputs-selector action. Any exception from starting it,
                // including no matching activity, falls through to the error toast below.
                Intent inputSelectIntent = new Intent(TvApps.SETUP_INPUTS_ACTION);
                LOG.debug("Starting inputs selector with {}", inputSelectIntent);
                boolean inputSelectLaunched;
                try {
                    startActivityForResult(inputSelectIntent, REQUEST_CODE_SETUP_INPUTS);
                    inputSelectLaunched = true;
                } catch (Exception e) {
                    LOG.error("Failed to launch setup activity. Will fallback to other options if possible\n", e);
                    Analytics.hub().notifyError(e);
                    inputSelectLaunched = false;
                }
                if (inputSelectLaunched) {
                    // we actually launched it. just wait for results.
                    return;
                }
            } else {
                LOG.debug("Forcing Live Channels for inputs selector");
                Intent inputSelectIntent;
                // Live Channels is targeted by explicit component only when it is installed;
                // otherwise no launch is tried.
                if (TvApps.isLiveChannelsInstalled(this)) {
                    inputSelectIntent = new Intent();
                    inputSelectIntent.setClassName("com.google.android.tv", "com.android.tv.MainActivity");
                    inputSelectIntent.setAction(TvApps.SETUP_INPUTS_ACTION);
                } else {
                    inputSelectIntent = null;
                }

                boolean inputSelectLaunched = false;
                if (inputSelectIntent != null) {
                    LOG.debug("Starting inputs selector with {}", inputSelectIntent);
                    try {
                        startActivityForResult(inputSelectIntent, REQUEST_CODE_SETUP_INPUTS);
                        inputSelectLaunched = true;
                    } catch (Exception e) {
                        LOG.error("Failed to launch setup activity. Will fallback to other options if possible\n", e);
                        Analytics.hub().notifyError(e);
                        inputSelectLaunched = false;
                    }
                }
                if (inputSelectLaunched) {
                    // we actually launched it. just wait for results.
                    return;
                }
                // Without fallback, the user gets TvAppRequiredFragment with the force reason.
                // This activity implements its OnLiveChannelsInstalledListener.
                if (!fallbackToDirect) {
                    GuidedStepSupportFragment.addAsRoot(this, TvAppRequiredFragment.newInstance(forceLiveChannels), android.R.id.content);
                    return;
                }
            }

            // Reached only after a failed selector launch. When fallback is disallowed, only the
            // default-selector path gets here because the forced path returned above, so the hint
            // appears only for that path.
            ErrorMessage.Builder builder = new ErrorMessage.Builder();
            builder.titleResId = R.string.err_cant_start_tv_input_setup_title;
            builder.hint = !fallbackToDirect ? getString(R.string.err_cant_start_tv_input_setup_hint) : null;

            ToastUtils.showError(this, builder.build(this));
            if (!fallbackToDirect) {
                LOG.warn("Fallback is not allowed. Stop.");
                return;
            }
        }

        // need TV input info to create setup intent
        boolean setupActivityLaunched = false;
        // Each failure breaks out of this labeled block with setupActivityLaunched still false,
        // which leads to SetupActivity below.
        directSetup:
        {
            TvInputManager manager;
            try {
                manager = (TvInputManager) getSystemService(Context.TV_INPUT_SERVICE);
            } catch (Exception e) {
                LOG.error("Failed to retrieve TV_INPUT_SERVICE\n", e);
                Analytics.hub().notifyError(e);
                break directSetup;
            }

            if (manager == null) {
                LOG.warn("Failed to retrieve TV_INPUT_SERVICE.");
                break directSetup;
            }

            TvInputInfo tvInputInfo;
            try {
                // requireNonNull turns a null info into an exception, handled the same way as a
                // failing lookup.
                tvInputInfo = manager.getTvInputInfo(Analytics.inputId());
                Objects.requireNonNull(tvInputInfo);
            } catch (Exception e) {
                LOG.error("Failed to retrieve TV input info\n", e);
                Analytics.hub().notifyError(e);
                break directSetup;
            }

            Intent directSetupIntent = tvInputInfo.createSetupIntent();
            if (directSetupIntent == null) {
                LOG.warn("Failed to create setup intent from tv input info");
            } else {
                LOG.debug("Got setup intent from TvInputManager: {}", directSetupIntent);
                // SetupActivity.loadInputId checks this extra. When it is set, the input id is
                // taken from Analytics.inputId() instead of from the intent.
                directSetupIntent.putExtra("com.example.soltedor.setup.direct", true);
                try {
                    startActivityForResult(directSetupIntent, REQUEST_CODE_SETUP_SOURCE);
                    setupActivityLaunched = true;
                } catch (Exception e) {
                    LOG.error("Failed to launch setup activity. Will fallback to own setup UI\n", e);
                    Analytics.hub().notifyError(e);
                    // On a failed launch the user sees an error toast built from the exception,
                    // and SetupActivity is then started below.
                    ErrorMessage.Builder builder = ErrorMessage.create(e);
                    builder.titleResId = R.string.err_cant_start_tv_input_setup_title;
                    ToastUtils.showError(this, builder.build(this));
                }
            }
        }

        // The own setup UI is started with REQUEST_CODE_SETUP_SOURCE outside any try, so a failure
        // here propagates to the caller.
        if (!setupActivityLaunched) {
            LOG.debug("Starting setup activity directly");

            Intent setupIntent = new Intent(this, SetupActivity.class);
            startActivityForResult(setupIntent, REQUEST_CODE_SETUP_SOURCE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SETUP_INPUTS || requestCode == REQUEST_CODE_SETUP_SOURCE) {

            LOG.debug("Setup activity has been finished with code: {}, result: {}, data: {}", requestCode, resultCode, data);
            boolean shouldFinishSetup = true;

            // Example: the selector returns with an empty inputId preference. If
            // fallbackToDirectSetup is true, SetupActivity is started and the gateway stays open;
            // if false, TvAppRequiredFragment is shown with NOT_PREINSTALLED.
            if (requestCode == REQUEST_CODE_SETUP_INPUTS
                    && StringUtils.isEmpty((String) Analytics.instance.component.getSetupPrefs().inputId.get())) {

                LOG.warn("Got back from setup activity, but no SetupActivity was launched.");

                ToastUtils.showText(this, getString(R.string.err_cant_start_tv_input_setup_title));

                if (setupAvailability.getConfig().fallbackToDirectSetup()) {
                    LOG.warn("Retry with direct setup");

                    LOG.debug("Starting setup activity directly");
                    Intent setupIntent = new Intent(this, SetupActivity.class);
                    startActivityForResult(setupIntent, REQUEST_CODE_SETUP_SOURCE);
                    shouldFinishSetup = false;
                } else {
                    GuidedStepSupportFragment.addAsRoot(
                            this,
                            TvAppRequiredFragment.newInstance(SetupConfig.LiveChannelsForceReason.NOT_PREINSTALLED), android.R.id.content);
                    shouldFinishSetup = false;
                }
            }

            if (shouldFinishSetup) {
                finish();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Both values are saved so a recreated gateway skips reading the intent and, with
        // availability present, does not relaunch setup.
        outState.putParcelable(ARG_SETUP_AVAILABILITY, setupAvailability);
        outState.putParcelable(ARG_DATA_URI, dataUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs the whole launchSetup decision again, so the Live Channels installed check is repeated.
     */
    @Override
    public final void onLiveChannelsInstalled() {
        // user says that Live Channels are installed
        launchSetup();
    }

    /**
     * Parcelable holder of setup config and setup-done state, so it can travel in an intent extra
     * and in saved state.
     */
    public abstract static class SetupAvailability implements Parcelable {

        public abstract SetupConfig getConfig();

        public abstract boolean isSetupDone();

        /** True when the app has not been set up yet; the opposite of isSetupDone. */
        public abstract boolean isInitialSetup();

        public abstract SetupConfig setupConfig();

        /** Same as isSetupAvailable. */
        public final boolean isAvailable() {
            return isSetupAvailable();
        }

        /**
         * && binds tighter than ||. NEVER is always available; INITIAL is available while setup is
         * not done or FORCE_FIRST_RUN is set; ALWAYS is available only with FORCE_FIRST_RUN.
         * Example: INITIAL with setup done and the flag off gives false.
         */
        public final boolean isSetupAvailable() {
            SetupConfig config = getConfig();
            boolean setupDone = isSetupDone();

            SetupConfig.Requirements requirements = config.requireInputsSelector();
            return requirements == SetupConfig.Requirements.NEVER ||
                    requirements == SetupConfig.Requirements.INITIAL && (!setupDone || BuildFlags.FORCE_FIRST_RUN) ||
                    requirements == SetupConfig.Requirements.ALWAYS && BuildFlags.FORCE_FIRST_RUN;
        }
    }

    /**
     * Saved-state keys; only the data-uri key is public.
     */
    static final String ARG_SETUP_AVAILABILITY = "arg.setup_availability";
    public static final String ARG_DATA_URI = "arg.data_uri";

    /**
     * Request codes that tell the inputs selector apart from the source setup in onActivityResult.
     * Both the direct setup intent and SetupActivity use the second code.
     */
    private static final int REQUEST_CODE_SETUP_INPUTS = 2000;
    private static final int REQUEST_CODE_SETUP_SOURCE = 2001;
}
