/*
 * Adapters implement this to supply the action mode title and choose which positions can be
 * selected.
 */
package com.dorvatec.footballfan.adapters;

public interface SelectionSource {
    String getTitle(int count);
    boolean isSelectable(int position);
}
