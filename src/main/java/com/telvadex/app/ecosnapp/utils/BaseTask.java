/*
 * Runs one listener's background work on an AsyncTask, calling it on the UI thread before and
 * after. The listener gets a task ID taken from a static counter, so one listener running several
 * tasks can tell their results apart. The data argument is always passed as null.
 */
package com.telvadex.app.ecosnapp.utils;

import android.os.AsyncTask;

/**
 * Runs a TaskListener: prepare and result on the UI thread, running on a background thread.
 */
public class BaseTask extends AsyncTask<Object, Object, Object> {

    public interface TaskListener {
        void onTaskPrepare(int taskId, Object data);

        Object onTaskRunning(int taskId, Object data);

        void onTaskProgress(int taskId, Object... values);

        void onTaskResult(int taskId, Object result);

        void onTaskCancelled(int taskId);
    }

    /**
     * Increases by one for each run call; IDs are not reused while the process lives.
     */
    private static int nextId = 0;

    private final int taskId;
    private final TaskListener listener;

    private BaseTask(int taskId, TaskListener listener) {
        this.taskId = taskId;
        this.listener = listener;
    }

    public static void run(TaskListener listener) {
        // execute is called with no parameters, so doInBackground receives an empty array.
        new BaseTask(nextId++, listener).execute();
    }

    @Override
    protected void onPreExecute() {
        listener.onTaskPrepare(taskId, null);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Runs off the UI thread, so the listener must not touch views here; its return value is
        // passed to onTaskResult.
        return listener.onTaskRunning(taskId, null);
    }

    @Override
    protected void onPostExecute(Object result) {
        listener.onTaskResult(taskId, result);
    }
}
