// Stand-in for com.google.firebase.analytics.connector.AnalyticsConnector (firebase-analytics-interop): presence only.
package com.google.firebase.analytics.connector;

public interface AnalyticsConnector {
}
