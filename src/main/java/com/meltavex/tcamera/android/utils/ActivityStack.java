/*
 * Keeps a process-wide stack of BaseFragmentActivity instances in push order. The single instance
 * comes from ActivityStackHolder, which creates it when first accessed. Callers push and remove
 * activities and can take a copy, pop the most recent one or clear the stack.
 */
package com.meltavex.tcamera.android.utils;

import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;

import java.util.Stack;

/**
 * 采用堆栈方式管理Activity。
 */
public class ActivityStack {
    /**
     * Raw Stack, so pop() results must be cast; duplicates are allowed because push does not check
     * membership.
     */
    private final Stack instance = new Stack();

    ActivityStack() {
    }

    /**
     * 获取栈实例。
     */
    public static ActivityStack getInstance() {
        return ActivityStackHolder.instance;
    }

    /**
     * Null arguments are ignored; the activity is appended to the top of the stack.
     */
    public void push(BaseFragmentActivity tCameraBaseActivity) {
        if (null != tCameraBaseActivity)
            instance.add(tCameraBaseActivity);
    }

    /**
     * Returns a new Stack holding the same activities, so callers can iterate or modify it without
     * changing the internal stack.
     */
    public Stack snapshot() {
        Stack stack = new Stack();
        if (null != instance)
            stack.addAll(instance);
        return stack;
    }

    public void remove(BaseFragmentActivity tCameraBaseActivity) {
        if (null != tCameraBaseActivity)
            instance.remove(tCameraBaseActivity);
    }

    /**
     * Returns null on an empty stack instead of throwing EmptyStackException.
     */
    public BaseFragmentActivity pop() {
        if (null == instance || instance.size() <= 0)
            return null;
        return (BaseFragmentActivity) instance.pop();
    }

    public void clear() {
        if (null != instance)
            instance.clear();
    }

    public int size() {
        return instance.size();
    }
}
