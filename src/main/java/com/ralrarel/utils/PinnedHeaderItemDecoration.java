package com.ralrarel.utils;

/**
 * Holds the contract an adapter offers for pinned section headers.
 */
public class PinnedHeaderItemDecoration {
    public interface PinnedHeaderAdapter {
        /** Whether rows of this view type are section headers. */
        boolean isPinnedViewType(int viewType);
    }
}
