/*
 * Each item is a square ThumbView that rebuilds its template from its code with
 * LayoutGenerator.build on every draw and paints the cells inset from one another. Binding copies
 * the code and the selection into the view. A click stores the clicked position in selectedIndex,
 * rebinds every item so only that one is framed, then calls the listener.
 */
package modules.photo.app.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import modules.collage.core.engine.grid.layout.LayoutGenerator;

/**
 * The strip of collage layouts: each item draws the cells of one LayoutGenerator code, and a
 * click selects it and tells the listener its position.
 */
public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.ItemHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** The layout codes shown. */
    public int[] layouts;
    /**
     * Setting this field directly only shows after refresh.
     */
    public int selectedIndex = 0;
    private final OnItemClickListener listener;
    private final int cellColor;
    private final int selectedColor;
    private final boolean roundCells;
    private final boolean markSelection;

    /**
     * @param cellColor     fill of the drawn cells
     * @param selectedColor frame of the selected item
     * @param roundCells    whether the cells are drawn with round corners
     * @param markSelection whether the selected item gets a frame
     */
    public LayoutAdapter(int[] layouts, OnItemClickListener listener, int cellColor, int selectedColor,
            boolean roundCells, boolean markSelection) {
        this.layouts = layouts;
        this.listener = listener;
        this.cellColor = cellColor;
        this.selectedColor = selectedColor;
        this.roundCells = roundCells;
        this.markSelection = markSelection;
    }

    /**
     * Does not notify the list; call refresh afterwards.
     */
    public void setItems(int[] layouts) {
        this.layouts = layouts;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThumbView view = new ThumbView(parent.getContext());
        // Items are 64 dp squares; at a density of 2 that is 128 pixels.
        int size = Math.round(64 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ThumbView view = (ThumbView) holder.itemView;
        view.code = layouts[position];
        // With markSelection false no item is ever framed, though selectedIndex still follows
        // clicks.
        view.selected = markSelection && position == selectedIndex;
        view.invalidate();
        view.setOnClickListener(v -> {
            // Read at click time, because the position bound here can be stale after the list
            // changes; NO_POSITION means the item is no longer in the adapter.
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            selectedIndex = clicked;
            // Rebinds every item, so the previous frame is cleared.
            refresh();
            if (listener != null) {
                listener.onItemClick(clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return layouts == null ? 0 : layouts.length;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    private class ThumbView extends View {
        int code;
        boolean selected;
        private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ThumbView(Context context) {
            super(context);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int size = Math.min(getWidth(), getHeight());
            // Cells are inset by this gap on every side, so neighbours sit two gaps apart and the
            // outer margin is one gap: 128 pixels give a gap of 8.
            float gap = size / 16.0f;
            // Built at the drawn size so the corner points are already in view pixels.
            LayoutGenerator.Template template = LayoutGenerator.build(code, size, size, false);
            cellPaint.setColor(cellColor);
            for (android.graphics.PointF[] points : template.points) {
                // Corners 0 and 2 are the top-left and bottom-right of the cell.
                RectF cell = new RectF(points[0].x, points[0].y, points[2].x, points[2].y);
                cell.inset(gap, gap);
                float corner = roundCells ? gap : 0;
                canvas.drawRoundRect(cell, corner, corner, cellPaint);
            }
            if (selected) {
                framePaint.setColor(selectedColor);
                canvas.drawRect(0, 0, size, size, framePaint);
            }
        }
    }
}
