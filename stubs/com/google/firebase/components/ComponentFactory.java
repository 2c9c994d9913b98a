// Stand-in for ComponentFactory of com.google.firebase:firebase-components, which the registry does
// not serve: builds one component's instance from the container's other components.
package com.google.firebase.components;

public interface ComponentFactory<T> {

    T create(ComponentContainer container);
}
