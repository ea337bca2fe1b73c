package com.epages.example;

import java.io.Closeable;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

import com.epages.oauth1.OAuthTokenInfoFinder;
import com.epages.plugin.AbstractPlugin;
import com.epages.ratelimit.RateLimitPlugin;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.SystemConfiguration;
import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.repository.support.MongoRepositoryFactory;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

/**
 * Stand-in for the host program: an in-memory MongoDB, a Guice injector with RateLimitPlugin,
 * and Jersey on http://localhost:PORT (-Dport, 8080 by default) serving GET /ping.
 * Arguments are known tokens as TOKEN=RATELIMIT, e.g. alice=3 bob=0.
 */
public final class ExampleHost {

    public static void main(String[] args) {
        int port = Integer.getInteger("port", 8080);
        start(port, args);
        System.out.println("Listening on http://localhost:" + port + "/ping");
    }

    /** Starts the host; closing the result stops the HTTP and MongoDB servers. */
    public static Closeable start(int port, String... tokens) {
        Map<String, Integer> rateLimits = new HashMap<>();
        for (String token : tokens) {
            String[] nameAndLimit = token.split("=", 2);
            rateLimits.put(nameAndLimit[0], Integer.valueOf(nameAndLimit[1]));
        }

        MongoServer mongoServer = new MongoServer(new MemoryBackend());
        InetSocketAddress mongoAddress = mongoServer.bind();
        MongoClient mongoClient = new MongoClient(new ServerAddress(mongoAddress));

        Injector injector = Guice.createInjector(new RateLimitPlugin(), new AbstractModule() {
            @Override
            protected void configure() {
                bind(RepositoryFactorySupport.class).toInstance(
                        new MongoRepositoryFactory(new MongoTemplate(mongoClient, "example")));
                bind(OAuthTokenInfoFinder.class).toInstance(new OAuthTokenInfoFinder(rateLimits));
            }

            @Provides
            @Singleton
            Configuration configuration(Injector injector) throws ConfigurationException {
                CompositeConfiguration configuration = new CompositeConfiguration();
                configuration.addConfiguration(new SystemConfiguration());
                for (String resource : injector.getInstance(AbstractPlugin.DEFAULT_CONFIGS)) {
                    configuration.addConfiguration(new PropertiesConfiguration(resource));
                }
                return configuration;
            }
        });

        ResourceConfig application = new ResourceConfig(Ping.class, JacksonFeature.class);
        for (Class<?> component : injector.getInstance(AbstractPlugin.JAX_RS_COMPONENTS)) {
            application.register(injector.getInstance(component));
        }
        HttpServer httpServer = GrizzlyHttpServerFactory.createHttpServer(
                URI.create("http://localhost:" + port + "/"), application);
        return () -> {
            httpServer.shutdownNow();
            mongoClient.close();
            mongoServer.shutdownNow();
        };
    }

    /** The one resource: answers how often it has run. */
    @Path("ping")
    public static final class Ping {
        private static final AtomicInteger CALLS = new AtomicInteger();

        @GET
        public String ping() {
            return "pong " + CALLS.incrementAndGet();
        }
    }
}
