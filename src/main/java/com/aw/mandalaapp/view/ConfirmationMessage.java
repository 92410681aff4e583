/*
 * Inflates an overlay message layout into this row and keeps its wrapper, message panel and text
 * view. Click listeners made with 0 and 1 are attached to the wrapper and the message panel
 * respectively. The row also loads the deletion confirmation text, stores an item count and holds
 * listeners that respond to confirm and cancel.
 */
package com.aw.mandalaapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.aw.mandalaapp.R;

import listeners.MessageClickListener;

import java.util.LinkedList;

public class ConfirmationMessage extends TableRow {
    public final String confirmText;
    public final LinkedList<ConfirmationListener> listeners = new LinkedList<>();
    public TableRow panWrapper;
    public TableRow panMessage;
    public TextView txtMessage;
    public int itemCount;

    public ConfirmationMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this row as parent, so the layout's views become children of this row.
        View root = inflate(getContext(), R.layout.overlay_message, this);

        panWrapper = root.findViewById(R.id.panMsgWrapper);
        panMessage = root.findViewById(R.id.panMsg);
        txtMessage = root.findViewById(R.id.txtMsg);
        // The wrapper and the inner panel get separate listener instances, created with 0 and 1
        // respectively.
        panWrapper.setOnClickListener(new MessageClickListener(this, 0));
        panMessage.setOnClickListener(new MessageClickListener(this, 1));

        confirmText = context.getResources().getString(R.string.txtConfirmDeletion);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public interface ConfirmationListener {
        void onConfirm();

        void onCancel();
    }
}
