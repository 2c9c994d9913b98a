/*
 * Builds a bug-report form with three editable entries (email, username, message) and a send
 * action, and prefills them from Instabug's stored email and SettingsManager's usernames. When an
 * entry is edited, d(j_2) replaces its shown summary with the typed text or a resource default. On
 * send, b(j_2) checks the three values in order, identifies the user to Instabug and posts an
 * analytics event to lifecycleSubject. It then starts attachment preparation behind a progress
 * dialog that the user cannot cancel. When that completes, completeSubjectOnDetach shows a toast.
 */
package by.rennelor.iptv4atv.tvinput.ui.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;

import c.n.d.i_2;
import c.n.d.j_2;
import c.z.q4;

import com.instabug.library.Instabug;
import com.instabug.library.settings.SettingsManager;

import common.core.analytics.events.AnalyticsEvent;
import common.core.text.StringUtils;
import common.core.ui.toast.Toasts;

import e.f.b.a.l_2;
import e.f.b.c.d0;

import i.d.k0.a_2;
import i.d.l0.e.a.g_2;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendBugReportFragment extends BaseFragment {

    public static final Logger logger = LoggerFactory.getLogger(SendBugReportFragment.class.getSimpleName());

    /**
     * Used with matches() in b(j_2), so the whole normalized email must fit Android's address
     * pattern, not just contain an address.
     */
    public static final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

    static {
        // attachment extensions
        d0.a("zip", "gz");
    }

    @Override
    public i_2.a_2 a(Bundle savedInstanceState) {
        // The header passes null as its second argument; the landing title and the menu icon come
        // from resources.
        return new i_2.a_2(
                getString(R.string.iptv_send_bug_report_title),
                null,
                getString(R.string.iptv_main_landing_title),
                requireContext().getDrawable(R.drawable.ic_main_menu_send_bug_report));
    }

    @Override
    public void a(List<j_2> actions, Bundle savedInstanceState) {
        Context ctx = requireContext();

        // For each entry, e holds the displayed summary, with default text when the value is
        // absent, while f keeps the raw value, which may be null.
        String instabugUserEmail = Instabug.getUserEmail();
        j_2.a_2 emailBuilder = new j_2.a_2(ctx);
        emailBuilder.b = 1000L;
        emailBuilder.d(R.string.iptv_send_bug_report_email_title);
        emailBuilder.b(true);
        emailBuilder.m = InputType.TYPE_CLASS_TEXT;
        emailBuilder.e = emailOrDefault(instabugUserEmail);
        emailBuilder.f = instabugUserEmail;
        actions.add(emailBuilder.b());

        // The entered username is read only when l_2.b is true for the identified username.
        String username = SettingsManager.getInstance().getIdentifiedUsername();
        if (l_2.b(username)) {
            username = SettingsManager.getInstance().getEnteredUsername();
        }

        j_2.a_2 usernameBuilder = new j_2.a_2(ctx);
        // The ids 1000, 1001 and 1002 are the ones d(j_2) dispatches on and b(j_2) looks up
        // through a(long), so they must stay in step.
        usernameBuilder.b = 1001L;
        usernameBuilder.d(R.string.iptv_send_bug_report_username_title);
        usernameBuilder.b(true);
        usernameBuilder.m = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
        usernameBuilder.e = usernameOrDefault(username);
        usernameBuilder.f = username;
        actions.add(usernameBuilder.b());

        j_2.a_2 messageBuilder = new j_2.a_2(ctx);
        messageBuilder.b = 1002L;
        messageBuilder.d(R.string.iptv_send_bug_report_message_title);
        messageBuilder.b(true);
        messageBuilder.m = InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT |
                InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
        // The message is never prefilled: it starts with the default summary and an empty value.
        messageBuilder.e = messageOrDefault(null);
        messageBuilder.f = "";
        actions.add(messageBuilder.b());
    }

    @Override
    public void b(List<j_2> actions, Bundle savedInstanceState) {
        j_2.b_2<j_2.a_2> sendBuilder = new j_2.a_2(requireContext());
        // The send action's id is -4, the only id b(j_2) acts on.
        sendBuilder.a(-4L);
        actions.add(((j_2.a_2) sendBuilder).b());
    }

    @Override
    public long d(j_2 action) {
        CharSequence editedValue = action.g;

        long actionId = action.a;
        String summary;
        if (actionId == 1000L) {
            // email
            summary = emailOrDefault(editedValue != null ? editedValue.toString() : null);
        } else if (actionId == 1001L) {
            // username
            summary = usernameOrDefault(editedValue != null ? editedValue.toString() : null);
        } else if (actionId == 1002L) {
            // message
            summary = messageOrDefault(editedValue != null ? editedValue.toString() : null);
        } else {
            logger.warn("Unknown action: {}", actionId);
            return -2L;
        }

        action.d = summary;
        // Runs after the summary is written, so the call works on the updated action.
        d(b(action.a));
        return -2L;
    }

    @Override
    public void b(j_2 action) {
        // Clicks on any other action are ignored.
        if (action.a == -4L) {
            CharSequence email = a(1000L).g;
            CharSequence username = a(1001L).g;
            CharSequence message = a(1002L).g;

            // Validate the email
            if (email == null) {
                logger.debug("Invalid email: null");
            } else {
                // The email is sanitized and then normalized. A null, empty or non-matching result
                // all end as null and lead to the same invalid-email toast.
                email = StringUtils.normalize(StringUtils.sanitize(email.toString()));
                if (TextUtils.isEmpty(email)) {
                    logger.debug("Invalid email: empty");
                    email = null;
                } else if (SendBugReportFragment.emailPattern.matcher(email).matches()) {
                    logger.debug("Email is valid: {}", email);
                } else {
                    logger.debug("Invalid email: {}", email);
                    email = null;
                }
            }

            // The checks run in order (email, username, message). The first failure shows its
            // toast and returns, so nothing is identified, logged or prepared.
            if (TextUtils.isEmpty(email)) {
                Toasts.show(requireContext(), R.string.iptv_send_bug_report_toast_invalid_email);
                return;
            }

            if (username == null) {
                logger.debug("Invalid username: null");
            } else {
                // The username is trimmed before it is sanitized, so a value made only of spaces
                // becomes empty and fails.
                username = StringUtils.sanitize(username.toString().trim());
                if (TextUtils.isEmpty(username)) {
                    logger.debug("Invalid username: empty");
                    username = null;
                }
            }

            if (TextUtils.isEmpty(username)) {
                Toasts.show(requireContext(), R.string.iptv_send_bug_report_toast_invalid_username);
                return;
            }

            // The message is not trimmed, so a message made only of whitespace passes this check.
            if (TextUtils.isEmpty(message)) {
                Toasts.show(requireContext(), R.string.iptv_send_bug_report_toast_invalid_message);
                return;
            }

            Instabug.identifyUser(
                    username != null ? username.toString() : "",
                    email.toString()
            );

            // The event carries the username as typed and the message after q4.b, keyed by
            // resource strings.
            final Bundle sendEventBundle = new Bundle(4);

            sendEventBundle.putString(
                    getString(R.string.fb_bug_report_username),
                    username != null ? username.toString() : null);

            sendEventBundle.putString(
                    getString(R.string.fb_bug_report_message),
                    q4.b(message != null ? message.toString() : null));

            AnalyticsEvent latestEvent = new AnalyticsEvent(
                    getString(R.string.fb_bug_report_sent),
                    sendEventBundle);

            // post the event before the attachments are prepared
            if (lifecycleSubject != null) {
                lifecycleSubject.a(latestEvent);
            }

            // The raw message text is the first argument to attachment preparation.
            final String errorMessageStub = message != null ? message.toString() : null;

            Context ctx = requireContext();
            // The dialog is indeterminate and cannot be cancelled, so the user waits until
            // dismissProgress closes it.
            final ProgressDialog progressDialog =
                    ProgressDialog.show(ctx, null,
                            ctx.getString(R.string.iptv_send_bug_report_waiting_attachments),
                            true,
                            false);

            // The isShowing guard makes the action do nothing if the dialog is already gone.
            a_2 dismissProgress = () -> {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            };

            // attachments are limited to 5 MiB
            i.d.b_2 prepareAttachments = q4.a(ctx, errorMessageStub, q4.a(ctx, 5242880L).f())
                    .a(bindToLifecycle())
                    .b(i.d.p0.a_2.c)
                    .a(i.d.h0.a.a_2.a());
            i.d.l0.b.b_2.a(dismissProgress, "onFinally is null");
            // The first callback runs completeSubjectOnDetach. The error callback only logs.
            new g_2(prepareAttachments, dismissProgress)
                    .a(this::completeSubjectOnDetach, err -> {
                        // Cancellations are expected when the fragment's lifecycle ends and are
                        // logged at debug level. Other errors are logged at warn level, and no
                        // toast is shown.
                        if (err instanceof CancellationException) {
                            logger.debug("Attachments preparation has been cancelled due lifecycle");
                        } else {
                            logger.warn("Failed to prepare attachments\n", err);
                        }
                    });
        }
    }

    /**
     * Uses requireContext, so it must run while the fragment is still attached. It shows the done
     * toast and then calls e() on the fragment manager.
     */
    public final void completeSubjectOnDetach() {
        Toasts.show(
                requireContext(),
                R.string.iptv_send_bug_report_done);

        requireFragmentManager().e();
    }

    /**
     * Returns the default text when h_2.b(email) is true or the input already equals that text, so
     * feeding a summary back in gives the same summary.
     */
    public final String emailOrDefault(String email) {
        final String defaultEmailSummary =
                getString(R.string.iptv_send_bug_report_email_default_desc);

        if (e.f.a.c.d.p.h_2.b(email) || defaultEmailSummary.equals(email)) {
            return defaultEmailSummary;
        } else {
            return email;
        }
    }

    /**
     * Works the same way as emailOrDefault. d(j_2) passes the edited text, and the initial build
     * passes null, which yields the default.
     */
    public final String messageOrDefault(String message) {
        final String defaultMessageSummary =
                getString(R.string.iptv_send_bug_report_message_default_desc);

        if (e.f.a.c.d.p.h_2.b(message) || defaultMessageSummary.equals(message)) {
            return defaultMessageSummary;
        } else {
            return message;
        }
    }

    /**
     * Works the same way for the username: the default text comes back unchanged, and other values
     * pass through as given.
     */
    public final String usernameOrDefault(String username) {
        final String defaultUsernameSummary =
                getString(R.string.iptv_send_bug_report_username_default_desc);

        if (e.f.a.c.d.p.h_2.b(username) || defaultUsernameSummary.equals(username)) {
            return defaultUsernameSummary;
        } else {
            return username;
        }
    }
}
