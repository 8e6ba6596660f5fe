// Stand-in for com.google.firebase.analytics.connector.AnalyticsConnectorImpl (firebase-analytics): presence only.
package com.google.firebase.analytics.connector;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
}
