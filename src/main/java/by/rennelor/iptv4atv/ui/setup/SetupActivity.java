/*
 * Hosts the app's own setup UI for a TV input. On creation it works out which input is being set
 * up and which playlist uri, if any, to open. It draws on saved state, the launching intent and a
 * one-time uri preference that SetupGatewayActivity writes, then stores the chosen input id in
 * SetupPrefs. While androidTvChecked is false it also runs a remote config refresh, capped at ten
 * seconds, alongside a background check on the io scheduler, bound to the activity lifecycle, with
 * results handled on the main thread. startSetupFlow picks the root guided-step fragment: a
 * not-Android-TV warning, a factory warning, the playlist url editor, or the landing screen.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.Intent;
import android.media.tv.TvInputInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;

import app.dispatch3.SwitchingCallback;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.iptv4atv.ui.BaseFragmentActivity;
import by.rennelor.iptv4atv.ui.WarningFragment;
import by.rennelor.soltedor.R;

import callbacks.OrdinalFunction;

import com.trello.rxlifecycle4.android.RxLifecycleAndroid;

import app.epg2.Catalogue;

import analytics.Analytics;

import app.dispatch.CallbackDispatcher;

import app.events.UserAction;


import handlers.ErrorDispatcher;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;





import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.f2prateek.rx.preferences2.Preference;



import app.settings.SetupPrefs;

import app.setup.SetupCatalogueLoader;
import app.setup.TvInputSetup;
import app.setup.TvInputSetupIdParcel;

import tasks.ActivityTask;

import app.util.StringUtils;

import fileaccess.UriMasker;

import app.install.WarningFragmentsFactory;

public final class SetupActivity extends BaseFragmentActivity {

    public static final Logger LOG = LoggerFactory.getLogger("SetupActivity");

    /**
     * Setup target. Once saved state or loadInputId has set it, it is not read again, because
     * loadInputId returns early while it is non-null.
     */
    public TvInputSetup inputId;
    /**
     * Playlist uri to open in the url editor. When it is null, startSetupFlow goes on to the
     * landing or empty-editor path.
     */
    public Uri dataUri;
    /**
     * Guards the check scheduled in onCreate: the check runs only while this is false. It is saved
     * and restored with the instance state, so a recreated activity keeps the value.
     */
    public boolean androidTvChecked = false;

    public Catalogue tvInputSetupHelper;
    /**
     * Built on the first call from a SetupCatalogueLoader over this activity, and every later call
     * returns the same instance. The null checks and the read all run while holding this
     * activity's monitor, so concurrent first calls build only one helper.
     */
    public final Catalogue getTvInputSetupHelper() {
        Catalogue helper;
        synchronized (this) {
            if (tvInputSetupHelper == null) {
                synchronized (this) {
                    if (tvInputSetupHelper == null) {
                        tvInputSetupHelper = new Catalogue(new SetupCatalogueLoader(this, 1));
                    }
                }
            }
            helper = tvInputSetupHelper;
        }
        return helper;
    }

    /**
     * Reads the playlist uri handed over through the SetupPrefs dataUri preference. An empty or
     * missing value yields null and overwrites the current dataUri. onCreate keeps the restored
     * value in that case, but from onNewIntent a missing value clears it.
     */
    public final void loadDataUri() {
        Preference dataUriPref = Analytics.instance.component.getSetupPrefs().dataUri;
        String uriString = (String) dataUriPref.get();
        Uri uri;
        if (StringUtils.isEmpty(uriString)) {
            uri = null;
        } else {
            // the stored uri is consumed once
            dataUriPref.delete();
            // The preference was deleted before parsing, so a second call sees it empty and
            // returns null unless the gateway has stored a new uri since.
            uri = Uri.parse(uriString);
        }
        dataUri = uri;
    }

    /**
     * Chooses the TV input id to set up and stores it. The intent's EXTRA_INPUT_ID is used only
     * when it is present and the direct-launch flag is absent; otherwise Analytics.inputId() is
     * used. Example: id X with the direct flag true gives a parcel built from Analytics.inputId()
     * with false as its second argument.
     */
    public final void loadInputId() {
        // Keeps a value restored from saved state. onCreate always leaves inputId set, so the call
        // from onNewIntent returns here.
        if (inputId != null) {
            return;
        }

        String inputIdString = null;
        Intent intent = getIntent();
        if (intent != null) {
            inputIdString = intent.getStringExtra(TvInputInfo.EXTRA_INPUT_ID);
        }

        // With a null intent, inputIdString stays null and this is false, so the short-circuit
        // below never touches the null intent.
        boolean intendedInputId = !StringUtils.isEmpty(inputIdString);
        // The key matches the extra that SetupGatewayActivity puts on the intent it gets from
        // TvInputInfo.createSetupIntent.
        if (intendedInputId && intent.getBooleanExtra("com.example.soltedor.setup.direct", false)) {
            // launched directly by the gateway
            intendedInputId = false;
        }

        // True while SetupPrefs reports the app as not configured. It is passed as the third
        // argument in both branches.
        boolean showSetupExplicitly = !Analytics.instance.component.getSetupPrefs().isConfigured();
        inputId = intendedInputId ?
                new TvInputSetupIdParcel(inputIdString, true, showSetupExplicitly) :
                new TvInputSetupIdParcel(Analytics.inputId(), false, showSetupExplicitly);

        LOG.debug("Got TV input setup id: {}", inputId);

        // keep current input id persisted
        SetupPrefs setupPrefs = Analytics.instance.component.getSetupPrefs();
        setupPrefs.inputIdPref.set(inputId.getInputId());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        LOG.trace("onCreate() called");

        // State is restored before loadInputId runs, so a saved id wins over the intent. Both
        // fields are filled before super.onCreate runs.
        if (savedInstanceState != null) {
            inputId = savedInstanceState.getParcelable(ARG_INPUT_ID);
            dataUri = savedInstanceState.getParcelable(ARG_DATA_URI);
            androidTvChecked = savedInstanceState.getBoolean(ARG_CHECK_ANDROID);

            LOG.debug("Restored with inputId: {}, data: {}", inputId, dataUri);
        }

        loadInputId();
        // A uri waiting in the preference takes priority, and the restored one is kept only when
        // none is stored. Example: restored uri A with an empty preference keeps A; a preference
        // holding B gives B and clears the preference.
        Uri restoredDataUri = dataUri;
        loadDataUri();
        if (dataUri == null) {
            dataUri = restoredDataUri;
        }
        super.onCreate(savedInstanceState);

        // Skipped when androidTvChecked came back true from saved state.
        if (!androidTvChecked) {
            LOG.debug("Scheduling android tv check");
            // remote config fetch (limited to 10 seconds) is combined with the android tv check
            Single configFetch = Analytics.remoteConfig().fetchUpdate();
            Completable configFetched = configFetch.ignoreElement();
            TimeUnit unit = TimeUnit.SECONDS;
            Scheduler computation = Schedulers.computation();
            // A fetch that takes longer than ten seconds fails with a TimeoutException, signalled
            // on the computation scheduler; the predicate below then decides whether that error
            // becomes a completion.
            Completable configTimeout = configFetched.timeout(10L, unit, computation);
            OrdinalFunction timeoutHandler = new OrdinalFunction(8);
            Completable configDone = configTimeout.onErrorComplete(timeoutHandler);
            SetupCatalogueLoader androidTvCheck = new SetupCatalogueLoader(this, 0);
            // Runs the SetupCatalogueLoader callable once on the io scheduler.
            // firstElement().toSingle() turns its one result into a Single.
            Observable androidTvSource = Observable.fromCallable(androidTvCheck).subscribeOn(Schedulers.io());
            Maybe firstAndroidTv = androidTvSource.firstElement();
            Single isAndroidTv = firstAndroidTv.toSingle();
            Long completionValue = 1L;
            // Zip waits for both sides: the config side gives the constant 1 once it completes,
            // and the other side gives the callable's result. OrdinalFunction(9) combines the
            // pair, and an error on either side fails the whole Single.
            Single checks = Single.zip(
                    configDone.toSingleDefault(completionValue), isAndroidTv, new OrdinalFunction(9));
            Observable lifecycle = lifecycle();
            SwitchingCallback checkResultAction = new SwitchingCallback(this, 3);
            ActivityTask checkDoneTask = new ActivityTask(this, 22);
            OrdinalFunction lifecycleFilter = new OrdinalFunction(25);
            // Takes the first lifecycle event the filter accepts and reduces it to a completion
            // signal, itself bound to the lifecycle. This signal is handed to both subscribers
            // below.
            Observable lifecycleEvents = lifecycle.filter(lifecycleFilter);
            Maybe firstLifecycleEvent = lifecycleEvents.firstElement();
            Completable lifecycleEnd = firstLifecycleEvent.ignoreElement();
            Completable boundLifecycleEnd = lifecycleEnd.compose(RxLifecycleAndroid.bindActivity(lifecycle));
            // bindActivity terminates the checks at the lifecycle event that RxLifecycle pairs
            // with the current state. The work is subscribed on the computation scheduler and its
            // outcome is observed on the main thread.
            Single boundChecks =
                    checks.compose(RxLifecycleAndroid.bindActivity(lifecycle)).subscribeOn(computation);
            Scheduler mainThread = AndroidSchedulers.mainThread();
            // Success and error go to two ErrorDispatcher instances that share the lifecycle
            // completion and checkDoneTask. Only the success one also gets checkResultAction.
            boundChecks.observeOn(mainThread).subscribe(
                    new ErrorDispatcher(6, boundLifecycleEnd, checkResultAction, checkDoneTask),
                    new ErrorDispatcher(17, boundLifecycleEnd, checkDoneTask));
        }

        // A separate, unawaited remote config fetch, issued on every creation whether or not the
        // check above was scheduled.
        Analytics.remoteConfig().fetch();
    }

    /**
     * Adds the first guided-step fragment as the root of the content view. The cases are tried in
     * order and the first match wins: not Android TV, then a factory warning, then a pending
     * dataUri, then landing or the url editor. Example: Android TV, no warning, null dataUri and
     * catalogue disabled both ways give EditPlaylistUrlFragment with a null uri.
     */
    public final void startSetupFlow(boolean isAndroidTv) {
        if (!isAndroidTv) {
            LOG.debug("Starting setup with warning: not android TV");

            WarningFragment warningFragment =
                    WarningFragment.newInstance(
                            getString(R.string.iptv_setup_channels_unsupported_title),
                            getString(R.string.iptv_setup_channels_unsupported_not_androidtv_desc)
                    );

            LOG.debug("Starting setup with warning");
            GuidedStepSupportFragment.addAsRoot(SetupActivity.this, warningFragment, android.R.id.content);
            return;
        }

        // A null result from the factory means no warning applies, and setup goes on to the next
        // case.
        WarningFragment warningFragment = WarningFragmentsFactory.createWarningFragment(this);
        if (warningFragment != null) {
            LOG.debug("Starting setup with warning");
            GuidedStepSupportFragment.addAsRoot(SetupActivity.this, warningFragment, android.R.id.content);
            return;
        }

        if (dataUri != null) {
            LOG.debug("Starting setup with custom uri: {}", dataUri);

            GuidedStepSupportFragment.addAsRoot(SetupActivity.this, EditPlaylistUrlFragment.newInstance(dataUri), android.R.id.content);
            // Analytics gets the masked form of the uri, not the raw one. requireNonNull throws if
            // masking returns null, after the editor fragment has already been added.
            Uri maskedUri = UriMasker.maskUri(dataUri);
            Objects.requireNonNull(maskedUri);
            Analytics.hub().dispatch(new UserAction(
                            Analytics.context().getString(R.string.a_setup_custom_playlist_url_category),
                            Analytics.context().getString(R.string.a_setup_event_playlist_url_external),
                            maskedUri.toString())
            );
            return;
        }

        LOG.debug("Starting setup with landing");

        BaseFragment fragment;
        // Either the static catalogue switch or the catalogueSetup preference is enough to show
        // the landing screen.
        if (SetupLandingFragment.isCatalogueEnabled()
                || Analytics.instance.component.getSetupPrefs().catalogueSetup.isEnabled()) {
            fragment = new SetupLandingFragment();
        } else {
            // jump directly to playlist url
            SetupLandingFragment.LOG.debug("Skip landing in favor to custom playlist configuration");
            fragment = EditPlaylistUrlFragment.newInstance(null);
        }

        GuidedStepSupportFragment.addAsRoot(SetupActivity.this, fragment, android.R.id.content);
    }

    @Override
    public final void onDestroy() {
        LOG.trace("onDestroy() called");
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        LOG.trace("onNewIntent() called");
        super.onNewIntent(intent);
        loadInputId();
        loadDataUri();
    }

    @Override
    public final void onPause() {
        LOG.trace("onPause() called");
        super.onPause();
    }

    @Override
    public final void onResume() {
        LOG.trace("onResume() called");
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These keys match the reads in onCreate. Saving androidTvChecked means a recreated
        // activity does not schedule the check again if it was already true.
        outState.putParcelable(ARG_INPUT_ID, inputId);
        outState.putParcelable(ARG_DATA_URI, dataUri);
        outState.putBoolean(ARG_CHECK_ANDROID, androidTvChecked);
        super.onSaveInstanceState(outState);
    }

    private static final String ARG_INPUT_ID = "input_id";
    private static final String ARG_DATA_URI = "data_uri";
    private static final String ARG_CHECK_ANDROID = "androidtv_checked";
}
