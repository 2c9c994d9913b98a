// Stand-in for DeepLinkMethodResult of com.airbnb:deeplinkdispatch (5.x/6.x line), which the
// registry does not serve: what a dispatch would start, an Intent or a TaskStackBuilder (whose last
// intent is the Intent).
package com.airbnb.deeplinkdispatch;

import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

public final class DeepLinkMethodResult {

    private final Intent intent;
    private final TaskStackBuilder taskStackBuilder;

    public DeepLinkMethodResult(Intent intent, TaskStackBuilder taskStackBuilder) {
        this.intent = intent;
        this.taskStackBuilder = taskStackBuilder;
    }

    public Intent getIntent() {
        return intent;
    }

    public TaskStackBuilder getTaskStackBuilder() {
        return taskStackBuilder;
    }

    @Override
    public String toString() {
        return "DeepLinkMethodResult(intent=" + intent + ", taskStackBuilder=" + taskStackBuilder + ")";
    }
}
