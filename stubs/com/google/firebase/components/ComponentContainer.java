// Stand-in for ComponentContainer of com.google.firebase:firebase-components, which the registry
// does not serve: the components a factory may ask for.
package com.google.firebase.components;

import java.util.Set;

public interface ComponentContainer {

    <T> T get(Class<T> anInterface);

    <T> Set<T> setOf(Class<T> anInterface);
}
