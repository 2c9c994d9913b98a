/*
 * Builds two guided-step actions, one to type a resource url and one to pick a file, keeping the
 * current value in url and reporting changes to an optional listener. Typed text is normalized in
 * onActionEdited and, once shouldShowUrl accepts it, saved to a preference that addActions
 * restores when no url was given. The pick action launches the launcher that setPickerMode
 * registered for the current mode, falling back through config.modes() when no activity handles
 * it. Picker results reach onFileSelected through UriResultCallback, may be converted off the main
 * thread, and come back on the main thread bound to the fragment lifecycle.
 */
package galsatia;

import app.analytics3.MultiActionConsumer;
import app.appcheck.DispatchAdapter;
import app.dispatch.CallbackDispatcher;
import app.dispatch3.SwitchingCallback;
import app.functions2.SwitchFunction;
import app.install.ContentResourcesCopier;
import app.install.PermissionChecker;
import app.rx.LoggingErrorConsumerFactory;
import app.toast.ToastUtils;
import app.tvinput.SwitchCallable;
import app.util.StringUtils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.activity.result.ActivityResultLauncher;
import androidx.leanback.widget.GuidedAction;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import by.rennelor.analytics.TrackedGuidedStepFragment;
import by.rennelor.iptv4atv.ui.setup.configs.ResourceSelectorConfig;
import by.rennelor.iptv4atv.ui.setup.configs.ResourceSelectorConfig.PickerMode;
import by.rennelor.soltedor.R;
import by.rennelor.uri.UriUtils;

import checks.Assertions;

import com.google.common.collect.ImmutableList;

import fileaccess.FetcherFactory;
import fileaccess.UriMasker;

import filenames.FileNames;

import filepicker.FilePicker;
import filepicker.GetContentContract;
import filepicker.OpenDocumentContract;
import filepicker.StartPathCallable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.f2prateek.rx.preferences2.Preference;





/**
 * Provides selection mechanism for network url and local file.
 * Network url provided manually by user. Local file selected via a file picker.
 */
public final class ResourceSelector {
    public static final Logger LOG = LoggerFactory.getLogger(ResourceSelector.class.getSimpleName());
    public static final Pattern FILE_URI_PATTERN = Pattern.compile("^file:(/*)(.*)");

    public final TrackedGuidedStepFragment fragment;
    public final ResourceSelectorConfig config;
    /**
     * Holds the last typed url that was accepted; an empty value or a content URI deletes it
     * instead.
     */
    public final Preference<String> persistedUrl;
    public final Listener listener;

    public final int editTitleRes;
    public final int labelRes;
    public final int hintRes;
    public final long pickActionId;
    public final long urlActionId;
    /**
     * Current resource value, possibly null or empty; it is replaced by edits, by picks and by the
     * persisted value in addActions.
     */
    public String url;
    /**
     * Launcher for the current picker mode; it is unregistered and replaced whenever the mode
     * changes.
     */
    public ActivityResultLauncher<?> launcher;
    /**
     * Starts null, so the constructor's setPickerMode call always registers a launcher.
     */
    public PickerMode pickerMode;

    /**
     * Optional callbacks, since every use checks for null; isValidUrl decides whether
     * shouldShowUrl accepts a value.
     */
    public interface Listener {
        boolean isValidUrl(String url);

        void onUrlPicked(String url);

        void onUrlEdited(String url);
    }

    public ResourceSelector(TrackedGuidedStepFragment fragment,
                            String url,
                            long baseGuidedActionId,
                            int editTitleRes,
                            int hintRes,
                            int labelRes,
                            ResourceSelectorConfig config,
                            Preference persistedUrl,
                            Listener listener) {
        this.fragment = fragment;
        this.url = url;
        // The caller must reserve two consecutive ids: with base 100 the url action gets 100 and
        // the pick action 101.
        this.urlActionId = baseGuidedActionId + 0;
        this.pickActionId = baseGuidedActionId + 1;
        this.editTitleRes = editTitleRes;
        this.hintRes = hintRes;
        this.labelRes = labelRes;
        this.config = config;
        this.persistedUrl = persistedUrl;
        this.listener = listener;

        LOG.debug("Starting with {}, url: {}", config, UriMasker.maskUriString(url));
        // Registers a launcher for the first configured mode, so config.modes() must not be empty.
        setPickerMode(config.modes().get(0));
    }

    /**
     * Handles a picker result; a null uri is only logged.
     */
    public static void onFileSelected(ResourceSelector selector, Uri uri) {
        if (uri == null) {
            LOG.debug("No file selected. Ignore.");
        } else {
            LOG.debug("File selected: {}", uri);
            Single provider;
            // Without conversion the uri passes through unchanged; otherwise FetcherFactory
            // transforms it on the io scheduler after a storage permission request.
            if (!selector.config.convertToFileUri()) {
                provider = Single.just(uri);
            } else {
                provider = Single.just(uri)
                        .compose(new FetcherFactory(
                                selector.fragment.requireContext(),
                                PermissionChecker.requestStoragePermission(selector.fragment, null),
                                0
                        )).subscribeOn(Schedulers.io());
            }

            // Results and errors are handled on the main thread and bound to the fragment
            // lifecycle; failures are logged as uri persistence errors and handed to a consumer
            // along with the selector and the original uri.
            provider.observeOn(AndroidSchedulers.mainThread())
                    .compose(selector.fragment.bindToLifecycle())
                    .subscribe(
                            new SwitchingCallback(selector, 5),
                            LoggingErrorConsumerFactory.create(
                                    LOG,
                                    "uri persistence",
                                    new MultiActionConsumer(14, selector, uri)
                            )
                    );
        }
    }

    /**
     * True for either of the two ids reserved in the constructor; onActionClick and onActionEdited
     * reject anything else.
     */
    public boolean isOwnAction(GuidedAction action) {
        return (action.getId() == urlActionId) || (action.getId() == pickActionId);
    }

    /**
     * Decides whether a value counts as a real url: an empty value, the placeholder edit
     * description that updateAction shows for an empty url, and any value the listener rejects all
     * return false.
     */
    public boolean shouldShowUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String urlEditDesc = fragment.getString(R.string.iptv_ui_resource_selector_action_url_edit_desc);
        if (Objects.equals(url, urlEditDesc)) {
            return false;
        } else if ((listener != null) && !listener.isValidUrl(url)) {
            return false;
        } else {
            return true;
        }
    }

    public void addActions(List<GuidedAction> actions) {
        Context context = fragment.requireContext();
        GuidedAction urlEditAction = new GuidedAction.Builder(context)
                .id(urlActionId)
                .title(editTitleRes)
                .description(context.getString(R.string.iptv_ui_resource_selector_action_url_edit_desc))
                .descriptionEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI)
                .multilineDescription(true)
                .descriptionEditable(true)
                .build();

        // With no url passed in, the last persisted url is restored, so the user sees the previous
        // entry.
        if (TextUtils.isEmpty(url)) {
            String savedUrl = persistedUrl.get();
            if (!TextUtils.isEmpty(savedUrl)) {
                url = savedUrl;
                LOG.debug(
                        "Previously entered url will be used: [{}]",
                        UriMasker.maskUriString(url)
                );
            }
        }

        // The action is not in the fragment yet, so its description is set without a redraw.
        if (url != null) {
            updateAction(urlEditAction, url, false);
        }

        actions.add(urlEditAction);

        GuidedAction filePickerAction = new GuidedAction.Builder(context)
                .id(pickActionId)
                .title(labelRes)
                .hasNext(true)
                .build();

        actions.add(filePickerAction);
    }

    /**
     * Only the pick action does anything here; the url action is handled through editing.
     */
    public void onActionClick(GuidedAction action) {
        Assertions.checkArgument(isOwnAction(action), "Unknown action: %d", action.getId());

        if (action.getId() == pickActionId) {
            ImmutableList<PickerMode> modes = config.modes();

            // Retries with the next mode after each ActivityNotFoundException. With modes [SAF,
            // GET_CONTENT], a failing SAF launch switches to GET_CONTENT and tries again; if that
            // also fails, a toast is shown and the mode resets to SAF for the next click. The
            // index grows on each failure, so the loop ends.
            while (true) {
                try {
                    launcher.launch(null);
                    break;
                } catch (ActivityNotFoundException e) {
                    int index = modes.indexOf(pickerMode);
                    Assertions.checkState(index != -1);

                    if (index + 1 < modes.size()) {
                        PickerMode newMode = modes.get(index + 1);
                        LOG.warn(
                                "Failed to start {} picker. Fallback to {}",
                                pickerMode,
                                newMode
                        );
                        setPickerMode(newMode);
                    } else {
                        LOG.warn("No more fallbacks for file picker.");
                        Context context = fragment.requireContext();
                        ToastUtils.showText(
                                context,
                                context.getString(
                                        R.string.iptv_ui_resource_selector_toast_no_selection_activity
                                )
                        );
                        setPickerMode(modes.get(0));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Normalizes the edited url text and returns the id the guided step should move to:
     * ACTION_ID_NEXT only when the url changed and is accepted, otherwise ACTION_ID_CURRENT, which
     * keeps focus on the action.
     */
    public long onActionEdited(GuidedAction action) {
        Assertions.checkArgument(isOwnAction(action), "Wrong action: %d", action.getId());

        long nextActionId = GuidedAction.ACTION_ID_CURRENT;
        Context context = fragment.requireContext();

        if ((action.getId() == urlActionId) && (action.getDescription() != null)) {
            String newUrl = action.getDescription().toString();
            String preProcessed = StringUtils.removeReplacementChars(
                    StringUtils.removeWhitespace(newUrl)
            );
            Uri uri = Uri.parse(preProcessed);
            String processedUrl;
            if (TextUtils.isEmpty(uri.getScheme())) {
                if (preProcessed.startsWith("/")) {
                    processedUrl = "file://" + preProcessed;
                } else if (preProcessed.startsWith("://")) {
                    processedUrl = "http" + preProcessed;
                } else {
                    processedUrl = URLUtil.guessUrl(preProcessed);
                }
            } else {
                String scheme = uri.getScheme();
                Assertions.checkNotNull(scheme);

                String lowerScheme = scheme.toLowerCase();
                processedUrl = uri.buildUpon()
                        .scheme(lowerScheme)
                        .build()
                        .toString();

                // File URIs with any number of slashes after file: are rewritten to exactly three,
                // using FILE_URI_PATTERN.
                Matcher matcher = FILE_URI_PATTERN.matcher(processedUrl);
                if (matcher.find()) {
                    processedUrl = matcher.replaceFirst("file:///$2");
                }
            }

            // The comparison uses the normalized value, so an edit that normalizes to the current
            // url persists nothing, notifies no one and keeps focus.
            if (TextUtils.equals(processedUrl, url)) {
                // url has not been changed.
                LOG.debug(
                        "Url edited, but no changes in it. Url: [{}]",
                        UriMasker.maskUriString(processedUrl)
                );
            } else {
                this.url = processedUrl;

                LOG.debug(
                        "Url edited. New value: [{}], processed value: [{}]",
                        UriMasker.maskUriString(newUrl),
                        UriMasker.maskUriString(url)
                );

                // The description is updated and redrawn even when the value is rejected below.
                updateAction(action, url, true);

                // Only accepted values are persisted and reported; a rejected value stays in url
                // and only brings up the invalid-url toast.
                if (shouldShowUrl(url)) {
                    persistUrl();
                    nextActionId = GuidedAction.ACTION_ID_NEXT;

                    if (listener != null) {
                        listener.onUrlEdited(url);
                    }
                } else {
                    ToastUtils.showText(
                            context,
                            context.getString(R.string.iptv_ui_resource_selector_toast_invalid_url)
                    );
                }
            }
        }

        return nextActionId;
    }

    /**
     * Stores a picked uri as the url, refreshes the url action and tells the listener; unlike
     * edits, picks are neither validated nor persisted here.
     */
    public void onUriPicked(Uri uri) {
        this.url = uri.toString();

        updateAction(fragment.findActionById(urlActionId), url, true);

        if (listener != null) {
            listener.onUrlPicked(url);
        }
    }

    public void persistUrl() {
        String url = this.url;
        boolean isEmpty = TextUtils.isEmpty(url);

        boolean isContent = false;
        if (!isEmpty) {
            Uri uri = Uri.parse(url);
            isContent |= UriUtils.isContentUri(uri);

            if (isContent) {
                LOG.debug("Url [{}] won't be saved, cause it's content uri", UriMasker.maskUri(uri));
            }
        }

        if (isEmpty || isContent) {
            persistedUrl.delete();
        } else {
            persistedUrl.set(url);
        }
    }

    /**
     * Swaps the launcher for a new mode. Passing the current mode does nothing; otherwise the old
     * launcher is unregistered before a new one is registered against the fragment.
     */
    public void setPickerMode(PickerMode mode) {
        if (mode == pickerMode) {
            return;
        }

        ActivityResultLauncher<?> oldLauncher = launcher;
        if (oldLauncher != null) {
            oldLauncher.unregister();
        }

        LOG.debug("Setting up {} launcher", mode);
        pickerMode = mode;

        TrackedGuidedStepFragment hostFragment = fragment;
        switch (mode) {
            // SAF opens documents with OpenDocumentContract, and its result passes through a
            // DispatchAdapter that holds the content resolver.
            case SAF:
                ContentResolver contentResolver = hostFragment.requireContext().getContentResolver();
                FilePicker.LOG.debug("File picker mode: ACTION_OPEN_DOCUMENT");
                launcher = FilePicker.register(hostFragment,
                        new OpenDocumentContract(),
                        new DispatchAdapter(
                                4,
                                contentResolver,
                                new UriResultCallback(this, 2)
                        ));
                break;

            case GET_CONTENT:
            case GET_CONTENT_WITH_CHOOSER:
                // Both GET_CONTENT modes share one contract titled with labelRes; only the chooser
                // flag differs.
                boolean showChooser = pickerMode == PickerMode.GET_CONTENT_WITH_CHOOSER;
                String title = hostFragment.getString(labelRes);
                FilePicker.LOG.debug("File picker mode: ACTION_GET_CONTENT");
                launcher = FilePicker.register(hostFragment,
                        new GetContentContract(title, showChooser),
                        new UriResultCallback(this, 1));
                break;

            // The embedded picker starts at the current url's path when that url is an accepted
            // file URI; the path is captured now, so later url changes are not seen by this
            // launcher.
            case EMBEDDED:
                Uri embeddedUri;
                String startPath = null;
                if (shouldShowUrl(url) && UriUtils.isFileUri(embeddedUri = Uri.parse(url))) {
                    startPath = embeddedUri.getPath();
                }

                FilePicker.LOG.debug("File picker mode: embedded with pathHint ({})", startPath);
                launcher = FilePicker.register(hostFragment,
                        new StartPathCallable(hostFragment, startPath),
                        new CallbackDispatcher(new UriResultCallback(this, 0), 6));
                break;

            default:
                throw new IllegalArgumentException("Unexpected picker mode: " + mode);
        }
    }

    /**
     * Shows a url on the given action: the description gets the url or the placeholder text, and a
     * display label is then computed asynchronously and handed to a consumer for the action on the
     * main thread.
     */
    public void updateAction(GuidedAction action, String url, boolean forceRedraw) {
        final TrackedGuidedStepFragment hostFragment = fragment;
        final Context context = hostFragment.requireContext();
        action.setDescription(TextUtils.isEmpty(url) ? context.getString(
                R.string.iptv_ui_resource_selector_action_url_edit_desc) : url);

        // The redraw targets the url action's position, whichever action is passed in.
        if (forceRedraw) {
            hostFragment.notifyActionChanged(hostFragment.findActionPositionById(urlActionId));
        }

        final Single provider;

        // Label choice: hint text for a value that shouldShowUrl rejects; for a file URI the url
        // itself, or a copy-of text with the file name when the file sits in the copies directory;
        // for a content URI a lookup on the io scheduler that falls back to the url on error;
        // otherwise the url.
        if (!shouldShowUrl(url)) {
            provider = Single.just(context.getString(
                    hintRes));
        } else {
            Uri uri = Uri.parse(url);
            if (UriUtils.isFileUri(uri)) {
                String uriAsPath = Objects.requireNonNull(uri.getPath());
                if (!ContentResourcesCopier.isInCopiesDirectory(uriAsPath)) {
                    provider = Single.just(url);
                } else {
                    String humanPath = FileNames.fileName(uriAsPath);
                    provider = Single.just(context.getString(
                            R.string.iptv_ui_resource_selector_copy_of, humanPath));
                }
            } else if (UriUtils.isContentUri(uri)) {
                provider = Single.fromCallable(
                                new SwitchCallable(7, context, uri)
                        )
                                .subscribeOn(Schedulers.io())
                                .onErrorReturnItem(url)
                        .map(
                        new SwitchFunction(19, this, context));
            } else {
                provider = Single.just(url);
            }
        }

        // Bound to the fragment lifecycle; errors are only logged.
        provider.observeOn(AndroidSchedulers.mainThread())
                .compose(hostFragment.bindToLifecycle())
                .subscribe(new MultiActionConsumer(13, this, action),
                        LoggingErrorConsumerFactory.create(LOG, "Display name for content resource", null));
    }
}
