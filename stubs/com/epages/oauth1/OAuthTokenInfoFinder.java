package com.epages.oauth1;

import java.util.Map;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.HttpHeaders;

/**
 * Stand-in for the host's sign-in, no real OAuth: takes the token from an
 * "Authorization: Bearer TOKEN" header and looks it up in the token-to-rate-limit map it is given.
 */
public class OAuthTokenInfoFinder {

    private static final String BEARER = "Bearer ";

    private final Map<String, Integer> rateLimits;

    public OAuthTokenInfoFinder(Map<String, Integer> rateLimits) {
        this.rateLimits = rateLimits;
    }

    /**
     * Returns null where the request has no known token.
     */
    public OAuthTokenInfo get(ContainerRequestContext requestContext) {
        String authorization = requestContext.getHeaderString(HttpHeaders.AUTHORIZATION);
        if (authorization == null || !authorization.startsWith(BEARER)) {
            return null;
        }
        String token = authorization.substring(BEARER.length());
        Integer rateLimit = rateLimits.get(token);
        return rateLimit == null ? null : new OAuthTokenInfo(token, rateLimit);
    }
}
