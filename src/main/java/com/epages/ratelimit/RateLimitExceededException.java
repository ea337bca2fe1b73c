/*
 * Turns an exhausted limit into an HTTP 429 response whose entity is the RateLimit itself, so the
 * client receives its limit, remaining count and reset time.
 */
package com.epages.ratelimit;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@SuppressWarnings("serial")
public class RateLimitExceededException extends WebApplicationException {
  
    public RateLimitExceededException(RateLimit rateLimit) {
        super("Too Many Requests",
                Response.status(Response.Status.TOO_MANY_REQUESTS).
                entity(rateLimit).
                build());
    }
}
