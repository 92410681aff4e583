/*
 * Holds a row of four image-filter buttons (blur, crop, effect, emboss), each wired to its own
 * ImageFilterClickListener with a distinct action code. Other components register on listeners to
 * receive notifyListeners events. The slide-animated ViewManager is exposed through getViewManager
 * for showing and hiding the row.
 */
package com.aw.mandalaapp.view.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;

import com.aw.mandalaapp.R;

import listener.BlendListener;
import filter.FilterView;

import manager.ViewManager;

import listener.ImageFilterClickListener;

import java.util.LinkedList;

public class ImageFilterView
        extends TableRow
        implements FilterView
{

    public static final int EVENT_ID = 0;

    /**
     * Receivers of notifyListeners; each gets onChange(this, eventID) in insertion order.
     */
    public final LinkedList<BlendListener> listeners = new LinkedList<>();

    /**
     * The FilterView contract hands this manager out, so callers show or hide the row with a slide
     * animation.
     */
    public final ViewManager viewManager = new ViewManager(this, ViewManager.ANIMATION_SLIDE);

    public final ImageButton blurButton;
    public final ImageButton effectButton;
    public final ImageButton cropButton;
    public final ImageButton embossButton;



    /////////////////////////////////////////////////////////////////////
    // Konstruktor  ///////////////////////
    /////////////////////////////////////////////////////////////////////

    public ImageFilterView(final Context context,
                           final AttributeSet attrs)
    {
        super(context, attrs);

        // inflate attaches the general-filter layout to this row, so the button lookups search its
        // children.
        final View view = inflate(context, R.layout.filter_general, this);

        blurButton = view.findViewById(R.id.btnBlur);
        effectButton = view.findViewById(R.id.btnEffectFilter);
        cropButton = view.findViewById(R.id.btnCropFilter);
        embossButton = view.findViewById(R.id.btnEmboss);

        // the second argument selects the action handled by the listener
        blurButton.setOnClickListener(new ImageFilterClickListener(this, 0));
        // The action codes do not follow the field order: crop takes 1 and effect takes 2.
        cropButton.setOnClickListener(new ImageFilterClickListener(this, 1));
        effectButton.setOnClickListener(new ImageFilterClickListener(this, 2));
        embossButton.setOnClickListener(new ImageFilterClickListener(this, 3));

    }

    /////////////////////////////////////////////////////////////////////
    //Klassenfunktion  ///////////////////////
    /////////////////////////////////////////////////////////////////////

    public final void notifyListeners(final int eventID)
    {
        // Passes this view as the event source so a listener shared by several views can tell
        // where the event came from.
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
