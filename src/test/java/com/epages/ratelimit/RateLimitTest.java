/*
 * Checks RateLimit on its own, with no host: the warning threshold holds only at one exact
 * remaining count, and the window expires only strictly after its reset instant.
 */
package com.epages.ratelimit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;

public class RateLimitTest {

    @After
    public void restoreClock() {
        // Returns Joda's clock to system time so the fixed values don't leak into other tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void warningThresholdIsReachedOnlyWhenRemainingStandsAtIt() {
        RateLimit rateLimit = new RateLimit();
        rateLimit.setLimit(10);
        rateLimit.reset();
        // Seven of ten used leaves 3; the eighth leaves 2 (80% used), where the threshold is
        // reached; the ninth leaves 1, where it no longer is.
        for (int i = 0; i < 7; i++) {
            rateLimit.consume();
        }
        assertFalse("above", rateLimit.isWarningThresholdReached(80));
        rateLimit.consume();
        assertTrue("at", rateLimit.isWarningThresholdReached(80));
        rateLimit.consume();
        assertFalse("below", rateLimit.isWarningThresholdReached(80));
    }

    @Test
    public void windowExpiresOnlyAfterTheResetInstant() {
        DateTimeUtils.setCurrentMillisFixed(1000);
        RateLimit rateLimit = new RateLimit();
        rateLimit.setTimeToLiveInMillis(100);
        rateLimit.reset();
        // The reset was taken at 1000 with a 100 ms lifetime, so the reset instant is 1100: not
        // yet expired at 1100, expired at 1101.
        DateTimeUtils.setCurrentMillisFixed(1100);
        assertFalse(rateLimit.isExpired());
        DateTimeUtils.setCurrentMillisFixed(1101);
        assertTrue(rateLimit.isExpired());
    }
}
