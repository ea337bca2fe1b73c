/*
 * Copies the RateLimit left by the request filter into the X-RateLimit-Limit,
 * X-RateLimit-Remaining and X-RateLimit-Reset response headers. When the property is absent, as
 * for requests without a token or rejected ones, the response stays untouched.
 */
package com.epages.ratelimit;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.ext.Provider;

import org.joda.time.DateTimeZone;

@Provider
public final class RateLimitResponseFilter implements ContainerResponseFilter {

  /**
   * Property key shared by the request and response filters.
   */
  static final String RATE_LIMIT_PROPERTY = "epj.client.ratelimit";

  @Override
  public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext)
      throws IOException {

    RateLimit rl = (RateLimit) requestContext.getProperty(RATE_LIMIT_PROPERTY);
    if (rl != null) {
      // putSingle replaces any value already set for the header.
      responseContext
        .getHeaders()
        .putSingle("X-RateLimit-Limit", Integer.toString(rl.getLimit()));
      responseContext
        .getHeaders()
        .putSingle("X-RateLimit-Remaining", Integer.toString(rl.getRemaining()));
      // Joda prints the reset time in ISO-8601, and converting it to UTC keeps the header
      // independent of the server's time zone.
      responseContext
        .getHeaders()
        .putSingle("X-RateLimit-Reset", rl.getReset().withZone(DateTimeZone.UTC).toString());
    }
  }

}
