package com.meltavex.net;

/**
 * Listener that a set of request parameters carries; told when its request ends.
 */
public interface RequestListener {
}
