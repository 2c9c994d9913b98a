// Stand-in for MessagingClientEventExtension of com.google.firebase:firebase-messaging, which the
// registry does not serve: the wrapper of one client event sent for logging.
package com.google.firebase.messaging.reporting;

public final class MessagingClientEventExtension {
}
