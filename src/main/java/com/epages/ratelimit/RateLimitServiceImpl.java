/*
 * Applies one token's limit against its stored record. consume loads the record, creating it with
 * a full window when none exists or refilling it when its window has passed, then throws
 * RateLimitExceededException if nothing remains; otherwise it decrements and saves. The limit and
 * window given here apply only when a record is created, and an existing record resets with its
 * own stored values.
 */
package com.epages.ratelimit;

import javax.inject.Provider;

final class RateLimitServiceImpl implements RateLimitService {

  private final RateLimitConfiguration config;
  private final Provider<RateLimitRepository> repo;
  private final int limit;
  private final long timeToLiveInMillis;
  private final String tokenId;

  public RateLimitServiceImpl(RateLimitConfiguration config, Provider<RateLimitRepository> repo, int limit, long timeToLiveInMillis, String tokenId) {
    this.config = config;
    this.repo = repo;
    this.limit = limit;
    this.timeToLiveInMillis = timeToLiveInMillis;
    this.tokenId = tokenId;
  }

  protected RateLimitConfiguration getConfig() {
    return config;
  }

  @Override
  public RateLimit consume() {
    // One load, decrement and save at a time, so concurrent requests lose no decrement.
    synchronized (RateLimitServiceImpl.class) {
      RateLimit rateLimit = get();

      // Checking for less than 1 also rejects a negative remaining count.
      if(rateLimit.getRemaining() < 1) {
        throw new RateLimitExceededException(rateLimit);
      }

      rateLimit.consume();

      return repo.get().save(rateLimit);
    }
  }

  private RateLimit get() {
    RateLimit rateLimit = repo.get().findOne(tokenId);

    if (rateLimit == null) {
      rateLimit = create(tokenId);
    }

    if(rateLimit.isExpired()) {
      rateLimit.reset();
    }

    return rateLimit;
  }

  private RateLimit create(String tokenId) {
    RateLimit rateLimit = new RateLimit();

    rateLimit.setId(tokenId);

    rateLimit.setLimit(limit);
    rateLimit.setTimeToLiveInMillis(timeToLiveInMillis);

    // Sets the first window's end and fills remaining to the limit.
    rateLimit.reset();
    return rateLimit;
  }

}
