/*
 * Maps flat adapter positions onto a list of sections, where each section adds its getSize() rows
 * plus one leading header row when its isEmpty() reports true. The compute methods walk the
 * sections in order, adding up each section's start position, and store results in sparse-array
 * caches that the matching get methods check first. initCaches must run before any lookup because
 * the caches are null until then, and clear resets them after the sections change.
 */
package cn.norvavio.work.base.widget.adapter.section;

import android.util.SparseArray;

import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.List;

public class SectionIndexer<SEC extends DataSource> {

    /**
     * Marks cachedCount as not yet computed; getTotalCount recomputes while it holds this value.
     */
    final private int noValue = -1;
    List<SEC> sections;
    private int cachedPosition;
    private int cachedCount;
    private SparseArray<Integer> itemIndexCache;
    private SparseArray<Integer> sectionCache;
    private SparseArray<Integer> sectionStartCache;

    public SectionIndexer(List<SEC> sec) {
        sections = sec;
    }

    private boolean hasHeader(int section) {
        boolean result = false;
        if (sections != null && !sections.isEmpty()) {
            SEC sec = sections.get(section);
            result = sec == null ? false : sec.isEmpty();
        }
        return result;
    }

    // Index of the item inside its section; the header row, if any, is not counted.
    private int computeItemIndex(int position) {
        int itemIndex = 0;
        int sectioncount = getSectionCount();
        int sectionStart = 0;
        int sectionEnd = 0;
        for (int i = 0; i < sectioncount; i++) {
            sectionStartCache.append(i, sectionStart);

            sectionEnd = sectionStart + getSectionItemCount(i) + (hasHeader(i) ? 1 : 0);

            if (position >= sectionStart && position < sectionEnd) {
                // With sections of size 2 (with header) and 3 (without), section 1 starts at 3, so
                // position 4 gives 4 - 3 - 0 = 1. A position past the last section returns 0 and
                // is not cached.
                itemIndex = position - sectionStart - (hasHeader(i) ? 1 : 0);
                itemIndexCache.append(position, itemIndex);
                break;
            }
            sectionStart = sectionEnd;
        }
        return itemIndex;
    }

    private int getSectionItemCount(int section) {
        int result = 0;
        if (sections != null && !sections.isEmpty()) {
            SEC sec = sections.get(section);
            result = sec == null ? 0 : sec.getSize();

        }
        return result;
    }

    public int getSectionIndex(int position) {
        Integer sectionIndex = sectionCache.get(position);
        if (sectionIndex != null) {
            return sectionIndex;
        }

        return computeSectionIndex(position);
    }

    public void initCaches() {
        itemIndexCache = new SparseArray<>();
        sectionCache = new SparseArray<>();
        sectionStartCache = new SparseArray<>();
        cachedPosition = noValue;
        cachedCount = noValue;
    }

    public void clear() {
        itemIndexCache.clear();
        sectionCache.clear();
        sectionStartCache.clear();
        cachedPosition = noValue;
        cachedCount = noValue;
    }

    public boolean isHeader(int position) {
        // A position already recorded as a section start is answered from that section's header
        // flag; any other position falls back to the full walk.
        if (sectionStartCache.indexOfValue(position) >= 0) {
            return hasHeader(sectionStartCache.indexOfValue(position));
        }
        return computeIsHeader(position);

    }

    public int getTotalCount() {
        if (cachedCount != -1) {
            return cachedCount;
        }
        return computeTotalCount();
    }

    /**
     * True only when the position equals a section's start and that section has a header; with
     * sections [2 with header, 3 without], position 0 is a header and position 3 is not.
     */
    public boolean computeIsHeader(int position) {

        int sectionCount = getSectionCount();
        int sectionStart = 0;
        int sectionEnd = 0;

        for (int i = 0; i < sectionCount; i++) {
            sectionStartCache.append(i, sectionStart);

            sectionEnd = sectionStart + getItemCount(i) + (hasHeader(i) ? 1 : 0);
            if (position == sectionStart && hasHeader(i)) {
                return true;
            }
            sectionStart = sectionEnd;
        }
        return false;
    }

    /**
     * Sums each section's rows plus its header row and stores the result in cachedCount, so later
     * getTotalCount calls skip the walk until clear or initCaches resets it.
     */
    public int computeTotalCount() {
        int itemCount = 0;

        int totalCount = 0;
        int sectionCount = getSectionCount();

        for (int i = 0; i < sectionCount; i++) {
            itemCount = getItemCount(i);
            itemCount += hasHeader(i) ? 1 : 0;
            totalCount += itemCount;
        }

        cachedCount = totalCount;
        return cachedCount;
    }

    public int getItemCount(int section) {
        SEC sec = getSection(section);
        return sec == null ? 0 : sec.getSize();
    }

    /**
     * Requires a non-null sections list.
     */
    public int getSectionCount() {
        return sections.size();
    }

    public SEC getSection(int section) {
        if (sections != null && sections.size() > section)
            return sections.get(section);
        return null;
    }

    public int computeSectionIndex(int position) {
        int sectionCount = getSectionCount();

        int sectionStart = 0;
        int sectionEnd = 0;

        for (int i = 0; i < sectionCount; i++) {
            sectionStartCache.append(i, sectionStart);

            sectionEnd = sectionStart + getItemCount(i) + (hasHeader(i) ? 1 : 0);

            if (position >= sectionStart && position < sectionEnd) {
                sectionCache.append(position, i);
                return i;
            }

            sectionStart = sectionEnd;
        }
        // Positions beyond the last section fall through to section 0 and are not cached.
        return 0;
    }

    public int getItemIndex(int position) {
        Integer itemIndex = itemIndexCache.get(position);
        if (itemIndex != null) {
            return itemIndex;
        }
        return computeItemIndex(position);
    }

    public SEC getSectionForPosition(int position) {
        return getSection(getSectionIndex(position));
    }

    /**
     * This cache is filled only by the compute walks, so one of them must have reached the section
     * since the last clear; otherwise unboxing the missing value fails.
     */
    public int getSectionStart(int section) {
        return sectionStartCache.get(section);
    }


}
