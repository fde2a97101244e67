package com.altero.pugpig.util;

public class PPPDispatchUtils {

    /**
     * Cancels pending requests for the selector and then schedules it again.
     *
     * @param target target of selector
     * @param selector name of selector
     * @param argument argument use for call.
     * @param delay number of seconds to wait before performing selector
     */
    public static void performNewSelectorAfterDelay(Object target, String selector, Object argument, double delay)
    {
        // Cancelling first means repeated calls within the delay leave only one pending call,
        // timed from the latest call.
        Dispatch.cancelPreviousPerformRequestsWithSelector(target, selector, argument);
        Dispatch.performSelectorAfterDelay(target, selector, argument, delay);
    }

}
