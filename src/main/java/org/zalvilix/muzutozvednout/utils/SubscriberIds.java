package org.zalvilix.muzutozvednout.utils;

public class SubscriberIds {
    /** Throws NumberFormatException when the id is null or not a number. */
    public static long parse(String subscriberId) {
        return Long.parseLong(subscriberId);
    }
}
