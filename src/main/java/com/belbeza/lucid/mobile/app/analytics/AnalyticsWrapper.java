/*
 * Declares the calls for reporting events, exceptions and screen views; the shorter event and
 * exception overloads leave out the value or the fatal flag.
 */
package com.belbeza.lucid.mobile.app.analytics;

public interface AnalyticsWrapper {

    /*
     * Events
     */

    void sendEvent(String category, String action, String label);
    void sendEvent(String category, String action, String label, long value);

    /*
     * Exceptions
     */

    void sendException(String exception);
    void sendException(String exception, boolean fatal);

    /*
     * Screens
     */

    void sendScreenView(String screenName);
}
