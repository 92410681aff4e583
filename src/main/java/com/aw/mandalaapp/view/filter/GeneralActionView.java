/*
 * Holds a row of five action buttons, each wired to GeneralActionClickListener with its own action
 * code. As a BlendListener it also reacts to events from other views. Event id 1 hides the row
 * without animation and then passes event 0 to its own listeners. Any other id shows the row again
 * without animation. The event source is not examined.
 */
package com.aw.mandalaapp.view.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;

import com.aw.mandalaapp.R;
import com.aw.mandalaapp.view.overlay.DeleteOverlay;

import listener.BlendListener;
import filter.FilterView;

import manager.ViewManager;

import listener.GeneralActionClickListener;

import java.util.LinkedList;

public class GeneralActionView
        extends TableRow
        implements BlendListener, FilterView
{

    /////////////////////////////////////////////////////////////////////
    // Static //////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    public static final int EVENT_ID = 0;

    /**
     * Receivers of notifyListeners, called in the order they were added; onChange feeds event 0
     * into this list.
     */
    public final LinkedList<BlendListener> listeners = new LinkedList<>();

    /**
     * Slide-animated manager, although onChange calls it with animation turned off.
     */
    public final ViewManager viewManager = new ViewManager(this, ViewManager.ANIMATION_SLIDE);

    public final ImageButton deleteButton;
    public final ImageButton editButton;
    public final ImageButton filterButton;
    public final ImageButton scratchButton;
    public final ImageButton shareButton;

    /**
     * Not assigned in this class; it stays null until set from outside.
     */
    public DeleteOverlay deleteOverlay;
    /////////////////////////////////////////////////////////////////////
    // Konstruktor ////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    public GeneralActionView(final Context context,
                             final AttributeSet attrs)
    {
        super(context, attrs);

        // inflate attaches the action layout to this row, so the button lookups search its
        // children.
        final View view = inflate(context, R.layout.action_general, this);

        deleteButton = view.findViewById(R.id.btnDelete);
        editButton = view.findViewById(R.id.btnEdit);
        filterButton = view.findViewById(R.id.btnFilter);
        scratchButton = view.findViewById(R.id.btnScratch);
        shareButton = view.findViewById(R.id.btnShare);

        // the second argument selects the action handled by the listener
        deleteButton.setOnClickListener(new GeneralActionClickListener(this, 0));
        filterButton.setOnClickListener(new GeneralActionClickListener(this, 1));
        editButton.setOnClickListener(new GeneralActionClickListener(this, 2));
        scratchButton.setOnClickListener(new GeneralActionClickListener(this, 3));
        shareButton.setOnClickListener(new GeneralActionClickListener(this, 4));
    }

    /////////////////////////////////////////////////////////////////////
    // Implementation of BLendListener  ///////////////////////
    /////////////////////////////////////////////////////////////////////

    @Override
    public void onChange(final Object source,
                         final int eventID)
    {
        // Every id other than 1, including 0 and negative ids, re-shows the row, so only id 1
        // hides it.
        if (eventID != 1)
        {
            viewManager.show(false);
        }
        else
        {
            viewManager.hide(false);
            // Hiding comes first, so listeners handling event 0 already see this row hidden.
            notifyListeners(0);
        }
    }

    /////////////////////////////////////////////////////////////////////
    //Klassenfunktion  ///////////////////////
    /////////////////////////////////////////////////////////////////////

    public final void notifyListeners(final int eventID)
    {
        // Each listener gets this view as source; the event is handed on in list order.
        for (final BlendListener listener : listeners)
        {
            listener.onChange(this, eventID);
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Getter und Setter  ///////////////////////
    /////////////////////////////////////////////////////////////////////

    @Override
    public ViewManager getViewManager()
    {
        return viewManager;
    }

}
