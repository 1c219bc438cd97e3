/*
 * Stand-in for com.github.CymChad:BaseRecyclerViewAdapterHelper (2.x API), which no registry here
 * serves: a BaseQuickAdapter over SectionEntity items, where header items take the section head
 * layout, across the whole width of a grid, and bind through convertHead.
 */
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public abstract class BaseSectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    static final int SECTION_HEADER_VIEW = 0x444;

    protected int mSectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        mSectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertHead(K helper, T item);

    @Override
    int getDefItemViewType(int index) {
        return mData.get(index).isHeader ? SECTION_HEADER_VIEW : 0;
    }

    @Override
    boolean isFullSpan(int viewType) {
        return viewType == SECTION_HEADER_VIEW || super.isFullSpan(viewType);
    }

    @Override
    int getLayoutResId(int viewType) {
        return viewType == SECTION_HEADER_VIEW ? mSectionHeadResId : super.getLayoutResId(viewType);
    }

    @Override
    void bind(K holder, T item) {
        if (item.isHeader) {
            convertHead(holder, item);
        } else {
            convert(holder, item);
        }
    }
}
