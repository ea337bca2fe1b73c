/*
 * For each request, asks the builder for a service tied to the request's OAuth token, consumes one
 * request from it and stores the updated RateLimit as a request property. RateLimitResponseFilter
 * later turns that property into headers, while requests without a token pass without any limit.
 */
package com.epages.ratelimit;

import java.util.Optional;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.ext.Provider;

@Provider
@Priority(2001)
public final class RateLimitRequestFilter implements ContainerRequestFilter {

  private final RateLimitServiceBuilder rateLimitServiceBuilder;

  @Inject
  public RateLimitRequestFilter(RateLimitServiceBuilder rateLimitServiceBuilder) {
    this.rateLimitServiceBuilder = rateLimitServiceBuilder;
  }

  @Override
  public void filter(ContainerRequestContext requestContext) throws RateLimitExceededException {

    Optional<RateLimitService> service = rateLimitServiceBuilder
      .requestContext(requestContext)
      .build();

    // When consume throws, the request ends with the exception's 429 response and the property
    // stays unset.
    service
      .ifPresent(rateLimitService -> requestContext.setProperty(
          RateLimitResponseFilter.RATE_LIMIT_PROPERTY,
          rateLimitService.consume()));
  }

}
