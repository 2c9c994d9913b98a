// Stand-in for FirebaseInAppMessagingDisplay of com.google.firebase:firebase-inappmessaging, which
// the registry does not serve: the interface of a component that shows in-app messages.
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.InAppMessage;

public interface FirebaseInAppMessagingDisplay {

    void displayMessage(InAppMessage inAppMessage, FirebaseInAppMessagingDisplayCallbacks callbacks);
}
