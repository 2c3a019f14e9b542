package io.appstat.sdk.vast.model;

/**
 * The Linear Tracking events the player reports; names as in the VAST event attribute.
 */
public enum TrackingEventsType {
    start, firstQuartile, midpoint, thirdQuartile, complete, progress
}
