/*
 * Builds the main landing menu of the TV input UI as a guided-step list and routes each chosen
 * action. newInstance puts the input id in the creation bundle. c() reads it before the super
 * call, and e() writes it back so a recreated fragment keeps it. a(List, Bundle) adds actions with
 * fixed ids 1000–1007, d() switches on those ids to open a child screen or run a helper, and v0()
 * gives ids 1003–1007 their own row layout. Reporting a problem collects log files and hprofs,
 * packs loose files into zips in the cache directory, and passes them as URIs to FeedbackManager
 * behind a non-cancelable progress dialog.
 */
package by.rennelor.iptv4atv.tvinput.ui.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.app.c_2;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import by.rennelor.iptv4atv.app.SolteDorApp;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;
import by.rennelor.iptv4atv.tvinput.ui.FragmentRedirects;
import by.rennelor.iptv4atv.tvinput.ui.InputIds.TvInputId;
import by.rennelor.iptv4atv.tvinput.ui.settings.SettingsLandingFragment;
import by.rennelor.soltedor.R;
import by.rennelor.utils.BuildInfo;
import by.rennelor.utils.Checks;
import by.rennelor.utils.Logcat;
import by.rennelor.utils.Permissions;
import by.rennelor.utils.UrlLauncher;
import by.rennelor.utils.io.AssetsProvider;
import by.rennelor.utils.io.ExternalStorage;
import by.rennelor.utils.ui.Toasts;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.z;

import d.a.a.o.w0;
import d.a.d.a_2;
import d.a.h.t;

import h.b.j0.i_2;
import h.b.p0.b_2;
import h.b.s;
import h.b.w;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import net.hockeyapp.android.FeedbackManager;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.i.g_2;
import org.apache.commons.io.i.k_2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main menu: channels, settings, account and help actions.
 */
public class MainMenuFragment extends BaseFragment {

    /**
     * The logger is named by the simple class name, so log lines show MainMenuFragment without its
     * package.
     */
    private static final Logger log = LoggerFactory.getLogger(MainMenuFragment.class.getSimpleName());

    /**
     * One key serves both the creation arguments and the saved instance state, so c() can read the
     * id from whichever bundle it receives.
     */
    private static final String ARG_INPUT_ID = "arg.landing.tv_input_id";

    /**
     * packLogs compares these extensions against each file's path; a file ending in .zip or .gz is
     * attached as it is rather than zipped again.
     */
    private static final List<String> archiveExtensions = ImmutableList.of("zip", "gz");
    /**
     * The wildcard pattern "*.log*" fits both app.log and numbered copies such as app.log.1.
     */
    private static final g_2 logFileFilter = new k_2("*.log*");

    /**
     * Stays null until c() runs, and stays null afterwards when neither bundle holds the key.
     */
    private TvInputId tvInputId = null;

    public MainMenuFragment() {
    }

    /**
     * A null id is not stored at all, so c() later reads null for it instead of failing.
     */
    public static MainMenuFragment newInstance(TvInputId tvInputId) {
        MainMenuFragment fragment = new MainMenuFragment();
        Bundle bundle = new Bundle(2);
        if (tvInputId != null) {
            bundle.putParcelable(ARG_INPUT_ID, tvInputId);
        }
        fragment.m(bundle);
        return fragment;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        Bundle state = savedInstanceState;
        // Saved state wins over the creation arguments. The bundle from l() is only the fallback
        // and must not be null, or Checks.notNull stops here.
        if (state == null) {
            state = l();
            Checks.notNull(state);
        }
        tvInputId = state.getParcelable(ARG_INPUT_ID);

        super.c(savedInstanceState);
    }

    private c_2 createChannelsFragment() {
        // another screen may take precedence over the channels list
        c_2 two = FragmentRedirects.find(j0());
        // When FragmentRedirects.find returns a screen for the app context, that screen opens in
        // place of the channels list.
        if (two != null) {
            return two;
        }

        return ChannelsFragment.newInstance(tvInputId);
    }

    /**
     * Gathers every matching log file from the app's files directory, plus a fresh logcat dump
     * when one is available, into an immutable list.
     */
    private List<File> collectLogFiles() {
        final Context appContext = j0();
        Permissions.check();

        Collection<File> logs = FileUtils.a(appContext.getFilesDir(), logFileFilter, null);

        // The extra slot reserves room for the logcat file added below.
        ImmutableList.Builder<File> result = ImmutableList.builderWithExpectedSize(logs.size() + 1);
        result.addAll(logs);

        // The dump always goes to cache/logcat.log, overwriting the previous dump. The output
        // stream opens before the null check, so the file may be created empty even when it is not
        // added.
        File logcat = new File(appContext.getCacheDir(), "logcat.log");
        try (
            InputStream logcatStream = Logcat.dump();
            FileOutputStream stream = new FileOutputStream(logcat)
        ) {
            if (logcatStream != null) {
                IOUtils.a(logcatStream, stream);
                result.add(logcat);
            }
        } catch (IOException ex) {
            log.error("Failed to collect logcat");
        }

        return result.build();
    }

    /**
     * Reads the FAQ address from config under cfg_faq_url, which must be present, and opens it
     * with UrlLauncher. Any exception while opening is turned into a toast that shows the URL and
     * is then handed on through a_2.c().
     */
    private void openFaq() {
        logEvent(w0.a(a(R.string.a_settings_category),
                a(R.string.a_settings_event_open_faq)));

        String url = a_2.g().c("cfg_faq_url");
        Checks.notNull(url);

        try {
            UrlLauncher.open(i0(), Uri.parse(url),
                    a(R.string.iptv_settings_faq_title));

        } catch (Exception e) {
            String errorMsg = a(R.string.iptv_settings_error_failed_to_show_whats_new, url);
            Toasts.show(j0(), errorMsg);
            a_2.c().a(e);
        }
    }

    /**
     * Opens the bundled licenses.html asset through AssetsProvider instead of a config URL, so the
     * error toast has no address to show.
     */
    private void openLicenses() {
        logEvent(w0.a(a(R.string.a_settings_category),
                a(R.string.a_settings_event_open_source_licenses)));

        Context context = j0();
        try {
            UrlLauncher.open(context, AssetsProvider.getUri(context, "licenses.html"),
                    a(R.string.iptv_settings_opensource_action_title));

        } catch (Exception e) {
            Toasts.show(j0(), R.string.iptv_settings_error_failed_to_show_license);
            a_2.c().a(e);
        }
    }

    /**
     * Same flow as openFaq, using the cfg_privacy_policy_url key and the privacy policy title and
     * error text.
     */
    private void openPrivacyPolicy() {
        logEvent(w0.a(a(R.string.a_settings_category),
                a(R.string.a_settings_event_open_privacy_policy)));

        String url = a_2.g().c("cfg_privacy_policy_url");
        Checks.notNull(url);

        try {
            UrlLauncher.open(i0(), Uri.parse(url),
                    a(R.string.iptv_settings_privacy_policy_action_title));

        } catch (Exception e) {
            String errorMsg = a(R.string.iptv_settings_error_failed_to_show_privacy_policy, url);
            Toasts.show(j0(), errorMsg);
            a_2.c().a(e);
        }
    }

    /**
     * Runs two chains, one for log files and one for hprofs. The logs chain packs its files into
     * logs.zip and the hprof chain into hprofs.zip. The separate names keep the two zips from
     * overwriting each other in the cache directory. The merged file list is sent to
     * FeedbackManager once collection finishes.
     */
    private void reportProblem() {
        logEvent(w0.a(a(R.string.a_settings_category),
                a(R.string.a_settings_event_report_problem)));

        Context context = j0();

        // Shown indeterminate and non-cancelable, so the user waits until the attachments are
        // ready or collection fails.
        ProgressDialog dopsBarrier = ProgressDialog.show(context, null,
                context.getString(R.string.iptv_settings_report_problem_waiting_attachments), true, false);

        // Both the success and the failure branches run this, so the dialog closes in either case.
        // The isShowing check keeps a second run from dismissing it again.
        h.b.j0.a_2 onAttachmentCollectionError = () -> {
            if (dopsBarrier.isShowing()) {
                dopsBarrier.dismiss();
            }
        };

        // don't send too big hprofs.
        s<File> logs = s.a((Callable<w<List<File>>>) () ->
                s.f(collectLogFiles())
        )
                .h(collectedLogs -> packLogs(collectedLogs, "logs.zip"))
                .c((i_2<List<File>, s<File>>) s::a);

        // The hprof branch. SolteDorApp supplies the hprof list, which is packed and then checked
        // against the size limit before it may be attached.
        s<File> dops = s.a((Callable<w<List<File>>>) () -> {
            List<File> hprofs = SolteDorApp.get(context).listHprofs();

            return !CollectionUtils.a(hprofs) ?
                    s.f(hprofs) : s.o();
        })
                .h(hprofsToPack -> packLogs(hprofsToPack, "hprofs.zip"))
                .a(h.b.g0.b.a_2.a())
                .a(bindToLifecycle())
                .c((i_2<List<File>, w<List<File>>>) hprofs -> {
                    // 128 MiB
                    if (totalSize(hprofs) > 134217728L) {
                        // The limit is tested on the packed files, so a zip counts by its
                        // compressed size. Two unpacked 70 MiB files would total 146800640 bytes,
                        // which exceeds 134217728, so both would be dropped.
                        log.warn("Hprof size is too big. Do not send.");

                        List<File> hprofCopies = copyHprofsToExternal(hprofs);
                        // Null and an empty list are treated alike: copyHprofsToExternal returns
                        // null when copying is impossible and an empty list when every copy
                        // failed.
                        if (hprofCopies != null && !hprofCopies.isEmpty()) {
                            Toasts.show(context, a(R.string.iptv_settings_report_problem_too_big_hprof_copied,
                                    TextUtils.join(", ",
                                            s.a(hprofCopies)
                                                    .h(File::getAbsolutePath).m().a())
                            ));
                        } else {
                            Toasts.show(context, R.string.iptv_settings_report_problem_too_big_hprof);
                        }

                        // Oversized hprofs are left out, but the log files still reach
                        // FeedbackManager.
                        return s.o();

                    } else {
                        return s.f(hprofs);
                    }
                })
                .c((i_2<List<File>, s<File>>) s::a);

        // Combines the logs and hprof results into one attachment list before the dialog closes.
        s.a(logs, dops)
                .m()
                .a(bindToLifecycle())
                .b(b_2.b())
                .a(h.b.g0.b.a_2.a())
                .a((List<File> attachments) -> {
                    // The dialog closes before the feedback screen opens, with every collected
                    // file turned into a file URI.
                    onAttachmentCollectionError.run();
                    FeedbackManager.a(context, toUris(attachments));
                }, e -> {
                    // Errors that t.a_2.a accepts are logged at debug level as lifecycle
                    // cancellations; all others are logged as warnings with the stack trace.
                    if (t.a_2.a(e)) {
                        log.debug("Attachments preparation was cancelled due lifecycle");
                    } else {
                        log.warn("Failed to prepare attachments\n", e);
                    }
                    onAttachmentCollectionError.run();
                });
    }

    /**
     * Like openFaq, but the cfg_whats_new_url address first gets a "version" pair with a fixed
     * value from the helper. The error toast shows that extended URL.
     */
    private void openWhatsNew() {
        logEvent(w0.a(a(R.string.a_settings_category),
                a(R.string.a_settings_event_open_whats_new)));

        String url = a_2.g().c("cfg_whats_new_url");
        Checks.notNull(url);

        String url1 = m.a.a.a.b_2.a(url, z.a("version", "0.4.1.1"));
        try {
            UrlLauncher.open(i0(), Uri.parse(url1),
                    a(R.string.iptv_settings_whats_new_title));

        } catch (Exception e) {
            String errorMsg = a(R.string.iptv_settings_error_failed_to_show_whats_new, url1);
            Toasts.show(j0(), errorMsg);
            a_2.c().a(e);
        }
    }

    /**
     * The header has the main menu title, an empty description, the input label as breadcrumb and
     * the main menu icon.
     */
    @Override
    public GuidanceStylist.Guidance n(Bundle savedInstanceState) {
        String title = a(R.string.iptv_main_menu_landing_title);
        String description = "";
        String breadcrumb = a(R.string.iptv_input_label);

        return new GuidanceStylist.Guidance(title, description,
                breadcrumb, j0().getDrawable(R.drawable.ic_menu_main));
    }

    /**
     * Actions are added in display order. Only those given an id through .b(long) can reach d();
     * the channels warning row and the help header get none.
     */
    @Override
    public void a(List<GuidedAction> actions, Bundle savedInstanceState) {
        Context context = j0();

        // action ids, handled in d()
        final long channelsActionId = 1000L;
        final long settingsActionId = 1001L;
        final long accountActionId = 1002L;
        final long reportProblemActionId = 1003L;
        final long whatsNewActionId = 1004L;
        final long faqActionId = 1005L;
        final long licensesActionId = 1006L;
        final long privacyPolicyActionId = 1007L;

        // channels first
        if (ChannelsFragment.canShow(tvInputId)) {
            // ChannelsFragment.canShow decides between this selectable channels action and the
            // warning row below.
            actions.add(new GuidedAction.Builder(context)
                    .b(channelsActionId)
                    .g(R.string.iptv_menu_channels_action_title)
                    .b(R.string.iptv_menu_channels_action_description)
                    .g(true)
                    .b()
            );

        } else {
            log.debug("No inputId provided. Show warning");

            // The warning row's text is formatted from the value d.a.f.c.b_2.a returns for the
            // context.
            actions.add(new GuidedAction.Builder(context)
                    .g(R.string.iptv_menu_channels_action_title)
                    .a(a(R.string.iptv_menu_channels_need_setup_desc,
                            d.a.f.c.b_2.a(context)))
                    .i(true)
                    .h(true)
                    .e(false)
                    .f(R.drawable.ic_action_warning)
                    .b()
            );
        }

        // Settings
        actions.add(new GuidedAction.Builder(context)
                .b(settingsActionId)
                .g(R.string.iptv_menu_settings_action_title)
                .b(R.string.iptv_menu_settings_action_desc)
                .i(true)
                .g(true)
                .b()
        );

        // Account
        actions.add(new GuidedAction.Builder(context)
                .b(accountActionId)
                .g(R.string.iptv_menu_account_action_title)
                .b(R.string.iptv_menu_account_action_desc)
                .i(true)
                .g(true)
                .b()
        );

        // Help block
        actions.add(new GuidedAction.Builder(context)
                .g(R.string.iptv_menu_get_help_title)
                .d(false)
                .h(true)
                .e(false)
                .b()
        );

        // Report problem has a title only, no description.
        actions.add(new GuidedAction.Builder(context)
                .b(reportProblemActionId)
                .g(R.string.iptv_settings_report_problem_action_title)
                .g(true)
                .b()
        );

        // What's new
        actions.add(new GuidedAction.Builder(context)
                .b(whatsNewActionId)
                .g(R.string.iptv_settings_whats_new_title)
                .i(true)
                .a(a(R.string.iptv_settings_whats_new_version_desc,
                        BuildInfo.versionName))
                .g(true)
                .b()
        );

        // FAQ
        actions.add(new GuidedAction.Builder(context)
                .b(faqActionId)
                .g(R.string.iptv_settings_faq_title)
                .g(true)
                .b()
        );

        actions.add(new GuidedAction.Builder(context)
                .b(licensesActionId)
                .g(R.string.iptv_settings_opensource_action_title)
                .g(true)
                .b()
        );

        actions.add(new GuidedAction.Builder(context)
                .b(privacyPolicyActionId)
                .g(R.string.iptv_settings_privacy_policy_action_title)
                .g(true)
                .b()
        );
    }

    /**
     * Child screens open through c_2.a with k0(); the other ids call the matching helper in this
     * class.
     */
    @Override
    public void d(GuidedAction action) {
        // Narrowing to int is lossless for the ids 1000–1007 set in a().
        int actionId = (int) action.b();
        switch (actionId) {
            case 1000:
                c_2.a(k0(), createChannelsFragment());
                break;

            case 1001:
                c_2.a(k0(), SettingsLandingFragment.newInstance());
                break;

            case 1002:
                c_2.a(k0(), UserAccountFragment.newInstance());
                break;

            case 1003:
                reportProblem();
                break;

            case 1004:
                openWhatsNew();
                break;

            case 1005:
                openFaq();
                break;

            case 1006:
                openLicenses();
                break;

            case 1007:
                openPrivacyPolicy();
                break;

            default:
                // An id outside 1000–1007 fails through Checks.fail and names the id.
                Checks.fail("Unknown action: %d", actionId);
        }
    }

    /**
     * Gives report problem, what's new, FAQ, licenses and privacy policy the custom view type 100;
     * all other actions use the default view type.
     */
    @Override
    public GuidedActionsStylist v0() {
        return new GuidedActionsStylist() {
            @Override
            public int a(GuidedAction action) {
                switch ((int) action.b()) {
                    case 1003:
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                        return 100;
                    default:
                        return super.a(action);
                }
            }

            @Override
            public int a(int viewType) {
                // View type 100 selects the guidedactions_openinwebview_item layout; any other
                // type falls through to the default layout lookup.
                if (100 == viewType) {
                    return R.layout.guidedactions_openinwebview_item;
                }
                return super.a(viewType);
            }
        };
    }

    /**
     * Called to save fragment's state
     *
     * @param outState save here
     */
    @Override
    public void e(Bundle outState) {
        // Stored under the same key c() reads first, so the id outlives recreation even when it is
        // null.
        outState.putParcelable(ARG_INPUT_ID, tvInputId);
        super.e(outState);
    }

    /**
     * Copies each hprof into the app's external files folder and returns the copies that
     * succeeded. It returns null when the system is older than KitKat, external storage is not
     * writable or the folder cannot be resolved. The input list must not be empty.
     */
    private List<File> copyHprofsToExternal(List<File> hprofs) {
        Checks.check(!hprofs.isEmpty());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            log.error("Can't copy hprof to external folder. System version is too old");
            return null;
        }

        if (!ExternalStorage.isWritable()) {
            log.warn("Can't copy hprof to external folder. External storage is not available for writing");
            return null;
        }

        File destFolder = j0().getExternalFilesDir(null);
        if (destFolder == null) {
            log.error("Can't copy hprof to external folder. Failed to retrieve destination path");
            return null;
        }

        // A failed copy is logged and skipped, so the result may hold fewer files than the input,
        // or none at all.
        ImmutableList.Builder<File> result = ImmutableList.builderWithExpectedSize(hprofs.size());
        for (File hprof : hprofs) {
            // The target keeps the source file's name, so an earlier copy with the same name is
            // replaced.
            File target = new File(destFolder, hprof.getName());
            try {
                log.debug("Copying {} to {}", hprof, target);
                FileUtils.b(hprof, target);
                result.add(target);

            } catch (IOException ex) {
                log.error("Failed to copy {} to {}\n", hprof, target);
            }
        }

        return result.build();
    }

    // archives are sent as is, everything else is packed into one zip
    private List<File> packLogs(List<File> hprofs, String fileName) {
        // Example: a.log and b.gz give [b.gz, logs.zip holding a.log]. Archives come first and the
        // new zip is added last. An empty input gives an empty list.
        ImmutableList.Builder<File> resultingFiles = ImmutableList.builder();
        ImmutableList.Builder<File> hprofsToPack = ImmutableList.builder();
        for (File hprof : hprofs) {
            if (FilenameUtils.a(hprof.getPath(), archiveExtensions)) {
                resultingFiles.add(hprof);
            } else {
                hprofsToPack.add(hprof);
            }
        }

        ImmutableList<File> packed = hprofsToPack.build();
        try {
            // zipFiles rejects an empty list, so it is skipped when every file was already an
            // archive.
            if (!packed.isEmpty()) {
                resultingFiles.add(zipFiles(packed, fileName));
            }

        } catch (IOException ex) {
            // On failure the unpacked files are attached one by one, so no file is lost.
            log.error("Failed to pack logs to zip. Sending them separately\n", ex);
            resultingFiles.addAll(packed);
        }

        return resultingFiles.build();
    }

    /**
     * Writes the files as entries into outFileName inside the cache directory and returns that
     * file. Each entry is named by its file's base name. The list must be non-null and non-empty.
     */
    private File zipFiles(List<File> files, String outFileName) throws IOException {
        Checks.notNull(files);
        Checks.check(!files.isEmpty());

        Context appContext = j0();

        File outputFile = new File(appContext.getCacheDir(), outFileName);

        try (ZipArchiveOutputStream output = new ZipArchiveOutputStream(outputFile)) {
            for (File inputFile : files) {
                // A missing file is logged and skipped, so a zip may end up with fewer entries
                // than inputs, or none.
                if (!inputFile.exists()) {
                    log.error("File {} is missing. Ignore", inputFile);
                    continue;
                }

                log.debug("Packing {} ({}) to {}", inputFile, FileUtils.a(inputFile.length()), outputFile);

                output.a(new ZipArchiveEntry(inputFile, inputFile.getName()));
                FileUtils.a(inputFile, output);
                output.a();
            }
        }

        // The size is logged after try-with-resources has closed the stream, so it reflects the
        // finished zip.
        log.debug("{} size is {}", outputFile, FileUtils.a(outputFile.length()));
        return outputFile;
    }
    /**
     * Adds up the FileUtils.i value for each file in a long; an empty list gives 0.
     */
    private static long totalSize(List<File> files) {
        long total = 0;
        for (File file : files) {
            total += FileUtils.i(file);
        }
        return total;
    }

    /**
     * Keeps the list order: the file at index i becomes result[i], so two files give a two-element
     * array.
     */
    private static Uri[] toUris(List<File> files) {
        Uri[] result = new Uri[files.size()];
        for (int i = 0, size = files.size(); i < size; ++i) {
            result[i] = Uri.fromFile(files.get(i));
        }
        return result;
    }
}
