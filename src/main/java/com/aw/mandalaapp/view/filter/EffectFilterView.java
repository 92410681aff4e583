/*
 * Shows a horizontal strip of effect labels and an intensity seek bar, and turns label taps into
 * effect-change events. selectLabel maps a label to an EffectFilter by comparing the label text
 * with each filter's string resource. It then moves the highlight, stores the choice in
 * selectedLabel and selectedEffectType, and scrolls the label into the centre. A tap fires
 * applyEffectChange only when the effect changes. A long press fires it even for the same effect
 * and swaps the strip for the seek bar. Showing the view puts the strip back and resets the
 * intensity to 100.
 */
package com.aw.mandalaapp.view.filter;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.filter.ColorEffectFilter;
import app.filter.EffectFilter;
import app.filter.OriginalFilter;

import com.aw.mandalaapp.R;

import listener.BlendListener;
import filter.FilterChangeListener;
import filter.FilterView;

import manager.ViewManager;

import listener.EffectClickListener;
import listener.EffectSeekListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import androidx.core.content.ContextCompat;

public class EffectFilterView
        extends LinearLayout
        implements FilterView
{

    /**
     * Two separate channels: BlendListeners get generic event ids through notifyListeners, while
     * FilterChangeListeners get new effect, old effect and intensity through applyEffectChange.
     */
    public final LinkedList<BlendListener> listeners = new LinkedList<>();
    public final LinkedList<FilterChangeListener> effectChangeListeners = new LinkedList<>();

    /**
     * A single static instance, so every EffectFilterView shares the same default object as the
     * first entry of its effectTypes.
     */
    public static final EffectFilter DEFAULT_EFFECT = new OriginalFilter();

    /**
     * Order matters for lookup: selectLabel takes the first entry whose label string equals the
     * label text, so if two filters had the same label the earlier one would win.
     */
    public final EffectFilter[] effectTypes = new EffectFilter[]{
            DEFAULT_EFFECT,
            new ColorEffectFilter(1),
            new ColorEffectFilter(2),
            new ColorEffectFilter(3),
            new ColorEffectFilter(0),
            new ColorEffectFilter(5),
            new ColorEffectFilter(4)
    };

    /**
     * The show override restores the selection state: it re-selects the current label, hides the
     * seek bar, animates the strip back in and sets the intensity to 100.
     */
    public final ViewManager viewManager = new ViewManager(this)
    {
        @Override
        public void show(boolean animate)
        {
            super.show(animate);
            // force displaying label
            selectLabel(EffectFilterView.this, selectedLabel, true);
            intensitySeekBar.setVisibility(View.GONE);
            showSelectionAnimated();
            // Needed because selectLabel resets the progress only when the effect type changes,
            // and here the type stays the same.
            intensitySeekBar.setProgress(100);
        }
    };

    /**
     * Single handler instances created in the constructor; both go through selectLabel, the click
     * one without force and the long-click one with force.
     */
    public View.OnClickListener clickListener;
    public View.OnLongClickListener longClickListener;

    public final LinearLayout selectionPanel;
    public final SeekBar intensitySeekBar;
    public final HorizontalScrollView scrollView;
    public final TextView doneButton;
    public final TextView resetButton;
    public final TextView templateLabel;

    public TextView selectedLabel;
    /**
     * Stays null until a label is selected, and becomes null again if a selected label's text
     * matches no entry of effectTypes.
     */
    public EffectFilter selectedEffectType = null;
    public final Map<EffectFilter, TextView> labelsByType = new HashMap<>();

    /////////////////////////////////////////////////////////////////////////////
    // KONSTRUKTOR /////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new instance.
     *
     * @param context the context.
     * @param attrs   the attribute set.
     */
    public EffectFilterView(final Context context,
                            final AttributeSet attrs)
    {
        super(context, attrs);
        /***
         * INFLATE VIEW, RESOLVE COMPONENTS
         */
        final View view = inflate(context, R.layout.filter_effect, this);
        intensitySeekBar = view.findViewById(R.id.sbEffectFilterIntensity);
        doneButton = view.findViewById(R.id.txtEffectFilterDone);
        resetButton = view.findViewById(R.id.txtEffectFilterReset);
        selectionPanel = view.findViewById(R.id.panEffectFilterSelection);
        scrollView = view.findViewById(R.id.svEffectFilterSelection);
        templateLabel = view.findViewById(R.id.txtEffectFilterTemplate);


        //noinspection ConstantConditions
        intensitySeekBar.setOnSeekBarChangeListener(new EffectSeekListener(this));
        // the second argument selects the action handled by the listener
        doneButton.setOnClickListener(new EffectClickListener(this, 0));
        resetButton.setOnClickListener(new EffectClickListener(this, 1));

        // Built after the seek bar and scroll view are resolved, since both handlers use those
        // fields.
        clickListener = new EffectLabelClickListener();
        longClickListener = new EffectLongClickListener();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Static ////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    public static boolean selectLabel(EffectFilterView view, View label, boolean force)
    {
        // check that given view is a label to be selected
        if (!(label instanceof TextView))
        {
            // Rejects any non-TextView, including null, before the cast below.
            return false;
        }
        final TextView labelView = (TextView) label;
        // resolve effect as well as preview label from label selected
        final String labelText = labelView.getText()
                .toString();

        // Linear search by resolved string; when no filter matches, filterType stays null and null
        // is stored as the selected type.
        EffectFilter filterType = null;
        for (EffectFilter filter : view.effectTypes)
        {
            if (labelText.equals(labelView.getContext()
                    .getResources()
                    .getString(filter.labelRes)))
            {
                filterType = filter;
                break;
            }
        }

        // check that same filter label has not been selected yet (or if should be selected forcefully)
        if (filterType == view.selectedEffectType)
        {
            // The same effect without force means a repeated tap: nothing is highlighted, scrolled
            // or returned as a change.
            if (!force)
            {
                return false;
            }
        }
        else
        {
            // reset seek bar to default intensity
            view.intensitySeekBar.setProgress(100);
        }
        // remove label highlight of any selected label not being selected
        final TextView currentlySelected = view.selectedLabel;
        // Clears the old highlight only when another label was selected, so re-selecting the same
        // label keeps its color.
        if (currentlySelected != labelView)
        {
            view.setLabelSelected(currentlySelected, false);
        }
        // select label and memorize
        view.setLabelSelected(labelView, true);
        // Both fields are written together, so the click handlers read the new effect right after
        // this method returns true.
        view.selectedLabel = labelView;
        view.selectedEffectType = filterType;

        // scroll view s.th. selected label is centered in view
        final Rect scrollBounds = new Rect();
        view.scrollView.getHitRect(scrollBounds);
        // Only the scroll view's width is used from the hit rect. Example: width 400, label left
        // 600 and label width 100 give 600 - (400 - 100) / 2 = 450, so the visible range 450 to
        // 850 has the label 600 to 700 in its centre. A negative result for the leftmost labels is
        // clamped by smoothScrollTo.
        final int scrollX = label.getLeft() -
                (scrollBounds.width() - label.getWidth()) / 2;
        view.scrollView.smoothScrollTo(scrollX, view.scrollView.getScrollY());
        return true;
    }

    /**
     * Only forwards the change to each effect listener in list order; the intensity comes from the
     * caller's seek-bar reading.
     */
    public static void applyEffectChange(EffectFilterView view, EffectFilter newType, EffectFilter oldType, float intensity)
    {
        // fire event
        for (FilterChangeListener listener : view.effectChangeListeners)
        {
            listener.onEffectChanged(newType, oldType, intensity);
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // KLASSENFUNKTIONEN ///////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    public final void notifyListeners(final int eventID)
    {
        // Calls each BlendListener with this view as source, in the order the listeners were
        // added.
        for (final BlendListener listener : listeners)
        {
            listener.onChange(this, eventID);
        }
    }

    public final void setLabelSelected(final TextView label, final boolean selected)
    {
        if (label == null)
        {
            return;
        }
        final int resId = selected
                ? R.color.effectFilterSelected
                : R.color.effectFilterUnselected;
        label.setTextColor(ContextCompat.getColor(label.getContext(), resId));
    }

    public boolean applyingFilter = false;

    /**
     * Shows the strip with the same entry effect used for the seek bar: it slides up from 200 px
     * below while fading in, both over 75 ms.
     */
    public void showSelectionAnimated()
    {
        scrollView.setVisibility(View.VISIBLE);
        // analogous animation
        TranslateAnimation slideUpWrapper = new TranslateAnimation(0, 0, 200, 0);
        slideUpWrapper.setDuration(75);
        AlphaAnimation fadeInWrapper = new AlphaAnimation(0, 1);
        fadeInWrapper.setInterpolator(new DecelerateInterpolator());
        fadeInWrapper.setDuration(75);
        // false keeps each child's own interpolator, so only the fade decelerates while the slide
        // keeps its default.
        AnimationSet animationWrapper = new AnimationSet(false);
        animationWrapper.addAnimation(slideUpWrapper);
        animationWrapper.addAnimation(fadeInWrapper);
        scrollView.setAnimation(animationWrapper);
    }

    /////////////////////////////////////////////////////////////////////////////
    // GETTER & SETTER /////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    public EffectFilter getSelectedEffectFilterType()
    {
        return selectedEffectType;
    }

    @Override
    public ViewManager getViewManager()
    {
        return viewManager;
    }

    public void setApplyingFilter(boolean applying)
    {
        applyingFilter = applying;
    }

    /////////////////////////////////////////////////////////////////////////////
    // View.OnClickListener ////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    public class EffectLongClickListener implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(View view)
        {
            // Captured before selectLabel overwrites selectedEffectType, so listeners receive the
            // previous effect.
            final EffectFilter oldEffect = selectedEffectType;
            // select label provided; break if same label has already been selected
            if (!selectLabel(EffectFilterView.this, view, true))
            {
                // With force true, selectLabel fails only for a view that is not a TextView.
                return false;
            }
            // seek to intensity value
            float intensitySeekVal = intensitySeekBar.getProgress() / 100f;
            // resolve new effect and apply (notify listeners)
            applyEffectChange(EffectFilterView.this, selectedEffectType, oldEffect, intensitySeekVal);
            // show seek panel

            scrollView.setVisibility(View.GONE);
            // Replaces the label strip with the seek bar, which slides and fades in the same way;
            // show() later reverses the swap.
            intensitySeekBar.setVisibility(View.VISIBLE);
            TranslateAnimation slideUpWrapper = new TranslateAnimation(0, 0, 200, 0);
            slideUpWrapper.setDuration(75);
            AlphaAnimation fadeInWrapper = new AlphaAnimation(0, 1);
            fadeInWrapper.setInterpolator(new DecelerateInterpolator());
            fadeInWrapper.setDuration(75);
            AnimationSet animationWrapper = new AnimationSet(false);
            animationWrapper.addAnimation(slideUpWrapper);
            animationWrapper.addAnimation(fadeInWrapper);
            intensitySeekBar.setAnimation(animationWrapper);
            // break further propagation of event
            return true;
        }
    }

    public class EffectLabelClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Read before selectLabel replaces it, so listeners receive both old and new effect.
            final EffectFilter oldEffect = selectedEffectType;
            // select label provided; break if same label has already been selected
            if (!selectLabel(EffectFilterView.this, view, false))
            {
                // A tap on the label that is already selected ends here, so no change event fires.
                return;
            }
            // seek to intensity value
            float intensitySeekVal = intensitySeekBar.getProgress() / 100f;
            // resolve new effect and apply (notify listeners)
            applyEffectChange(EffectFilterView.this, selectedEffectType, oldEffect, intensitySeekVal);
        }
    }
}
