// Stand-in for FetchEligibleCampaignsResponse of com.google.firebase:firebase-inappmessaging, which
// the registry does not serve: the campaigns the backend offers and when they expire.
package com.google.internal.firebase.inappmessaging.v1.sdkserving;

import java.util.Collections;
import java.util.List;

public final class FetchEligibleCampaignsResponse {

    private final List<Object> messages;

    private final long expirationEpochTimestampMillis;

    public FetchEligibleCampaignsResponse(List<Object> messages, long expirationEpochTimestampMillis) {
        this.messages = Collections.unmodifiableList(messages);
        this.expirationEpochTimestampMillis = expirationEpochTimestampMillis;
    }

    public List<Object> getMessagesList() {
        return messages;
    }

    public long getExpirationEpochTimestampMillis() {
        return expirationEpochTimestampMillis;
    }
}
