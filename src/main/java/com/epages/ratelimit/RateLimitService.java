/*
 * Consumes one request from the current token's limit and returns the updated state.
 */
package com.epages.ratelimit;

public interface RateLimitService {
  
  RateLimit consume(); 
}
