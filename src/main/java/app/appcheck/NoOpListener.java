/*
 * Adds no members to ApiClient.Listener, so an instance keeps only what that interface itself
 * declares.
 */
package app.appcheck;

import apis.ApiClient;

public final class NoOpListener implements ApiClient.Listener {
}
