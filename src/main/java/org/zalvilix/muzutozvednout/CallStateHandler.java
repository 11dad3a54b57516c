/*
 * Turns ringing, off-hook and idle callbacks into log lines for incoming, answered, outgoing and
 * missed calls; the flags persist between callbacks and only idle clears them.
 */
package org.zalvilix.muzutozvednout;

import org.zalvilix.muzutozvednout.utils.logging.Log;

/** Follows one call through its states; idle ends it. */
public class CallStateHandler {
    private boolean ringing = false;
    private boolean offhook = false;
    private String number;

    public void onRinging(String source, long subscriberId, String phoneNumber) {
        ringing = true;
        number = phoneNumber;
        log("Incoming call from " + number, source, subscriberId);
    }
    public void onOffhook(String source, long subscriberId, String phoneNumber) {
        offhook = true;
        // Off-hook after ringing counts as answered, otherwise as outgoing; the number comes from
        // onRinging, not from this argument.
        log(ringing ? "Answered call from " + number : "Outgoing call", source, subscriberId);
    }
    public void onIdle(String source, long subscriberId, String phoneNumber) {
        // Ringing never followed by off-hook is a missed call.
        if (ringing && !offhook)
            log("Missed call from " + number, source, subscriberId);
        ringing = false;
        offhook = false;
        number = null;
    }
    private static void log(String call, String source, long subscriberId) {
        Log.info(call + " subscriber=" + subscriberId + " source=" + source);
    }
}
