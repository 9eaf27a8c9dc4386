/*
 * Holds a task outcome: either an error, or data with an extra value, created only through the
 * failure and success factories since both constructors are private.
 */
package com.dorvatec.footballfan.task;

public class TaskResult<T, Extra> {


    private Exception error;

    private T data;
    private Extra extra;


    private TaskResult(Exception error) {
        this.error = error;
    }

    private TaskResult(T data, Extra extra) {
        this.data = data;
        this.extra = extra;
    }

    public static <T, Extra> TaskResult<T, Extra> failure(Exception error) {
        return new TaskResult<T, Extra>(error);
    }

    public static <T, Extra> TaskResult<T, Extra> success(T data, Extra extra) {
        return new TaskResult<T, Extra>(data, extra);
    }

    /**
     * Success is decided by the error alone, so failure(null) counts as a success with null data
     * and extra.
     */
    public boolean isSuccess() {
        return this.error == null;
    }

    public T getData() {
        return this.data;
    }

    public Extra getExtra() {
        return this.extra;
    }

    public Exception getError() {
        return this.error;
    }


    /**
     * Callback that ResultTask calls on the UI thread, either with the data and extra or with the
     * error.
     */
    public interface TaskCallback<T, Extra> {

        void onFailure(Exception cause);

        void onSuccess(T result, Extra extra);
    }
}
