/*
 * Draws grid dividers for a RecyclerView laid out by a GridLayoutManager; with any other layout
 * manager the casts throw ClassCastException. getItemOffsets reserves gaps of leftRight and
 * topBottom pixels around items, and onDraw paints mDivider into those gaps, reading back the
 * decoration sizes that getItemOffsets set. Both methods branch on orientation. In a vertical grid
 * spans are columns, so lines go above rows and to the right of items; a horizontal grid mirrors
 * this with left and bottom lines. Span index and size come from the SpanSizeLookup, so an item
 * covering several spans counts as ending at its last span.
 */
package com.vallavan.vallavan.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridEntrust extends SpacesItemDecorationEntrust {
    public GridEntrust(int leftRight, int topBottom, int mColor) {
        super(leftRight, topBottom, mColor);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
        // Nothing to draw without a divider or when no children are attached.
        if (mDivider == null || manager.getChildCount() == 0) {
            return;
        }
        int spanCount = manager.getSpanCount();
        int childCount = parent.getChildCount();
        if (manager.getOrientation() == GridLayoutManager.VERTICAL) { //纵向布局
            boolean isFirstRow = false;
            boolean isEndRow = false;
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);


                int spanSize = spanSizeLookup.getSpanSize(position);
                int spanIndex = spanSizeLookup.getSpanIndex(position, manager.getSpanCount());
                // Decoration width minus leftRight plus 1, then halved with integer division: with
                // leftRight 10 and a left inset of 10 this is 1, and halving gives 0, so the line
                // touches the item.
                int dividerLeft = parent.getLayoutManager().getLeftDecorationWidth(child) + 1 - leftRight; //获取 item 的左偏移
                float dividerLeft_2 = dividerLeft / 2;  // 1/2 ，居中
                int dividerTop = parent.getLayoutManager().getBottomDecorationHeight(child) + 1 - topBottom; //获取 item 的下偏移
                float dividerTop_2 = dividerTop / 2;    // 1/2 ，居中
                // An item is in the first row when its span range ends within the first spanCount
                // positions: with spanCount 3, position 2 of size 1 gives 3 <= 3 and counts,
                // position 3 gives 4 and does not.
                isFirstRow = position + spanSize <= manager.getSpanCount(); // item 处于第一行
                // The horizontal line is drawn once per row, from the row's first item, across the
                // full width inset by the left decoration on each side.
                if (!isFirstRow && spanIndex == 0) {
                    //画上面的分割线(除去第一行)
                    int left = parent.getLayoutManager().getLeftDecorationWidth(child);     // left
                    int right = parent.getWidth() - parent.getLayoutManager().getLeftDecorationWidth(child);  // right
                    // Ends at the child's top minus the half offset, inside the band that the row
                    // above reserved with its bottom offset.
                    int top = (int) (child.getTop() - dividerTop_2) - topBottom;        // top
                    int bottom = top + topBottom;       // bottom
                    mDivider.setBounds(left, top, right, bottom);   // 设置 ColorDrawable 绘制
                    mDivider.draw(c);                               // 把画布画上 ColorDrawable
                }
                // Items whose span range reaches the last span get no right-hand line; with
                // spanCount 3, an item at index 1 of size 2 ends at 3 and is skipped.
                isEndRow = spanIndex + spanSize == spanCount;   // item 处于末尾
                if (!isEndRow) {
                    // 画右侧的分割线
                    int left = (int) (child.getRight() + dividerLeft_2);            // left
                    int right = left + leftRight;                               // right
                    int top = child.getTop();                                   // top
                    // For rows after the first, the vertical line extends up through the gap above
                    // so it meets the horizontal divider there.
                    if (position + spanSize - 1 >= spanCount) { // 不在第一行的 item
                        // 不加 topBottom了，div不全(等于拿顶上的div当底了)
                        top = (int) (top - dividerTop_2);//get 顶上 item 的上偏移
                    }
                    int bottom = (int) (child.getBottom() + dividerTop_2);          // botttom(是下移的，所以加)
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        } else {    // 横向布局
            boolean isFirstColumn = false;
            boolean isEndColumn = false;
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);


                int spanSize = spanSizeLookup.getSpanSize(position);
                int spanIndex = spanSizeLookup.getSpanIndex(position, manager.getSpanCount());
                // Same half-offset calculation as the vertical branch, taken from the right and
                // top decorations.
                int dividerLeft = parent.getLayoutManager().getRightDecorationWidth(child) + 1 - leftRight;//去除item右侧的div的宽度
                float dividerLeft_2 = dividerLeft / 2;
                int dividerTop = parent.getLayoutManager().getTopDecorationHeight(child) + 1 - topBottom;
                float dividerTop_2 = dividerTop / 2;
                // Same span test as the vertical branch, read here as the first column.
                isFirstColumn = position + spanSize <= manager.getSpanCount();
                // The left line is drawn once per column, from its first item, across the full
                // height inset by the top decoration on each side.
                if (!isFirstColumn && spanIndex == 0) {
                    //画左侧分割线(除去第一列)
                    int left = (int) (child.getLeft() - dividerLeft_2) - leftRight;     // left
                    int right = left + leftRight;
                    int top = parent.getLayoutManager().getTopDecorationHeight(child);     // top
                    int bottom = parent.getHeight() - parent.getLayoutManager().getTopDecorationHeight(child);  // bottom
                    mDivider.setBounds(left, top, right, bottom);   // 设置 ColorDrawable 绘制
                    mDivider.draw(c);                               // 把画布画上 ColorDrawable
                }

                isEndColumn = spanIndex + spanSize == spanCount;    // item 处于末尾
                if (!isEndColumn) {          // 画下方的分割线

                    int left = child.getLeft();                                   // left
                    // Items outside the first column extend their bottom line left into the gap
                    // before them.
                    if (position + spanSize - 1 >= spanCount) { // 不在第一列的 item
                        left = (int) (left - dividerLeft_2);//get 左侧 item 的左偏移
                    }
                    int right = (int) (child.getRight() + dividerTop_2);            // right
                    int top = (int) (child.getBottom() + dividerLeft_2);          // top
                    int bottom = top + topBottom;                               // bottom
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }

            }

        }
    }

    /**
     * Only sets insets: in a vertical grid every item gets left and bottom, the first row also
     * gets a top, and items ending at the last span also get a right, so outer gaps match inner
     * ones. The horizontal branch swaps the axes.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int childPosition = parent.getChildAdapterPosition(view);
        int spanCount = manager.getSpanCount();
        if (manager.getOrientation() == GridLayoutManager.VERTICAL) {
            //第一行
            if (lp.getSpanSize() + childPosition - 1 < spanCount) {
                outRect.top = topBottom;
            }
            if ((lp.getSpanIndex() + lp.getSpanSize()) == spanCount) {
                outRect.right = leftRight;
            }
            outRect.bottom = topBottom;
            outRect.left = leftRight;
        } else {
            //水平方向的
            //第一列
            if (lp.getSpanSize() + childPosition - 1 < spanCount) {
                outRect.left = leftRight;
            }
            if ((lp.getSpanIndex() + lp.getSpanSize()) == spanCount) {
                outRect.bottom = topBottom;
            }
            outRect.right = leftRight;
            outRect.top = topBottom;
        }
    }
}
