/*
 * Stand-in for com.github.CymChad:BaseRecyclerViewAdapterHelper (2.x API), which no registry here
 * serves: a RecyclerView adapter over a list that inflates one row layout and binds each item
 * through convert(holder, item). Header views added with addHeaderView share one row above the
 * items. Rows counted by getItemCount beyond the header and the items are empty. A tap on an item
 * row calls setOnItemClick(row, index in the data); openLoadAnimation animates rows as they first
 * appear.
 */
package com.chad.library.adapter.base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    static final int HEADER_VIEW = 0x111;
    static final int EMPTY_ROW = 0x555;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int mLayoutResId;
    protected List<T> mData;
    private LinearLayout mHeaderLayout;
    private int mAnimationType;
    private int mLastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data != null ? data : new ArrayList<T>();
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /** 1 while header views are added, else 0. */
    public int getHeaderLayoutCount() {
        return mHeaderLayout != null && mHeaderLayout.getChildCount() > 0 ? 1 : 0;
    }

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderLayout.addView(header);
        notifyDataSetChanged();
    }

    /** Takes the header views out, so they can go into another adapter. */
    public void removeAllHeaderView() {
        if (getHeaderLayoutCount() > 0) {
            mHeaderLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    /**
     * Animates each row once, when it first comes into view: 1 fades in, 2 scales in, 3 slides in
     * from the bottom, 4 from the left, 5 from the right.
     */
    public void openLoadAnimation(int animationType) {
        mAnimationType = animationType;
    }

    /** Called when an item row is tapped, with the item's index in getData(). */
    public void setOnItemClick(View v, int position) {
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        if (position < headers) {
            return HEADER_VIEW;
        }
        int index = position - headers;
        return index < mData.size() ? getDefItemViewType(index) : EMPTY_ROW;
    }

    /** The view type of the item at index; subclasses with more row layouts tell them apart here. */
    int getDefItemViewType(int index) {
        return 0;
    }

    /** Whether rows of this type take the whole width of a grid. */
    boolean isFullSpan(int viewType) {
        return viewType == HEADER_VIEW || viewType == EMPTY_ROW;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        if (viewType == HEADER_VIEW) {
            ViewParent old = mHeaderLayout.getParent();
            if (old instanceof ViewGroup) {
                ((ViewGroup) old).removeView(mHeaderLayout);
            }
            return createBaseViewHolder(mHeaderLayout);
        }
        if (viewType == EMPTY_ROW) {
            View empty = new View(mContext);
            empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return createBaseViewHolder(empty);
        }
        final K holder = createBaseViewHolder(mLayoutInflater.inflate(getLayoutResId(viewType), parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getLayoutPosition() - getHeaderLayoutCount();
                if (index >= 0 && index < mData.size()) {
                    setOnItemClick(v, index);
                }
            }
        });
        return holder;
    }

    /** The row layout of an item view type. */
    int getLayoutResId(int viewType) {
        return mLayoutResId;
    }

    @SuppressWarnings("unchecked")
    private K createBaseViewHolder(View view) {
        // every adapter here holds its rows in a plain BaseViewHolder
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType != HEADER_VIEW && viewType != EMPTY_ROW) {
            bind(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    /** Binds one item row. */
    void bind(K holder, T item) {
        convert(holder, item);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isFullSpan(getItemViewType(position)) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int viewType = holder.getItemViewType();
        if (mAnimationType == 0 || viewType == HEADER_VIEW || viewType == EMPTY_ROW
                || holder.getLayoutPosition() <= mLastAnimatedPosition) {
            return;
        }
        mLastAnimatedPosition = holder.getLayoutPosition();
        View view = holder.itemView;
        Animator animator;
        switch (mAnimationType) {
            case 2:
                AnimatorSet scale = new AnimatorSet();
                scale.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f),
                        ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f));
                animator = scale;
                break;
            case 3:
                animator = ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight(), 0);
                break;
            case 4:
                animator = ObjectAnimator.ofFloat(view, "translationX", -view.getRootView().getWidth(), 0);
                break;
            case 5:
                animator = ObjectAnimator.ofFloat(view, "translationX", view.getRootView().getWidth(), 0);
                break;
            default:
                animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        }
        animator.setDuration(300).start();
    }
}
