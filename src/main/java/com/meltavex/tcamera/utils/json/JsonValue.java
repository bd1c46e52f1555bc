package com.meltavex.tcamera.utils.json;

/**
 * A node of the app's JSON tree: an object, an array or a plain value.
 */
public abstract class JsonValue {

    /** The node written as JSON text. */
    public abstract String toJsonString();

    /** The JSON text of the node; a plain value gives its own text (a string without quotes). */
    public String toString() {
        // JsonPrimitive overrides this method, so only objects and arrays reach it.
        return toJsonString();
    }
}
