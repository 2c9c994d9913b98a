/*
 * Extends the feedback screen so that heap dumps are dropped once feedback has been sent. Clicking
 * the send button raises a flag. Re-enabling the button with text present clears the flag as a
 * cancelled send. The completion callback consumes the flag and drops all dumps only when sending
 * succeeded.
 */
package by.rennelor.iptv4atv.tvinput.ui.menu;

import android.view.View;

import by.rennelor.iptv4atv.app.SolteDorApp;
import by.rennelor.soltedor.R;

import net.hockeyapp.android.FeedbackActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FeedbackActivityEx extends FeedbackActivity {

    private static final Logger logger = LoggerFactory.getLogger("FeedbackActivityEx");

    /**
     * Set only by a send-button click; b and c clear it.
     */
    boolean feedbackSending = false;

    @Override
    public void b(boolean hasText) {
        super.b(hasText);

        // Text present while a send is flagged is taken as a cancelled send, so a later completion
        // drops nothing.
        if (hasText && feedbackSending) {
            logger.debug("enableDisableSendFeedbackButton: sending cancelled");
            feedbackSending = false;
        }
    }

    @Override
    protected void c(boolean wasSuccess) {
        // Completions without a preceding send click are ignored.
        if (feedbackSending) {
            feedbackSending = false;
            if (wasSuccess) {
                logger.debug("Feedback was sent. Drop hprofs.");
                SolteDorApp.heapDumps(this).dropAll();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_send) {
            logger.debug("FeedbackActivityEx.onClick: going to send feedback");
            feedbackSending = true;
        }
        super.onClick(v);
    }
}
