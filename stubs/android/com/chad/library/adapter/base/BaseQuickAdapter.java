// Stands in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter: a RecyclerView adapter over a data list with item and child clicks, an empty view and a load-more footer.
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int TYPE_ITEM = 0, TYPE_FOOTER = 1, TYPE_EMPTY = 2;
    private static final int STATUS_DEFAULT = 0, STATUS_LOADING = 1, STATUS_FAIL = 2, STATUS_END = 3;

    private final int layoutResId;
    private List<T> mData;
    private RecyclerView recyclerView;
    private FrameLayout emptyLayout;
    private OnItemClickListener onItemClickListener;
    OnItemChildClickListener onItemChildClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private boolean endGone;
    private int loadStatus;
    private boolean animationOn;
    private int animationType;
    private boolean firstOnly = true;
    private int lastAnimatedPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        loadMoreEnable = true;
        loadStatus = STATUS_DEFAULT;
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        if (loadMoreListener != null) {
            loadMoreEnable = true;
            loadStatus = STATUS_DEFAULT;
        }
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) {
        mData.addAll(data);
        // This signals a full data change, so no insert animation runs; the library notifies only
        // the inserted range.
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        return holder instanceof BaseViewHolder ? ((BaseViewHolder) holder).getView(viewId) : null;
    }

    public boolean isLoading() {
        return loadStatus == STATUS_LOADING;
    }

    public void loadMoreComplete() {
        setLoadStatus(STATUS_DEFAULT, false);
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    public void loadMoreEnd(boolean gone) {
        setLoadStatus(STATUS_END, gone);
    }

    public void loadMoreFail() {
        setLoadStatus(STATUS_FAIL, false);
    }

    private void setLoadStatus(int status, boolean gone) {
        if (footerCount() == 0) {
            return;
        }
        loadStatus = status;
        endGone = gone;
        if (footerCount() == 0) {
            notifyItemRemoved(mData.size());
        } else {
            notifyItemChanged(mData.size());
        }
    }

    /** Load-more stays off while the items fit on the screen without scrolling, as seen once the rows are laid out. */
    public void disableLoadMoreIfNotFullPage() {
        if (recyclerView == null) {
            return;
        }
        setEnableLoadMore(false);
        final RecyclerView rv = recyclerView;
        rv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
                if (manager.findFirstCompletelyVisibleItemPosition() > 0
                        || manager.findLastCompletelyVisibleItemPosition() + 1 < getItemCount()) {
                    setEnableLoadMore(true);
                }
            }
        });
    }

    private void setEnableLoadMore(boolean enable) {
        int before = footerCount();
        loadMoreEnable = enable;
        int after = footerCount();
        if (before == 1 && after == 0) {
            notifyItemRemoved(mData.size());
        } else if (before == 0 && after == 1) {
            notifyItemInserted(mData.size());
        }
    }

    private int footerCount() {
        boolean shown = loadMoreListener != null && loadMoreEnable && !mData.isEmpty()
                && !(loadStatus == STATUS_END && endGone);
        return shown ? 1 : 0;
    }

    public void openLoadAnimation() {
        openLoadAnimation(1);
    }

    /** 1 fades rows in; 4 slides them in from the left. */
    public void openLoadAnimation(int animationType) {
        animationOn = true;
        this.animationType = animationType;
    }

    public void isFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    public void setNotDoAnimationCount(int count) {
        lastAnimatedPosition = count;
    }

    @Override
    public int getItemCount() {
        if (mData.isEmpty() && emptyLayout != null) {
            return 1;
        }
        return mData.size() + footerCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.isEmpty() && emptyLayout != null) {
            return TYPE_EMPTY;
        }
        return position < mData.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder;
        if (viewType == TYPE_EMPTY) {
            holder = new BaseViewHolder(emptyLayout);
        } else if (viewType == TYPE_FOOTER) {
            // The footer here is a plain TextView with fixed text; the library inflates a
            // load-more layout that can be swapped out.
            TextView footer = new TextView(parent.getContext());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, parent.getResources().getDisplayMetrics());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            footer.setGravity(Gravity.CENTER);
            footer.setTextColor(0xff888888);
            footer.setOnClickListener(v -> {
                if (loadStatus == STATUS_FAIL) {
                    loadStatus = STATUS_DEFAULT;
                    notifyItemChanged(mData.size());
                }
            });
            holder = new BaseViewHolder(footer);
        } else {
            holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(this, v, holder.getAdapterPosition());
                }
            });
        }
        holder.adapter = this;
        // This is always a plain BaseViewHolder cast to K, so an adapter whose K is a subclass
        // fails with ClassCastException where the holder is used as K; the library creates an
        // instance of K instead.
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_ITEM) {
            convert(holder, mData.get(position));
        } else if (type == TYPE_FOOTER) {
            if (loadStatus == STATUS_DEFAULT) {
                loadStatus = STATUS_LOADING;
                final RequestLoadMoreListener listener = loadMoreListener;
                recyclerView.post(listener::onLoadMoreRequested);
            }
            ((TextView) holder.itemView).setText(loadStatus == STATUS_FAIL ? "加载失败，请点我重试"
                    : loadStatus == STATUS_END ? "没有更多数据了" : "正在加载中...");
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        int position = holder.getLayoutPosition();
        if (!animationOn || holder.getItemViewType() != TYPE_ITEM || firstOnly && position <= lastAnimatedPosition) {
            return;
        }
        View view = holder.itemView;
        // Only type 4 slides in and every other type fades, whereas the library scales for 2 and
        // slides in from the bottom for 3 and from the right for 5.
        ObjectAnimator anim = animationType == 4
                ? ObjectAnimator.ofFloat(view, "translationX", -view.getRootView().getWidth(), 0)
                : ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        anim.setDuration(300).start();
        lastAnimatedPosition = position;
    }
}
