/*
 * Insets every grid cell by the same amount, so neighbouring cells end up one full spacing apart.
 */
package com.torradex.co;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spaces a grid's cells: each cell gets half the spacing on every side. */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacePx;

    public GridSpaceDecoration(Context context, float spaceDp) {
        // Example: spaceDp 8 at density 2 gives 8 × 2 / 2 = 8 px per side. Two adjacent cells then
        // sit 16 px apart, which is 8 dp, while the grid's outer edges get only the half.
        halfSpacePx = Math.round(spaceDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacePx, halfSpacePx, halfSpacePx, halfSpacePx);
    }
}
