// Stand-in for FirebaseInAppMessagingDisplayCallbacks of com.google.firebase:firebase-inappmessaging,
// which the registry does not serve. The code only passes it along, so it has no members here.
package com.google.firebase.inappmessaging;

public interface FirebaseInAppMessagingDisplayCallbacks {
}
