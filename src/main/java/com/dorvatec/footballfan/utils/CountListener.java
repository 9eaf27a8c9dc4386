/*
 * Callback pair for reporting that a count rose or fell, passing a number.
 */
package com.dorvatec.footballfan.utils;

public interface CountListener
{
    void onCountIncreased(int nbr);
    void onCountDecreased(int nbr);
}
