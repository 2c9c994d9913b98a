/*
 * Checked exception that wraps its cause under a fixed "Failed to register Instance ID" message.
 */
package by.rennelor.fcm;

public class InstanceIdRegistrationException extends Exception {
    public InstanceIdRegistrationException(Exception e) {
        super("Failed to register Instance ID", e);
    }
}
