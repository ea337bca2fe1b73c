/*
 * Supplies the default request limit and the window length for each token.
 */
package com.epages.ratelimit;

interface RateLimitConfiguration {

    int getLimit();

    long getResetWindowInMillisForToken();
}
