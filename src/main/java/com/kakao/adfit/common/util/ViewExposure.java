/*
 * Decides whether a view counts as exposed by measuring how much of its area is visible and not
 * covered by views drawn above it. isExposed clips the view's visible rectangle to the display and
 * rejects the view if that area is below exposureRatio of its size. Otherwise getViewableRatio
 * samples the rectangle into a coarse grid and passes the grid as visitor to
 * ViewVisibility.visitSiblingsAbove. Each reported rectangle marks cells, fully in BooleanGrid or
 * by blended alpha in AlphaGrid, and uncovered cells over the view's total cells give the ratio
 * that must again reach exposureRatio.
 */
package com.kakao.adfit.common.util;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Arrays;

public class ViewExposure {

    /**
     * One grid cell per 8 pixels on each axis.
     */
    public static final float SAMPLE_STEP = 0.125f;

    public static float getViewableRatio(View contentView, Rect contentVisibleRect, float step, float alpha) {
        // Example: a 400x300 view gives 50x37 cells (37.5 truncates), 1850 cells in all.
        int contentWidth = (int) (contentView.getWidth() * step);
        int contentHeight = (int) (contentView.getHeight() * step);
        int contentSize = contentWidth * contentHeight;
        if (contentWidth <= 0 || contentHeight <= 0) {
            return 0;
        }

        int visibleWidth = (int) (contentVisibleRect.width() * step);
        int visibleHeight = (int) (contentVisibleRect.height() * step);
        int visibleSize = visibleWidth * visibleHeight;
        if (visibleWidth <= 0 || visibleHeight <= 0) {
            return 0;
        }

        // A visible area larger than the view is logged and treated as not viewable.
        if (contentSize < visibleSize) {
            AdLogger.debug("Invalid View Size : view = " + contentSize + ", visible = " + visibleSize);
            return 0;
        }

        ViewportGrid grid;
        // A threshold of 0 or below uses BooleanGrid, where any covering view counts whatever its
        // alpha.
        if (alpha <= 0f) {
            grid = new BooleanGrid(contentVisibleRect.left, contentVisibleRect.top,
                    visibleWidth, visibleHeight,
                    step);
        } else {
            grid = new AlphaGrid(contentVisibleRect.left, contentVisibleRect.top,
                    visibleWidth, visibleHeight,
                    step, alpha);
        }
        // If the walk throws, the ratio is still computed from the cells marked before the
        // failure.
        try {
            ViewVisibility.visitSiblingsAbove(
                    contentView,
                    contentVisibleRect,
                    grid
            );
        } catch (Throwable t) {
            AdLogger.debug("Failed to get viewable ratio: " + t, t);
        }
        // The divisor is the whole view, so parts off screen count as not viewable: 50x37 cells
        // with 1000 visible and 200 covered give 800/1850, about 0.43.
        return (float) (visibleSize - grid.countCovered()) / contentSize;
    }

    public static boolean isExposed(View contentView, int minWidth, int minHeight, float exposureRatio, float viewableRatio) {
        int contentWidth = contentView.getWidth();
        int contentHeight = contentView.getHeight();
        if (contentWidth < minWidth || contentHeight < minHeight) {
            AdLogger.debug("View is too small: " + contentWidth + 'x' + contentHeight);
            return false;
        }

        Rect exposeRect = new Rect();
        ViewVisibility.getVisibleRect(contentView, exposeRect);
        // The visible rectangle is clamped to the display bounds, so parts past the screen edges
        // do not count.
        exposeRect.left = Math.max(exposeRect.left, 0);
        exposeRect.top = Math.max(exposeRect.top, 0);
        exposeRect.right = Math.min(exposeRect.right, DisplayUtil.getWidth(contentView.getContext()));
        exposeRect.bottom = Math.min(exposeRect.bottom, DisplayUtil.getHeight(contentView.getContext()));

        // Example: a 300x250 view with a clipped 300x125 rectangle gives 0.5; the max of 1 avoids
        // dividing by zero when the size limits let a zero-size view through.
        float visibleRatio = (float) (exposeRect.width() * exposeRect.height()) / Math.max(contentWidth * contentHeight, 1);
        if (visibleRatio < exposureRatio) {
            AdLogger.debug("View is not exposed: ratio = " + visibleRatio);
            return false;
        }

        // viewableRatio becomes the grid's per-cell opacity threshold.
        float exposedRatio = getViewableRatio(contentView, exposeRect, SAMPLE_STEP, viewableRatio);
        AdLogger.debug("View is exposed: ratio = " + exposedRatio);

        // The same threshold is checked above as a cheap early exit before the grid walk.
        return exposedRatio >= exposureRatio;
    }

    /**
     * Base visitor that maps reported view rectangles into grid cells, measured from the
     * viewport's top-left corner.
     */
    static abstract class ViewportGrid implements ViewVisibility.ViewVisitor {

        public final int viewportLeft;
        public final int viewportTop;
        public final float scale;

        public ViewportGrid(int viewportLeft, int viewportTop, float step) {
            this.viewportLeft = viewportLeft;
            this.viewportTop = viewportTop;
            this.scale = step;
        }

        public static boolean hasVisibleDrawable(Drawable drawable) {
            if (drawable == null) return false;
            return getDrawableAlpha(drawable) != 0;
        }

        public static int getDrawableAlpha(Drawable drawable) {
            // Before API 19 only ColorDrawable exposes its alpha; any other drawable is treated as
            // opaque (255).
            if (Build.VERSION.SDK_INT >= 19) {
                return drawable.getAlpha();
            } else {
                if (drawable instanceof ColorDrawable) {
                    return ((ColorDrawable) drawable).getAlpha();
                } else {
                    return 0xff;
                }
            }
        }

        public static boolean hasNoVisibleBackground(View view) {
            if (hasVisibleDrawable(view.getBackground())) return false;
            if (hasVisibleDrawable(getForeground(view))) return false;
            return true;
        }

        public static Drawable getForeground(View view) {
            // View.getForeground exists from API 23; before that only FrameLayout has a foreground
            // here.
            if (Build.VERSION.SDK_INT >= 23) {
                return view.getForeground();
            }
            if (view instanceof FrameLayout) {
                return ((FrameLayout) view).getForeground();
            } else {
                return null;
            }
        }

        @Override
        public void onVisibleView(View view, Rect rect) {
            // Example: viewport left 100 with rect left 180 and right 260 at scale 0.125 gives
            // columns 10 up to 20, exclusive.
            int visibleLeft = (int) ((rect.left - viewportLeft) * scale);
            int visibleRight = (int) ((rect.right - viewportLeft) * scale);
            int visibleTop = (int) ((rect.top - viewportTop) * scale);
            int visibleBottom = (int) ((rect.bottom - viewportTop) * scale);
            fillCells(view, visibleLeft, visibleRight, visibleTop, visibleBottom);
        }

        @Override
        public boolean shouldSkip(View view) {
            // Hidden and fully transparent views are skipped, as is a plain View with nothing
            // visible in its background or foreground.
            if (!view.isShown()) return true;
            if (view.getAlpha() <= 0) return true;
            return view.getClass() == View.class && hasNoVisibleBackground(view);
        }

        @Override
        public boolean shouldDescend(ViewGroup group) {
            // A group is opened to check its children only when the group itself shows no
            // background or foreground.
            return hasNoVisibleBackground(group);
        }

        public abstract int countCovered();

        public abstract void fillCells(View view, int visibleLeft, int visibleRight, int visibleTop, int visibleBottom);
    }

    static class BooleanGrid extends ViewportGrid {

        public final boolean[][] cells;

        public BooleanGrid(int viewportLeft, int viewportTop,
                    int width, int height,
                    float scale) {
            super(viewportLeft, viewportTop, scale);
            // Cells are indexed [x][y]: width columns of height entries each.
            cells = new boolean[width][height];
        }

        @Override
        public int countCovered() {
            int count = 0;
            for (boolean[] row : cells) {
                for (boolean cell : row) {
                    if (cell) count++;
                }
            }
            return count;
        }

        @Override
        public void fillCells(View view, int visibleLeft, int visibleRight, int visibleTop, int visibleBottom) {
            for (int x = visibleLeft; x < visibleRight; x++) {
                // The fill end is exclusive, so entries visibleTop to visibleBottom - 1 are marked
                // in each column.
                Arrays.fill(cells[x], visibleTop, visibleBottom, true);
            }
        }
    }

    static class AlphaGrid extends ViewportGrid {

        public final float[][] cells;
        public final float alpha;

        public AlphaGrid(int viewportLeft, int viewportTop,
                  int width, int height,
                  float scale,
                  float alpha) {
            super(viewportLeft, viewportTop, scale);
            cells = new float[width][height];
            this.alpha = alpha;
        }

        @Override
        public int countCovered() {
            int count = 0;
            for (float[] row : cells) {
                for (float cell : row) {
                    // A cell counts once its blended opacity strictly exceeds the threshold.
                    if (cell > alpha) count++;
                }
            }
            return count;
        }

        @Override
        public void fillCells(View view, int visibleLeft, int visibleRight, int visibleTop, int visibleBottom) {
            float statedAlpha = view.getAlpha();
            // Only the view's own alpha is blended, not its drawables' alpha. Example: two views
            // at 0.5 raise a cell from 0 to 0.5, then to 0.75, which passes a 0.7 threshold.
            for (int x = visibleLeft; x < visibleRight; x++) {
                for (int y = visibleTop; y < visibleBottom; y++) {
                    // Blend this view's alpha into the coverage accumulated so far
                    cells[x][y] += (1f - cells[x][y]) * statedAlpha;
                }
            }
        }
    }
}
