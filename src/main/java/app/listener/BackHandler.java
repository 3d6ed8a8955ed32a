/*
 * Lets a tab fragment take the back key first.
 */
package app.listener;

// A tab fragment that consumes the back key; returns true when it did.
public interface BackHandler {
    boolean handleBackPress();
}
