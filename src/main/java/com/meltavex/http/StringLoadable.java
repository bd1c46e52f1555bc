package com.meltavex.http;

/**
 * A loadable that receives the body decoded as UTF-8 text.
 */
public abstract class StringLoadable extends BaseLoadable {
}
