// Stand-in for the IDE's PersistentStateComponent: a service whose state the host loads and saves.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
