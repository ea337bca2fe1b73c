package com.epages.oauth1;

/**
 * Stand-in for the host's sign-in: a known token and its rate limit.
 */
public final class OAuthTokenInfo {

    private final String token;
    private final int rateLimit;

    public OAuthTokenInfo(String token, int rateLimit) {
        this.token = token;
        this.rateLimit = rateLimit;
    }

    public String getToken() {
        return token;
    }

    public int getRateLimit() {
        return rateLimit;
    }
}
