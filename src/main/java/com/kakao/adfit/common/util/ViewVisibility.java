/*
 * Finds which parts of views are on screen, in global coordinates, and walks view trees to report
 * the visible areas to a ViewVisitor. traverseVisible clips each view to a given rectangle and
 * stops at branches that are empty or skipped. For groups the visitor descends into, it reports
 * their children instead of the group. visitSiblingsAbove runs that walk, at each ancestor level,
 * on the siblings that come after the view in child order, which are drawn above it by default.
 */
package com.kakao.adfit.common.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

public class ViewVisibility {

    public static Rect intersectVisible(Rect clip, @NonNull View view, Rect outRect) {
        getVisibleRect(view, outRect);
        // An empty rect is also cleared, because intersect leaves the rect unchanged when it does
        // not meet clip.
        if (outRect.isEmpty() || !outRect.intersect(clip)) {
            outRect.setEmpty();
        }
        return outRect;
    }

    /**
     * View의 화면상 영역을 전역 좌표 기준으로 반환한다.
     */
    public static Rect getVisibleRect(@NonNull View view, Rect outRect) {
        // Views that are hidden or have no on-screen area give an empty rect.
        if (!view.isShown() || !view.getGlobalVisibleRect(outRect, null)) {
            outRect.setEmpty();
        }
        return outRect;
    }

    public static void traverseVisible(Rect clip, @NonNull View view, @NonNull ViewVisitor visitor,
                                       @NonNull Rect rect) {
        if (visitor.shouldSkip(view)) {
            return;
        }
        // One rect object is reused through the whole recursion, so onVisibleView gets it filled
        // for that view and must copy it to keep the value.
        intersectVisible(clip, view, rect);
        if (rect.isEmpty()) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // A group the visitor descends into is not reported itself; only its visible children
            // are.
            if (visitor.shouldDescend(viewGroup)) {
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = viewGroup.getChildAt(i);
                    traverseVisible(clip, child, visitor, rect);
                }
                return;
            }
        }
        visitor.onVisibleView(view, rect);
    }

    /**
     * 주어진 뷰에서 부모를 타고 오르면서 위쪽에 있는 형제뷰들을 순서대로 방문하여 VISIBLE 여부를 판단한다.
     */
    public static void visitSiblingsAbove(@NonNull View view, Rect clip, @NonNull ViewVisitor visitor) {
        ViewParent parent = view.getParent();
        Rect rect = new Rect();
        while (parent != null && parent instanceof ViewGroup) {
            ViewGroup parentViewGroup = ((ViewGroup) parent);
            int childCount = parentViewGroup.getChildCount();
            // incr becomes 1 once view is found, so only the children after it in order are
            // traversed.
            for (int i = 0, incr = 0; i < childCount; i++) {
                View child = parentViewGroup.getChildAt(i);
                if (child == view) {
                    incr = 1;
                } else if (incr != 0) {
                    traverseVisible(clip, child, visitor, rect);
                }
            }
            // Moves up one level and repeats the scan with the parent as the reference view, until
            // the parent is not a ViewGroup.
            view = parentViewGroup;
            parent = view.getParent();
        }
    }

    public interface ViewVisitor {

        boolean shouldSkip(@NonNull View view);

        boolean shouldDescend(@NonNull ViewGroup viewGroup);

        void onVisibleView(@NonNull View view, @NonNull Rect viewRect);
    }
}
