package by.rennelor.iptv4atv.ui.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.analytics.Analytics;

import app.auth.ActionRunnable;

import app.bugreport.FormDefaultsLoader;

import app.collections.ArrayUtils;

import app.dispatch2.CallbackDispatcher;

import app.events.CustomEvent;

import app.functions2.BugReport;

import app.install.DialogDismisser;

import app.logging2.LogTasks;

import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;

import app.toast.ToastUtils;

import app.tvinput.SwitchingCallback;

import app.util.StringUtils;

import bi.c_2;
import bi.t_2;
import bi.w_2;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import mh.b0_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vh.g_2;
import vh.n_2;
import vh.r_2;

/**
 * Guided-step form for a bug report. OK validates email, then username, then message; only when
 * all pass are the report and the collected logs sent.
 */
public class SendBugReportFragment extends BaseFragment {

  public static final Logger log = LoggerFactory.getLogger("SendBugReportFragment");

  /**
   * The three editable rows are told apart by these ids when edits are committed and when OK is
   * read back.
   */
  public static final long emailActionId = 101;
  public static final long usernameActionId = 102;
  public static final long messageActionId = 103;

  public static final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

  static {
    ImmutableList.Z("zip", "gz");
  }

  @Override
  public final void onCreateActions(ArrayList actions, Bundle savedInstanceState) {
    Context context = j0();

    GuidedAction.Builder emailBuilder = new GuidedAction.Builder(context);
    emailBuilder.b = emailActionId;
    emailBuilder.n(R.string.iptv_send_bug_report_email_title);
    emailBuilder.f();
    emailBuilder.k = InputType.TYPE_CLASS_TEXT;
    emailBuilder.e = emailOrDefault(null);
    emailBuilder.f = "";
    GuidedAction emailAction = emailBuilder.o();

    GuidedAction.Builder usernameBuilder = new GuidedAction.Builder(context);
    usernameBuilder.b = usernameActionId;
    usernameBuilder.n(R.string.iptv_send_bug_report_username_title);
    usernameBuilder.f();
    usernameBuilder.k = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
    usernameBuilder.e = usernameOrDefault(null);
    usernameBuilder.f = "";
    GuidedAction usernameAction = usernameBuilder.o();

    // Rows appear in the order added: email, username, message.
    actions.add(emailAction);
    actions.add(usernameAction);

    GuidedAction.Builder messageBuilder = new GuidedAction.Builder(context);
    messageBuilder.b = messageActionId;
    messageBuilder.n(R.string.iptv_send_bug_report_message_title);
    messageBuilder.f();
    messageBuilder.k = InputType.TYPE_CLASS_TEXT
        | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
        | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
    String messageDefault = C(R.string.iptv_send_bug_report_message_default_desc);
    messageBuilder.e = eb.h_2.b(null) || messageDefault.equals(null) ? messageDefault : null;
    messageBuilder.f = "";
    actions.add(messageBuilder.o());

    // Stored defaults are loaded asynchronously and handed to the email and username actions
    // through SwitchingCallback. A failure is only logged under "Form fields", so the rows keep
    // their prompts.
    FormDefaultsLoader loader = new FormDefaultsLoader(8);
    w_2 formDefaults = new c_2(loader, 0).n(mi.a_2.c);
    b0_2 mainThread = nh.b_2.a();
    new t_2<>(formDefaults, mainThread)
        .g(o())
        .l(new SwitchingCallback(1, this, emailAction, usernameAction),
            LoggingErrorConsumerFactory.create(log, "Form fields", null));
  }

  @Override
  public final void onCreateButtonActions(ArrayList actions) {
    GuidedAction.Builder builder = new GuidedAction.Builder(j0());
    builder.d(GuidedAction.ACTION_ID_OK);
    actions.add(builder.o());
  }

  @Override
  public final GuidanceStylist.Guidance onCreateGuidance() {
    return new GuidanceStylist.Guidance(
        C(R.string.iptv_send_bug_report_title),
        null,
        C(R.string.iptv_main_landing_title),
        a0.a_2.getDrawable(j0(), R.drawable.ic_main_send_bug_report));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final long getEditedActionResult(GuidedAction action) {
    CharSequence input = action.i;

    final String newDescription;
    // Each field's description becomes the entered text. It falls back to the field's default
    // prompt, so the prompt is never shown as if it were user input.
    if (action.getId() == emailActionId) {
      newDescription = emailOrDefault(input != null ? input.toString() : null);
    } else if (action.getId() == usernameActionId) {
      newDescription = usernameOrDefault(input != null ? input.toString() : null);
    } else if (action.getId() == messageActionId) {
      String inputStr = input != null ? input.toString() : null;
      String defaultStr = C(R.string.iptv_send_bug_report_message_default_desc);
      newDescription = eb.h_2.b(inputStr) || defaultStr.equals(inputStr) ? defaultStr : inputStr;
    } else {
      log.warn("Unknown action: {}", action.getId());
      // Unknown ids are only logged, and the step still advances.
      return GuidedAction.ACTION_ID_NEXT;
    }

    action.setDescription(newDescription);
    z0(v0(action.getId()));

    return GuidedAction.ACTION_ID_NEXT;
  }

  @Override
  public final void onGuidedActionClicked(GuidedAction action) {
    if (action.getId() == GuidedAction.ACTION_ID_OK) {
      finishEditing();
      CharSequence emailText = u0(emailActionId).i;
      CharSequence usernameText = u0(usernameActionId).i;
      CharSequence messageText = u0(messageActionId).i;

      String email;
      if (emailText == null) {
        log.debug("Invalid email: null");
        email = null;
      } else {
        // The email is normalized and canonicalized before matching. Anything
        // Patterns.EMAIL_ADDRESS rejects becomes null.
        email = StringUtils.canonicalize(StringUtils.normalize(emailText.toString()));
        if (cl.c_2.e(email)) {
          log.debug("Invalid email: empty");
          email = null;
        } else if (emailPattern.matcher(email).matches()) {
          log.debug("Email is valid: {}", email);
        } else {
          log.debug("Invalid email: {}", email);
          email = null;
        }
      }

      // Without a valid email the user gets a toast and nothing is sent.
      if (cl.c_2.e(email)) {
        Context ctx = j0();
        ToastUtils.showText(ctx, ctx.getString(R.string.iptv_send_bug_report_toast_invalid_email));
        return;
      }

      String username;
      if (usernameText == null) {
        log.debug("Invalid username: null");
        username = null;
      } else {
        // The username is trimmed and normalized but has no format check, unlike the email.
        username = StringUtils.normalize(usernameText.toString().trim());
        if (cl.c_2.e(username)) {
          log.debug("Invalid username: empty");
          username = null;
        }
      }

      // Only the first failing field gets a toast.
      if (cl.c_2.e(username)) {
        Context ctx = j0();
        ToastUtils.showText(ctx, ctx.getString(R.string.iptv_send_bug_report_toast_invalid_username));
      } else if (cl.c_2.e(messageText)) {
        Context ctx = j0();
        ToastUtils.showText(ctx, ctx.getString(R.string.iptv_send_bug_report_toast_invalid_message));
      } else {
        // The analytics event carries the username and the sanitized message, but not the email.
        Bundle eventData = new Bundle(4);
        eventData.putString(C(R.string.fb_bug_report_username), username);
        eventData.putString(
            C(R.string.fb_bug_report_message),
            ArrayUtils.sanitize(messageText != null ? messageText.toString() : null));
        fbLog(new CustomEvent(eventData, C(R.string.fb_bug_report_sent)));

        if (username == null) {
          username = "";
        }
        String message = messageText != null ? messageText.toString() : "";

        Context context = j0();
        // The dialog is indeterminate and not cancelable, so it stays up until sending ends.
        ProgressDialog progressDialog = ProgressDialog.show(
            context,
            null,
            context.getString(R.string.iptv_send_bug_report_waiting_attachments),
            true,
            false);

        DialogDismisser dismissDialog = new DialogDismisser(progressDialog, 1);

        bi.d attachments = LogTasks.collect();
        mh.e_2[] tasks = new mh.e_2[2];
        // Two tasks run under one combined result: an action built from the username and email,
        // and the report upload with the collected log attachments.
        tasks[0] = new vh.j_2(new ActionRunnable(9, username, email), 1);
        tasks[1] = Analytics.instance.component.bugReports()
            .send(new BugReport(username, email, message), attachments);

        r_2 merged = mh.a_2.f(tasks).o(mi.a_2.c);
        b0_2 mainThread = nh.b_2.a();
        mh.a_2 observed = new n_2(merged, mainThread).b(o());
        // progress dialog is dismissed once sending is over
        mh.a_2 withDismiss = new g_2(observed, dismissDialog);
        ActionRunnable onSent = new ActionRunnable(10, this, email);
        LoggingErrorConsumer onError =
            LoggingErrorConsumerFactory.create(log, "Bug report", new CallbackDispatcher(this, 29));
        // On success onSent runs with the email. Errors are logged under "Bug report" and
        // forwarded to CallbackDispatcher.
        withDismiss.a(new uh.e_2(onSent, onError));
      }
    }
  }

  /**
   * The prompt itself counts as no input. If the prompt text comes back as the value, the prompt
   * is returned again.
   */
  public final String emailOrDefault(String bareEmail) {
    String defaultEmailPrompt = C(R.string.iptv_send_bug_report_email_default_desc);
    if (eb.h_2.b(bareEmail) || defaultEmailPrompt.equals(bareEmail)) {
      return defaultEmailPrompt;
    }

    return bareEmail;
  }

  public final String usernameOrDefault(String bareUsername) {
    String defaultUsernamePrompt = C(R.string.iptv_send_bug_report_username_default_desc);
    if (eb.h_2.b(bareUsername) || defaultUsernamePrompt.equals(bareUsername)) {
      return defaultUsernamePrompt;
    }

    return bareUsername;
  }
}
