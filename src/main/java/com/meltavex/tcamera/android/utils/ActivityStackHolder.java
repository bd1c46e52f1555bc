/*
 * Holds the single ActivityStack, created when ActivityStack.getInstance() first touches this
 * class.
 */
package com.meltavex.tcamera.android.utils;

class ActivityStackHolder {
    static final ActivityStack instance = new ActivityStack();
}
