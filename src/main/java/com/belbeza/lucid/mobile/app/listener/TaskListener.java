package com.belbeza.lucid.mobile.app.listener;

/**
 * Told when a background task has finished.
 */
public interface TaskListener {

    void onTaskResult(boolean result);

}
