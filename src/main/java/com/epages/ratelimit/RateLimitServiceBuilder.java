/*
 * Creates a RateLimitService for the OAuth token found in the current request, or an empty
 * Optional when no token is found. A token's own positive rate limit takes precedence over the
 * configured default, while the window length always comes from configuration.
 */
package com.epages.ratelimit;

import com.epages.oauth1.OAuthTokenInfo;
import com.epages.oauth1.OAuthTokenInfoFinder;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.container.ContainerRequestContext;

/**
 * Keeps the request context per thread, as one builder serves concurrent requests, so call
 * requestContext before build on the same thread, once per request.
 */
public class RateLimitServiceBuilder {

  /**
   * A Provider, so the repository is looked up each time it is used.
   */
  private final Provider<RateLimitRepository> repo;
  private final RateLimitConfiguration config;

  private final OAuthTokenInfoFinder tokenInfoFinder;


  private final ThreadLocal<ContainerRequestContext> requestContext = new ThreadLocal<>();

  @Inject
  public
  RateLimitServiceBuilder(Provider<RateLimitRepository> repo,
                   RateLimitConfiguration config, OAuthTokenInfoFinder tokenInfoFinder) {
    this.config = config;
    this.repo = repo;
    this.tokenInfoFinder = tokenInfoFinder;
  }

  public Optional<RateLimitService> build() {

    // The request context comes from this thread, so requestContext must have been called on the
    // same thread first.
    OAuthTokenInfo tokenInfo = tokenInfoFinder.get(requestContext.get());

    if (tokenInfo != null) {
      return Optional.of(new RateLimitServiceImpl(
          config,
          repo,
          tokenInfo.getRateLimit() > 0 ? tokenInfo.getRateLimit() : config.getLimit(),
          config.getResetWindowInMillisForToken(),
          tokenInfo.getToken()));
    }
    return Optional.empty();
  }

  public RateLimitServiceBuilder requestContext(ContainerRequestContext requestContext) {
    this.requestContext.set(requestContext);
    // Returns the builder so build can be chained onto this call.
    return this;
  }

}
