/*
 * Wires rate limiting into the application: registers the request and response filters with
 * JAX-RS, binds the configuration implementation, loads defaults from conf/ratelimit.conf and
 * provides the repository.
 */
package com.epages.ratelimit;

import com.epages.plugin.AbstractPlugin;
import com.google.inject.Provides;

import javax.inject.Singleton;

import org.springframework.data.repository.core.support.RepositoryFactorySupport;

public final class RateLimitPlugin extends AbstractPlugin {

    @Override
    protected void configure() {
        bindToJaxRs(RateLimitRequestFilter.class);
        bindToJaxRs(RateLimitResponseFilter.class);
        bind(RateLimitConfiguration.class).to(RateLimitConfigurationImpl.class);
        bindToDefaultConfig("conf/ratelimit.conf");
    }

    @Provides
    @Singleton
    public RateLimitRepository rateLimitRepoProvider(RepositoryFactorySupport factory) {
        // Spring Data builds the repository implementation from the interface, and @Singleton
        // keeps one instance per injector.
        return factory.getRepository(RateLimitRepository.class);
    }

}
