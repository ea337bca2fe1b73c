package com.epages.ratelimit;

/**
 * Identifies who shares one rate-limit budget.
 */
public interface RateLimitContext {
  
  /**
   * Returns the token which current request is made by.
   */
  String getRateLimitId();
}
