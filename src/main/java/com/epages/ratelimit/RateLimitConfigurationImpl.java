/*
 * Reads the default limit from the injected Apache Commons Configuration key RestApi.rateLimit on
 * every call, while the reset window is fixed at one hour.
 */
package com.epages.ratelimit;

import javax.inject.Inject;

import org.apache.commons.configuration.Configuration;

final class RateLimitConfigurationImpl implements RateLimitConfiguration {
  /**
   * 60 * 60 * 1000 = 3,600,000 ms.
   */
  private static final int ONE_HOUR_IN_MILLIS = 60 * 60 * 1000;

    private final Configuration config;

    @Inject
    public RateLimitConfigurationImpl(Configuration config) {
        this.config = config;
    }

    @Override
    public int getLimit() {
        return config.getInt("RestApi.rateLimit");
    }

    @Override
    public long getResetWindowInMillisForToken() {
        return ONE_HOUR_IN_MILLIS;
    }
}
