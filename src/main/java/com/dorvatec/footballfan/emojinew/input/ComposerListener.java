/*
 * Callbacks a message composer fires for send, attach, camera and cancel.
 */
package com.dorvatec.footballfan.emojinew.input;

public interface ComposerListener {
    public void onSendClick();

    public void onAttachClick(boolean isExpanded);

    public void onCameraClick();

    public void onCancelClick();

}
