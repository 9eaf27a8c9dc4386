/*
 * Callback for a status lookup: onResult receives the string, and onDone marks completion.
 */
package com.dorvatec.footballfan.task;

public interface StatusCallback
{
    void onDone();

    void onResult(String status);

}
