/*
 * Grid layout manager for the gallery list. It runs the normal grid layout, but if an
 * IndexOutOfBoundsException is thrown while laying out children it logs the exception under the
 * tag GalleryListLm and returns instead of letting the exception escape.
 */
package com.aw.mandalaapp.view.gallery;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryListLayoutManager extends GridLayoutManager
{
    public GalleryListLayoutManager(Context context, int spanCount)
    {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler,
                                 RecyclerView.State state)
    {
        try
        {
            super.onLayoutChildren(recycler, state);
        }
        catch (IndexOutOfBoundsException exception)
        {
            Log.e("GalleryListLm", "IndexOutOfBoundsException in onLayoutChildren", exception);
        }
    }
}
