/*
 * Three task states, declared in order PENDING, RUNNING, FINISHED.
 */
package com.meltavex.tcamera.android.gallery;

public enum TaskStatus {
    PENDING, RUNNING, FINISHED;
}
