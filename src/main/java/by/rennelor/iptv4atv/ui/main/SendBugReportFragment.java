/*
 * Builds a leanback guided form for sending a bug report with three editable rows for email,
 * username and message, plus an OK button. onCreateActions fills email and username with prompts,
 * then loads stored form defaults on an I/O thread and passes the result on the main thread to a
 * callback holding those two rows. getEditedActionResult turns each finished edit into the row's
 * shown description, putting the prompt back when the input is empty or equals it. On OK,
 * onGuidedActionClicked checks email, then username, then message, logs an analytics event, and
 * runs the send work behind a progress dialog that closes when the work ends.
 */
package by.rennelor.iptv4atv.ui.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import analytics.Analytics;

import app.auth.ActionRunnable;

import app.bugreport.FormDefaultsLoader;

import app.collections.ArrayUtils;

import app.dispatch2.CallbackDispatcher;

import app.events.CustomEvent;

import app.functions2.BugReport;

import app.install.DialogDismisser;

import app.logging2.LogCollectorFactory;

import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;

import app.toast.ToastUtils;

import app.tvinput.SwitchingCallback;

import app.util.StringUtils;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.regex.Pattern;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class SendBugReportFragment extends BaseFragment {

  public static final Logger log = LoggerFactory.getLogger("SendBugReportFragment");

  /**
   * Row ids shared by onCreateActions, getEditedActionResult and onGuidedActionClicked; each must
   * stay distinct from the others and from GuidedAction.ACTION_ID_OK.
   */
  public static final long emailActionId = 101;
  public static final long usernameActionId = 102;
  public static final long messageActionId = 103;

  /**
   * Android's built-in email address regex, matched against the whole cleaned email on OK.
   */
  public static final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

  static {
    ImmutableList.of("zip", "gz");
  }

  @Override
  public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    Context context = requireContext();

    GuidedAction.Builder emailBuilder = new GuidedAction.Builder(context);
    emailBuilder.id(emailActionId);
    emailBuilder.title(R.string.iptv_send_bug_report_email_title);
    emailBuilder.descriptionEditable(true);
    emailBuilder.descriptionInputType(InputType.TYPE_CLASS_TEXT);
    // Passing null makes emailOrDefault return the prompt, so the row starts with the prompt and
    // an empty edit field.
    emailBuilder.description(emailOrDefault(null));
    emailBuilder.editDescription("");
    GuidedAction emailAction = emailBuilder.build();

    GuidedAction.Builder usernameBuilder = new GuidedAction.Builder(context);
    usernameBuilder.id(usernameActionId);
    usernameBuilder.title(R.string.iptv_send_bug_report_username_title);
    usernameBuilder.descriptionEditable(true);
    usernameBuilder.descriptionInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
    usernameBuilder.description(usernameOrDefault(null));
    usernameBuilder.editDescription("");
    GuidedAction usernameAction = usernameBuilder.build();

    actions.add(emailAction);
    actions.add(usernameAction);

    GuidedAction.Builder messageBuilder = new GuidedAction.Builder(context);
    messageBuilder.id(messageActionId);
    messageBuilder.title(R.string.iptv_send_bug_report_message_title);
    messageBuilder.descriptionEditable(true);
    messageBuilder.descriptionInputType(InputType.TYPE_CLASS_TEXT
        | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
        | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
    String messageDefault = getString(R.string.iptv_send_bug_report_message_default_desc);
    // The message row starts with its default prompt, which is what the rule in
    // getEditedActionResult also gives for null input.
    messageBuilder.description(Strings.isNullOrEmpty(null) || messageDefault.equals(null) ? messageDefault : null);
    messageBuilder.editDescription("");
    actions.add(messageBuilder.build());

    FormDefaultsLoader loader = new FormDefaultsLoader(8);
    // The defaults load is deferred until subscription and runs on the I/O scheduler, so it never
    // blocks onCreateActions.
    Single formDefaults = Single.defer(loader).subscribeOn(Schedulers.io());
    Scheduler mainThread = AndroidSchedulers.mainThread();
    // bindToLifecycle stops delivery once the fragment is gone, so the callback never touches rows
    // of a destroyed screen; load errors are only logged under "Form fields".
    formDefaults.observeOn(mainThread)
        .compose(bindToLifecycle())
        .subscribe(new SwitchingCallback(1, this, emailAction, usernameAction),
            LoggingErrorConsumerFactory.create(log, "Form fields", null));
  }

  @Override
  public final void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    GuidedAction.Builder builder = new GuidedAction.Builder(requireContext());
    builder.clickAction(GuidedAction.ACTION_ID_OK);
    actions.add(builder.build());
  }

  @Override
  public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    return new GuidanceStylist.Guidance(
        getString(R.string.iptv_send_bug_report_title),
        null,
        getString(R.string.iptv_main_landing_title),
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_main_send_bug_report));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Called when the user leaves an edit field. The raw text stays in the edit description, which
   * is what OK later reads, while the description shown on the row is normalised.
   */
  @Override
  public final long getEditedActionResult(GuidedAction action) {
    CharSequence input = action.getEditDescription();

    final String newDescription;
    if (action.getId() == emailActionId) {
      newDescription = emailOrDefault(input != null ? input.toString() : null);
    } else if (action.getId() == usernameActionId) {
      newDescription = usernameOrDefault(input != null ? input.toString() : null);
    } else if (action.getId() == messageActionId) {
      String inputStr = input != null ? input.toString() : null;
      String defaultStr = getString(R.string.iptv_send_bug_report_message_default_desc);
      // Same rule as emailOrDefault but with the message prompt: null, "" or the prompt itself
      // show the prompt, and any other text is shown as typed.
      newDescription = Strings.isNullOrEmpty(inputStr) || defaultStr.equals(inputStr) ? defaultStr : inputStr;
    } else {
      log.warn("Unknown action: {}", action.getId());
      return GuidedAction.ACTION_ID_NEXT;
    }

    action.setDescription(newDescription);
    // The row is redrawn only after its description has changed; without this the list keeps
    // showing the old text.
    notifyActionChanged(findActionPositionById(action.getId()));

    // ACTION_ID_NEXT moves focus to the next row after any edit, including one from an unknown
    // row.
    return GuidedAction.ACTION_ID_NEXT;
  }

  @Override
  public final void onGuidedActionClicked(GuidedAction action) {
    if (action.getId() == GuidedAction.ACTION_ID_OK) {
      // Ends any edit still open before the edit descriptions are read, so text typed into the
      // focused field is counted.
      finishEditing();
      CharSequence emailText = findActionById(emailActionId).getEditDescription();
      CharSequence usernameText = findActionById(usernameActionId).getEditDescription();
      CharSequence messageText = findActionById(messageActionId).getEditDescription();

      String email;
      // The email becomes null when missing, blank after cleaning, or not a full match of
      // emailPattern. Any of these shows the invalid-email toast and stops before the username is
      // checked.
      if (emailText == null) {
        log.debug("Invalid email: null");
        email = null;
      } else {
        email = StringUtils.removeWhitespace(StringUtils.removeReplacementChars(emailText.toString()));
        if (org.apache.commons.lang3.StringUtils.isBlank(email)) {
          log.debug("Invalid email: empty");
          email = null;
        } else if (emailPattern.matcher(email).matches()) {
          log.debug("Email is valid: {}", email);
        } else {
          log.debug("Invalid email: {}", email);
          email = null;
        }
      }

      if (org.apache.commons.lang3.StringUtils.isBlank(email)) {
        Context ctx = requireContext();
        ToastUtils.showText(ctx, ctx.getString(R.string.iptv_send_bug_report_toast_invalid_email));
        return;
      }

      String username;
      if (usernameText == null) {
        log.debug("Invalid username: null");
        username = null;
      } else {
        // The username is only trimmed and stripped of replacement characters. Unlike the email it
        // needs no pattern, only some non-blank text.
        username = StringUtils.removeReplacementChars(usernameText.toString().trim());
        if (org.apache.commons.lang3.StringUtils.isBlank(username)) {
          log.debug("Invalid username: empty");
          username = null;
        }
      }

      // The checks run in a fixed order, username then message, and only the first failure is
      // shown as a toast. Nothing is sent unless all three fields pass.
      if (org.apache.commons.lang3.StringUtils.isBlank(username)) {
        Context ctx = requireContext();
        ToastUtils.showText(ctx, ctx.getString(R.string.iptv_send_bug_report_toast_invalid_username));
      } else if (org.apache.commons.lang3.StringUtils.isBlank(messageText)) {
        Context ctx = requireContext();
        ToastUtils.showText(ctx, ctx.getString(R.string.iptv_send_bug_report_toast_invalid_message));
      } else {
        Bundle eventData = new Bundle(4);
        eventData.putString(getString(R.string.fb_bug_report_username), username);
        eventData.putString(
            getString(R.string.fb_bug_report_message),
            ArrayUtils.sanitize(messageText != null ? messageText.toString() : null));
        // The analytics event is logged before sending starts, so it is recorded even if the send
        // later fails.
        fbLog(new CustomEvent(eventData, getString(R.string.fb_bug_report_sent)));

        if (username == null) {
          username = "";
        }
        String message = messageText != null ? messageText.toString() : "";

        Context context = requireContext();
        // Indeterminate and not cancelable, so the user can't leave the wait while attachments are
        // gathered and sent.
        ProgressDialog progressDialog = ProgressDialog.show(
            context,
            null,
            context.getString(R.string.iptv_send_bug_report_waiting_attachments),
            true,
            false);

        DialogDismisser dismissDialog = new DialogDismisser(progressDialog, 1);

        Single attachments = LogCollectorFactory.create();
        // concatArray runs the two tasks one after the other. The report is registered only after
        // the first task completes, and an error in the first one skips the second.
        CompletableSource[] tasks = new CompletableSource[2];
        tasks[0] = Completable.fromAction(new ActionRunnable(9, username, email));
        tasks[1] = Analytics.instance.component.getBugReports()
            .registerBugReport(new BugReport(username, email, message), attachments);

        Completable merged = Completable.concatArray(tasks).subscribeOn(Schedulers.io());
        Scheduler mainThread = AndroidSchedulers.mainThread();
        Completable observed = merged.observeOn(mainThread).compose(bindToLifecycle());
        // progress dialog is dismissed once sending is over
        Completable withDismiss = observed.doFinally(dismissDialog);
        ActionRunnable onSent = new ActionRunnable(10, this, email);
        LoggingErrorConsumer onError =
            LoggingErrorConsumerFactory.create(log, "Bug report", new CallbackDispatcher(this, 29));
        // On success the callback gets the validated email; errors are logged under "Bug report"
        // and passed to a dispatcher holding this fragment.
        withDismiss.subscribe(onSent, onError);
      }
    }
  }

  public final String emailOrDefault(String bareEmail) {
    String defaultEmailPrompt = getString(R.string.iptv_send_bug_report_email_default_desc);
    if (Strings.isNullOrEmpty(bareEmail) || defaultEmailPrompt.equals(bareEmail)) {
      return defaultEmailPrompt;
    }

    return bareEmail;
  }

  /**
   * Same rule as emailOrDefault, using the username prompt.
   */
  public final String usernameOrDefault(String bareUsername) {
    String defaultUsernamePrompt = getString(R.string.iptv_send_bug_report_username_default_desc);
    if (Strings.isNullOrEmpty(bareUsername) || defaultUsernamePrompt.equals(bareUsername)) {
      return defaultUsernamePrompt;
    }

    return bareUsername;
  }
}
