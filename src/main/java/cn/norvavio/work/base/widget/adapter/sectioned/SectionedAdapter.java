/*
 * Stores a list of DataSource sections and flattens them into adapter positions through a
 * SectionIndexer built over that list in onAttach. The indexer tells header positions from item
 * positions and maps each position to its section and item index. Headers take their view type
 * from the section's getCount value, and items take theirs from typeOf. The indexer is created
 * only in onAttach. getViewType, the bind methods, notifyUpdate, getItemCount and onDetach
 * therefore need onAttach to have run first, or they fail with NullPointerException.
 */
package cn.norvavio.work.base.widget.adapter.sectioned;

import android.support.v7.widget.RecyclerView;

import cn.norvavio.work.base.widget.adapter.BaseSectionAdapter;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.base.widget.adapter.section.SectionIndexer;
import cn.norvavio.work.base.widget.adapter.section.SectionItemRenderer;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter<SEC extends DataSource, CON> implements ItemAdapter, SectionLookup<SEC, CON> {
    private List<SEC> sections = new ArrayList<>();
    private SectionIndexer pager;

    @Override
    public int getViewType(int position) {
        return pager.isHeader(position) ? sectionTypeAt(position) : itemTypeAt(position);
    }

    private int itemTypeAt(int position) {
        CON con = itemAt(position);
        return typeOf(sectionAt(position), con);
    }

    private int sectionTypeAt(int position) {
        DataSource section = pager.getSectionForPosition(position);
        // A header's view type is its section's getCount value, or -1 when no section maps to the
        // position.
        return section == null ? -1 : section.getCount();
    }

    public void insertItem(int index, SEC section) {
        // index == size appends at the end; a larger index or a null section is ignored, and a
        // negative index makes ArrayList.add throw IndexOutOfBoundsException.
        if (section != null && index <= sections.size()) {
            sections.add(index, section);
        }
    }

    /**
     * SEC erases to DataSource, so a non-DataSource argument fails here with ClassCastException.
     */
    @Override
    public void insertItem(int index, Object o) {
        this.insertItem(index, (SEC) o);
    }

    private SEC sectionAt(int position) {
        return (SEC) pager.getSectionForPosition(position);
    }

    public void addSection(SEC s) {
        if (s != null) {
            sections.add(s);
        }
    }

    private CON itemAt(int position) {
        int index = pager.getItemIndex(position);
        SEC section = sectionAt(position);
        // Yields null when no section maps to the position or the item index is at or past the
        // section size.
        return section != null && index < section.getSize() ? (CON) section.getItem(index) : null;
    }

    /**
     * Finds the section through its section index rather than by position, and also yields null
     * for a negative item index.
     */
    private CON contentAt(int position) {
        DataSource section = pager.getSection(sectionIndex(position));
        if (section != null) {
            int index = pager.getItemIndex(position);
            return index < 0 || section.getSize() <= index ? null : (CON) section.getItem(index);
        }
        return null;
    }

    private int sectionIndex(int position) {
        return pager.getSectionIndex(position);
    }

    @Override
    public void bindHolder(SectionItemRenderer holder, int position) {
        if (holder != null) {
            // Content rows bind with their section and item; header rows bind with the section and
            // its current item, and a header with no section is not bound.
            if (!pager.isHeader(position)) {
                holder.onViewAttachedToWindow(pager.getSectionForPosition(position), contentAt(position), position);
            } else {
                DataSource section = pager.getSectionForPosition(position);
                if (section != null) holder.onViewAttachedToWindow(section, (CON) section.getCurrent(), position);
            }
        }
    }

    @Override
    public void bindHolderWithPayload(SectionItemRenderer holder, int position, Object payload) {
        if (holder != null) {
            if (!pager.isHeader(position)) {
                DataSource section = pager.getSectionForPosition(position);
                holder.handleData(section, contentAt(position), position);
                // For the last item of a section, handleBottomItem follows handleData: with a
                // section of size 4, item index 3 triggers it.
                if (section != null && (pager.getItemIndex(position) == section.getSize() - 1)) {
                    holder.handleBottomItem(contentAt(position), position);
                }
            } else {
                DataSource section = pager.getSectionForPosition(position);
                if (section != null) holder.handleData(section, (CON) section.getCurrent(), position);
            }
        }
    }

    @Override
    public void setAll(List list) {
        // A null list is ignored; otherwise it replaces all sections, and its elements are assumed
        // to be SEC.
        if (list != null) {
            sections.clear();
            sections.addAll(list);
        }
    }

    @Override
    public void notifyUpdate(Object... payloads) {
        // Here payloads[1] is a section index, not an adapter position. The count is clamped to
        // the section size: a count of 10 on a section of 4 items updates 4 holders from that
        // section's start. An out-of-range index makes sections.get throw.
        if (payloads != null && payloads.length >= 3) {
            RecyclerView recyclerView = (RecyclerView) payloads[0];
            int position = (int) payloads[1];
            int size = (int) payloads[2];
            if (size > 0) {
                SEC section = sections.get(position);
                if (section != null) {
                    int start = pager.getSectionStart(position);
                    int limit = section.getSize();
                    int maxCount = limit > size ? size : limit;
                    dispatchUpdate(recyclerView, start, maxCount, payloads);
                }
            }
        }
    }

    @Override
    public SectionItemRenderer createHolder(Object o) {
        return findHolder(o);
    }

    @Override
    public void onAttach() {
        // The indexer is built once and then reused; later attaches only re-run initCaches.
        if (pager == null) {
            pager = new SectionIndexer<>(sections);
        }
        pager.initCaches();
    }

    @Override
    public void onDetach() {
        pager.clear();
    }

    @Override
    public void notifyPayload(Object... payloads) {
        // Unlike notifyUpdate, the position is an adapter position used directly and the count is
        // not clamped to any section.
        if (payloads != null && payloads.length >= 3) {
            RecyclerView recyclerView = (RecyclerView) payloads[0];
            int position = (int) payloads[1];
            int size = (int) payloads[2];
            dispatchUpdate(recyclerView, position, size, payloads);
        }
    }

    public void removeSection(SEC s) {
        if (s != null) {
            // Removes the first section that equals s.
            sections.remove(s);
        }
    }

    @Override
    public void addItem(Object o) {
        addSection((SEC) o);
    }

    @Override
    public void clearItems() {
        if (sections != null) {
            sections.clear();
        }
    }

    @Override
    public void removeItem(Object o) {
        removeSection((SEC) o);
    }

    @Override
    public List<SEC> getItems() {
        return sections;
    }

    @Override
    public int getItemCount() {
        // The count comes from the indexer, covering headers and items, not from sections.size().
        return pager.getTotalCount();
    }


    /**
     * Same walk as in FlatAdapter: positions without a bound ItemHolder are skipped, and a count
     * of zero or less does nothing.
     */
    private void dispatchUpdate(RecyclerView recyclerView, int position, int size, Object[] payloads) {
        for (int i = 0; i<size; i++){
            RecyclerView.ViewHolder holder =  recyclerView.findViewHolderForAdapterPosition(position + i);
            if (holder instanceof BaseSectionAdapter.ItemHolder) {
                BaseSectionAdapter.ItemHolder itemHolder = (BaseSectionAdapter.ItemHolder) holder;
                if (itemHolder != null) {
                    itemHolder.item.onPosUpdate(payloads);
                }
            }
        }
    }
}
