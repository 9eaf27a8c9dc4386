/*
 * Sets what a tap does while the selection action mode is active.
 */
package com.dorvatec.footballfan.adapters;

public enum ItemClickMode {
    SELECT,
    OPEN
}
