// Stand-in for the IDE's DataKey: a typed key into an action event's data.
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
    private final String name;

    private DataKey(String name) {
        this.name = name;
    }

    public static <T> DataKey<T> create(String name) {
        return new DataKey<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
