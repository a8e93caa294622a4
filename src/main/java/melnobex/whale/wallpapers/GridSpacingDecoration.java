package melnobex.whale.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A border of the given width around and between the cells of a grid. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfBorder;

    public GridSpacingDecoration(Context context, float borderDp) {
        halfBorder = Math.round(borderDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfBorder, halfBorder, halfBorder, halfBorder);
    }
}
