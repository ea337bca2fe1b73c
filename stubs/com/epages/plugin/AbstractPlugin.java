package com.epages.plugin;

import java.util.Set;

import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

/**
 * Stand-in for the host's plug-in base: a Guice module that records the JAX-RS components and
 * the default configuration resources it names, for the host to read from the injector.
 */
public abstract class AbstractPlugin extends AbstractModule {

    private static final String JAX_RS = "jaxRs";
    private static final String DEFAULT_CONFIG = "defaultConfig";

    /** Components the host registers with its JAX-RS application. */
    public static final Key<Set<Class<?>>> JAX_RS_COMPONENTS =
            Key.get(new TypeLiteral<Set<Class<?>>>() {}, Names.named(JAX_RS));

    /** Classpath resources whose keys the host's Configuration falls back to. */
    public static final Key<Set<String>> DEFAULT_CONFIGS =
            Key.get(new TypeLiteral<Set<String>>() {}, Names.named(DEFAULT_CONFIG));

    protected void bindToJaxRs(Class<?> component) {
        Multibinder.newSetBinder(binder(), new TypeLiteral<Class<?>>() {}, Names.named(JAX_RS))
                .addBinding().toInstance(component);
    }

    protected void bindToDefaultConfig(String resource) {
        Multibinder.newSetBinder(binder(), String.class, Names.named(DEFAULT_CONFIG))
                .addBinding().toInstance(resource);
    }
}
