package com.epages.commons.time;

import org.joda.time.DateTimeUtils;

/**
 * Stand-in for the host's shared clock: reads Joda's clock, so a test can fix it with
 * DateTimeUtils.setCurrentMillisFixed.
 */
public final class SystemTime {

    private SystemTime() {
    }

    public static long asMillis() {
        return DateTimeUtils.currentTimeMillis();
    }
}
