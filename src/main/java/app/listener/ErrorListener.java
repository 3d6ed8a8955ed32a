/*
 * Routes shop messages to whatever screen shows them.
 */
package app.listener;

// Shows a message from BillingManager (the shop) to the user.
public interface ErrorListener {
    void showError(String message);
}
