/*
 * Shows the selection action mode by calling the host activity's startActionMode reflectively and
 * keeps the returned ActionMode, so MultiChoiceHelper can set its title, finish it and tell
 * whether it is running. The field stays non-null until clearActionMode resets it.
 */
package com.dorvatec.footballfan.adapters;

import android.app.Activity;
import android.view.ActionMode;
import android.widget.BaseAdapter;

import java.lang.reflect.Method;

public class ActionModeSelection extends MultiChoiceHelper {

    private ActionMode actionMode;

    protected ActionModeSelection(BaseAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void startActionMode() {

        try {
            // The adapter view's context must be an Activity, and the adapter is passed as the
            // ActionMode.Callback. If the context is not an Activity, or the adapter does not
            // implement that interface, the call fails and is rethrown as a RuntimeException.
            Activity activity = (Activity) adapterView.getContext();
            Method startActionMode = activity.getClass().getMethod(
                    "startActionMode", ActionMode.Callback.class);
            actionMode = (ActionMode) startActionMode.invoke(activity, adapter);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void setTitle(String title) {
        // Only valid after startActionMode has set the field.
        actionMode.setTitle(title);
    }

    @Override
    protected void finish() {
        if (actionMode != null) {
            actionMode.finish();
        } 
    }

    @Override
    protected boolean isActive() {
        // Running means a mode was started and clearActionMode has not yet been called.
        return actionMode != null;
    }

    @Override
    protected void clearActionMode() {
        actionMode = null;
    }
}
