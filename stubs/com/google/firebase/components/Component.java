// Stand-in for Component of com.google.firebase:firebase-components, which the registry does not
// serve: one registered component and the factory that builds it.
package com.google.firebase.components;

public final class Component<T> {

    private final ComponentFactory<T> factory;

    private Component(ComponentFactory<T> factory) {
        this.factory = factory;
    }

    public static <T> Component<T> of(ComponentFactory<T> factory) {
        return new Component<>(factory);
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }
}
