/*
 * Turns playback errors, warnings, recovery attempts, memory-trim restarts, info text and volume
 * changes into Android toasts pushed onto one shared ToastQueue. Error, warning, recovery and
 * memory-trim messages pass through an ErrorMessage.Builder and a ToastStyle. They are dropped
 * early when the stored preference level sits past a threshold, compared by ordinal against
 * NotifyLevel. Whether custom-styled or plain toasts are built is read from the latest
 * NotificationsConfig on each call. Only fatal errors clear the queue before adding; every other
 * path appends. The constructor wires seven event-stream subscriptions, observed on the main
 * thread, into one CompositeDisposable.
 */
package app.debugview;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import checks.Assertions;
import com.jakewharton.rxrelay3.BehaviorRelay;
import app.error.ErrorMessage;
import app.errors.PlaybackErrorMapper;
import app.events.Events;
import app.memory.TrimLevel;
import app.playback.RecoverPlan;
import com.f2prateek.rx.preferences2.Preference;
import app.settings.UiPrefs;
import app.toast.ToastQueue;
import app.toast.ToastStyle;
import app.tvinput.DebugMessageConsumer;

import by.rennelor.iptv4atv.tvinput.service.configs.NotificationsConfig;
import by.rennelor.soltedor.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.ArrayDeque;

public final class NotificationsController {

    public static final Logger log = LoggerFactory.getLogger("NotificationsController");

    private static final String TAG_ERROR = "toast.error";
    private static final String TAG_INFO = "toast.info";
    private static final String TAG_RETRY_OR_RECOVER = "toast.retry_or_recover";
    private static final String TAG_VOLUME = "toast.volume";
    private static final String TAG_WARN = "toast.warning";

    /**
     * Holds the tags of two toast kinds, error and retry/recover; the info, volume and warning
     * tags are not included.
     */
    public static final String[] toastTags = { TAG_ERROR, TAG_RETRY_OR_RECOVER };

    public final Context context;
    public final BehaviorRelay<NotificationsConfig> config;
    /**
     * Only the errorNotifications preference is kept from UiPrefs; showError, showRecovery,
     * onMemoryTrim and showWarning read it anew on each call, while showInfo and showVolume never
     * consult it.
     */
    public final Preference<ReportLevel> prefs;

    public final ToastQueue toastQueue = new ToastQueue();
    public final CompositeDisposable subscriptions = new CompositeDisposable();

    public NotificationsController(Context context, BehaviorRelay<NotificationsConfig> config, UiPrefs prefs) {
        log.debug("Starting with {} and {}", config.getValue(), prefs);
        this.context = context;
        this.config = config;
        this.prefs = prefs.errorNotifications;

        // The seven subscriptions differ only in the index passed to DebugMessageConsumer (3 to 7,
        // then 1 and 2). Each observes on the main thread, which is the thread clearToasts
        // asserts, and each disposable is held in subscriptions.
        subscriptions.add(Events.STREAM
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DebugMessageConsumer(this, 3),
                        Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION));

        subscriptions.add(Events.STREAM
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DebugMessageConsumer(this, 4),
                        Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION));

        subscriptions.add(Events.STREAM
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DebugMessageConsumer(this, 5),
                        Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION));

        subscriptions.add(Events.STREAM
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DebugMessageConsumer(this, 6),
                        Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION));

        subscriptions.add(Events.STREAM
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DebugMessageConsumer(this, 7),
                        Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION));

        subscriptions.add(Events.STREAM
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DebugMessageConsumer(this, 1),
                        Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION));

        subscriptions.add(Events.STREAM
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DebugMessageConsumer(this, 2),
                        Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION));
    }

    /**
     * Must run on the main thread. Cancels every queued toast whose reference still yields an
     * object and skips entries whose toast is already gone, then empties the queue so later
     * enqueues start fresh.
     */
    public final void clearToasts() {
        Assertions.assertMainThread();
        ArrayDeque<ToastQueue.ToastEntry> queue = toastQueue.toasts;
        if (!queue.isEmpty()) {
            ToastQueue.log.debug("Clearing toast queue (in queue: {})", queue.size());
        }
        for (ToastQueue.ToastEntry entry : queue) {
            Toast toast = entry.toast.get();
            if (toast != null) {
                toast.cancel();
            }
        }
        queue.clear();
    }

    /**
     * Reads the relay's current value on every call, so a config change applies to the next toast
     * built, not to ones already queued.
     */
    public final boolean customToastsAllowed() {
        return config.getValue().getPresentationMode() == NotificationsConfig.PresentationMode.ALLOW_CUSTOM_TOASTS;
    }

    /**
     * With replaceExisting set, all queued toasts are cancelled and dropped first, so the new
     * toast is the only one left; otherwise it is appended behind them.
     */
    public final void showToast(Toast toast, String tag, boolean replaceExisting) {
        if (replaceExisting) {
            clearToasts();
        }

        toastQueue.enqueue(toast, tag);
    }

    public final void showError(ErrorMessage.Builder messageBuilder, boolean fatal) {
        // A builder with neither description text nor a description resource gets the generic
        // internal-error title resource, replacing any title resource already set.
        if (TextUtils.isEmpty(messageBuilder.description) && messageBuilder.descriptionResId == 0) {
            messageBuilder.titleResId = R.string.err_internal_other_title;
        }

        ErrorMessage message = messageBuilder.build(context);
        // Logged before the preference check, so suppressed errors still reach the log.
        log.warn("Error{} message: {}", fatal ? " (fatal)" : "", message);

        ReportLevel level = prefs.get();
        // NotifyLevel ordinals are HIDE 0, IMPORTANT 1 and ALWAYS 2. Errors are dropped only when
        // the stored level's ordinal is above 2, while recovery, memory-trim and warning messages
        // are already dropped above 1.
        if (level.ordinal() > NotifyLevel.ALWAYS.ordinal()) {
            log.debug("Suppress error message by prefs ({})", level);
            return;
        }

        // Errors always use style 1, whatever customToastsAllowed says; a fatal error passes true,
        // so it replaces everything queued.
        ToastStyle style = ToastStyle.forStyle(1);
        style.message = message;
        showToast(style.show(context), TAG_ERROR, fatal);
    }

    public final void showInfo(String message) {
        log.debug("Info: {}", message);

        Toast toast;
        // Info toasts skip the preference check entirely and go straight onto the queue, behind
        // anything already waiting.
        ToastFactory factory = customToastsAllowed()
                ? new ToastFactory.InfoToast()
                : new ToastFactory.PlainToast();

        toast = factory.makeToast(context, message);
        toastQueue.enqueue(toast, TAG_INFO);
    }

    /** A plain message, shown as an info toast. */
    public final void showToast(String message) {
        showInfo(message);
    }

    public final void showRecovery(RecoverPlan plan) {
        log.debug("Recovering: {}", plan);

        ReportLevel level = prefs.get();
        if (level.ordinal() > NotifyLevel.IMPORTANT.ordinal()) {
            log.debug("Suppress recovering message by prefs ({})", level);
            return;
        }

        // attemptsLeft counts only the remaining tries, so the title counts the current one as
        // well: 2 left formats the title with 3.
        int attemptsTotal = plan.getAttemptsLeft() + 1;
        ErrorMessage.Builder messageBuilder = PlaybackErrorMapper.toErrorInfo(context, plan.getError());
        messageBuilder.title = context.getString(R.string.err_player_recover_title, attemptsTotal);

        ErrorMessage message = messageBuilder.build(context);
        // Style 2 is chosen when custom toasts are allowed, otherwise style 1; recovery toasts
        // never clear the queue.
        ToastStyle style = ToastStyle.forStyle(customToastsAllowed() ? 2 : 1);
        style.message = message;
        showToast(style.show(context), TAG_RETRY_OR_RECOVER, false);
    }

    public final void onMemoryTrim(TrimLevel trimLevel) {
        log.debug("Restarting due memory trim: {}", trimLevel);

        ReportLevel level = prefs.get();
        if (level.ordinal() > NotifyLevel.IMPORTANT.ordinal()) {
            log.debug("Suppress restarting message by prefs ({})", level);
            return;
        }

        ErrorMessage.Builder messageBuilder = new ErrorMessage.Builder();
        messageBuilder.titleResId = R.string.err_player_recover_memory_trim_title;
        // The trim level's toString is placed into the description, so the description is never
        // empty here and the generic-title fallback does not apply.
        messageBuilder.description = context.getString(
                R.string.err_player_recover_memory_trim_desc, trimLevel.toString());

        ErrorMessage message = messageBuilder.build(context);
        ToastStyle style = ToastStyle.forStyle(customToastsAllowed() ? 2 : 1);
        style.message = message;
        showToast(style.show(context), TAG_RETRY_OR_RECOVER, false);
    }

    public final void showVolume(float volume) {
        log.debug("Volume: {}", volume);
        // Volume toasts bypass the preference check; both factories require a volume within 0..1.
        Toast toast = (customToastsAllowed() ? new VolumeToastFactory.CustomVolumeToast() : new VolumeToastFactory.TextVolumeToast())
                .createToast(context, volume);
        toastQueue.enqueue(toast, TAG_VOLUME);
    }

    public final void showWarning(ErrorMessage.Builder messageBuilder) {
        // Same fallback title rule as showError, applied before the message is built and logged.
        if (TextUtils.isEmpty(messageBuilder.description) && messageBuilder.descriptionResId == 0) {
            messageBuilder.titleResId = R.string.err_internal_other_title;
        }

        ErrorMessage message = messageBuilder.build(context);
        log.warn("Warning: {}", message);

        ReportLevel level = prefs.get();
        // Warnings are dropped at an ordinal above 1, like recovery messages, and are otherwise
        // shown in style 2 or 1 under their own tag without clearing the queue.
        if (level.ordinal() > NotifyLevel.IMPORTANT.ordinal()) {
            log.debug("Suppress warning message by prefs ({})", level);
            return;
        }

        ToastStyle style = ToastStyle.forStyle(customToastsAllowed() ? 2 : 1);
        style.message = message;
        showToast(style.show(context), TAG_WARN, false);
    }
}
