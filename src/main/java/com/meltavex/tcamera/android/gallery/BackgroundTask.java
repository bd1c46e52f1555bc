/*
 * An abstract Callable that carries its inputs in an untyped args array.
 */
package com.meltavex.tcamera.android.gallery;

import java.util.concurrent.Callable;

abstract class BackgroundTask implements Callable {

    Object[] args;

}
