/*
 * Backdrop and message panel clicks on a ConfirmationMessage become onConfirm or onCancel calls to
 * the message's public listener list.
 */
package listeners;

import android.view.View;

import com.aw.mandalaapp.view.ConfirmationMessage;

import java.util.ArrayList;

/**
 * Clicks on the confirmation message: kind 0 (the backdrop) calls onConfirm, kind 1 (the message
 * panel) onCancel of every registered listener. A copy is walked, because listeners remove
 * themselves while they are called.
 */
public final class MessageClickListener implements View.OnClickListener {

    public final ConfirmationMessage message;
    public final int kind;

    public MessageClickListener(ConfirmationMessage message, int kind) {
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Listeners added during the walk are not called for this click; an empty list makes the
        // click do nothing.
        for (ConfirmationMessage.ConfirmationListener listener : new ArrayList<>(message.listeners)) {
            // Any kind other than 0 cancels.
            if (kind == 0) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
    }
}
