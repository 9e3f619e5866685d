/*
 * Flattens sections into adapter positions: layoutPositions fills two parallel arrays that map
 * each position to its section and to its index within that section, and getItemViewType and
 * onBindViewHolder only look positions up there. The map is rebuilt on every getItemCount call and
 * on a full data-set change. For example, two sections with two items and a footer in the first
 * and one item in the second give six positions: header 0, items 0 and 1, footer, header 1, item
 * 0.
 */
package zenlaRen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter laid out in sections: each section is a header, its items and an
 * optional footer. Subclasses give the counts and build and bind the three kinds of rows.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * All three view types are negative constants, and onCreateViewHolder hands the type on
     * unchanged to the matching builder.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    /** For each adapter position: its section, and its index in the section (-1 header, -2 footer). */
    private int[] sectionOf = new int[0];
    private int[] indexOf = new int[0];
    /**
     * The length of both arrays, cached from the last rebuild.
     */
    private int count;

    public SectionedRecyclerViewAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                layoutPositions();
            }
        });
    }

    private void layoutPositions() {
        int total = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            // Every section adds a header row, even one with no items.
            total += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        sectionOf = new int[total];
        indexOf = new int[total];
        int p = 0;
        for (int s = 0; s < sections; s++) {
            sectionOf[p] = s;
            indexOf[p++] = -1;
            // The subclass must give the same counts here as in the sizing loop above, or the
            // writes overrun the arrays or leave positions unfilled.
            for (int i = 0; i < getItemCountForSection(s); i++) {
                sectionOf[p] = s;
                indexOf[p++] = i;
            }
            if (hasFooterInSection(s)) {
                sectionOf[p] = s;
                indexOf[p++] = -2;
            }
        }
        count = total;
    }

    @Override
    public int getItemCount() {
        layoutPositions();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the map from the last rebuild, so position must be below that rebuild's count.
        if (indexOf[position] == -1) {
            return TYPE_SECTION_HEADER;
        }
        return indexOf[position] == -2 ? TYPE_SECTION_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        }
        if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    /**
     * The casts are unchecked: the holder built for each type must be the H, F or VH class its
     * bind method expects, or the call fails with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = sectionOf[position];
        int index = indexOf[position];
        if (index == -1) {
            onBindSectionHeaderViewHolder((H) holder, section);
        } else if (index == -2) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            onBindItemViewHolder((VH) holder, section, index);
        }
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
