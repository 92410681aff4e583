/*
 * Wraps the crop-filter layout: it inflates the controls, attaches a CropClickListener to each
 * with a numeric action code, and tracks which aspect-ratio label is highlighted. The embedded
 * ViewManager shows and hides the crop panel and the crop overlay together with the view itself.
 * reset() returns the controls to free cropping with the portrait orientation label. cropOverlay
 * is not assigned in the constructor, so it must be set before reset() or invalidate() run,
 * because both call it directly.
 */
package com.aw.mandalaapp.view.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.color.ViewHelper;

import com.aw.mandalaapp.R;
import com.aw.mandalaapp.view.overlay.CropOverlay;

import listener.BlendListener;
import filter.FilterView;

import manager.ViewManager;

import listener.CropClickListener;

import java.util.LinkedList;

import androidx.core.content.ContextCompat;

public class CropFilterView
        extends FrameLayout
        implements FilterView
{

    public static final int CONTENT_ID = 0;

    /**
     * Receivers of notifyListeners; each gets onChange(this, eventID) in the order it was added.
     */
    public final LinkedList<BlendListener> listeners = new LinkedList<>();

    /**
     * Slide-animated manager whose overrides run the base show or hide first, then set the crop
     * panel and the overlay to the same visibility, so the overlay never stays up after the filter
     * is hidden.
     */
    public final ViewManager viewManager = new ViewManager(this, ViewManager.ANIMATION_SLIDE)
    {
        @Override
        public void hide(final boolean animate)
        {
            super.hide(animate);
            ViewHelper.setViewVisible(cropPanel, false);
            ViewHelper.setViewVisible(cropOverlay, false);
        }

        @Override
        public void show(final boolean animate)
        {
            super.show(animate);
            ViewHelper.setViewVisible(cropPanel, true);
            ViewHelper.setViewVisible(cropOverlay, true);
        }
    };

    public final TableRow cropPanel;
    public final LinearLayout selectionPanel;
    public final LinearLayout orientationPanel;
    public final TextView doneButton;
    public final TextView resetButton;
    public final ImageButton aspectRatioButton;
    public final TextView aspectRatioOrientationLabel;
    public final LinearLayout wrapperPanel;

    /**
     * The label currently highlighted; it starts as freeLabel and setLabelSelected uses it to
     * clear the previous highlight before a new one is set.
     */
    public TextView selectedLabel;
    public final TextView freeLabel;

    /**
     * Public and mutable; reset(), invalidate() and the ViewManager overrides all use this
     * reference, so it has to be assigned from outside first.
     */
    public CropOverlay cropOverlay;

    /////////////////////////////////////////////////////////////////////////////
    // KONSTRUKTOR /////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    public CropFilterView(final Context context,
                          final AttributeSet attrs)
    {
        super(context, attrs);

        // inflate attaches the layout to this frame and returns this view, so the lookups below
        // search the inflated children.
        final View view = inflate(context, R.layout.filter_crop, this);

        aspectRatioButton = view.findViewById(R.id.btnAspectRatio);
        final TextView freeAspectRatioLabel = view.findViewById(R.id.txtAspectRatioFree);

        aspectRatioOrientationLabel = view.findViewById(R.id.txtAspectRatioOrientation);
        doneButton = view.findViewById(R.id.txtCropSelectionDone);
        resetButton = view.findViewById(R.id.txtCropSelectionReset);

        orientationPanel = view.findViewById(R.id.panAspectRatioOrientation);
        selectionPanel = view.findViewById(R.id.panAspectRatioSelection);
        wrapperPanel = view.findViewById(R.id.panAspectRatioWrapper);

        cropPanel = view.findViewById(R.id.panCropFilter);

        // freeLabel stays final so reset() always has the free-ratio label to fall back to, even
        // after selectedLabel has moved elsewhere.
        freeLabel = freeAspectRatioLabel;
        selectedLabel = freeLabel;

        // the second argument selects the action handled by the listener
        aspectRatioButton.setOnClickListener(new CropClickListener(this, 0));

        // One shared listener instance with action 1 serves every direct child of the selection
        // panel, so the clicked view is what tells the ratios apart.
        final CropClickListener listener = new CropClickListener(this, 1);

        // Only direct children are visited; views inside a nested LinearLayout are not reached by
        // this loop.
        for (int i = 0; i < selectionPanel.getChildCount(); ++i)
        {
            final View child = selectionPanel.getChildAt(i);

            if (child instanceof LinearLayout)
            {
                // nested layouts get no listener
                continue;
            }
            child.setOnClickListener(listener);
        }

        wrapperPanel.setOnClickListener(new CropClickListener(this, 2));
        doneButton.setOnClickListener(new CropClickListener(this, 3));
        resetButton.setOnClickListener(new CropClickListener(this, 4));
        aspectRatioOrientationLabel.setOnClickListener(new CropClickListener(this, 5));
    }

    /////////////////////////////////////////////////////////////////////////////
    // KLASSENFUNKTION /////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    public void reset()
    {
        // Order matters: the old highlight is cleared before the free label is highlighted, so
        // when the selected label already is the free label it is cleared and then set again, and
        // ends highlighted.
        setLabelSelected(selectedLabel, false);
        setLabelSelected(freeLabel, true);
        selectedLabel = freeLabel;

        // The orientation text goes back to portrait and its panel is hidden, matching free mode
        // where no ratio orientation applies.
        aspectRatioOrientationLabel.setText(aspectRatioOrientationLabel.getResources().getString(R.string.txtAspectRatioPortrait));
        orientationPanel.setVisibility(View.GONE);
        // Inversion is cleared before the mode switches to free, so the overlay leaves with both
        // settings at their defaults.
        cropOverlay.setCropModeInverted(false);
        cropOverlay.setCropMode(CropOverlay.CropMode.free);
    }

    public void hideWrapper()
    {
        wrapperPanel.setVisibility(View.GONE);
    }

    public final void notifyListeners(final int eventID)
    {
        for (final BlendListener listener : listeners)
        {
            listener.onChange(this, eventID);
        }
    }

    public final void setLabelSelected(final TextView label, final boolean selected)
    {
        // A null label is ignored, so reset() still works when no label has been chosen yet.
        if (label == null)
        {
            return;
        }
        // determine resource id for given state
        final int resId = selected
                ? R.color.colorFilterAspectRatioSelected
                : R.color.colorFilterAspectRatioUnselected;

        // ContextCompat.getColor resolves the color resource against the label's own context, so
        // the colors follow that context's theme.
        label.setTextColor(ContextCompat.getColor(label.getContext(), resId));
    }

    /////////////////////////////////////////////////////////////////////////////
    // GETTER & SETTER /////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    public CropOverlay getCropOverlay()
    {
        return cropOverlay;
    }

    @Override
    public ViewManager getViewManager()
    {
        return viewManager;
    }

    /////////////////////////////////////////////////////////////////////////////
    // OVERRIDDEN KLASSENFUNKTIONEN ////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public void invalidate()
    {
        // we must invalidate overlay
        cropOverlay.invalidate();
    }

    public boolean autoScale = false;

    public void setChangeAutoScale(boolean enabled)
    {
        autoScale = enabled;
    }
}
