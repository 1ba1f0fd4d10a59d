/*
 * Maps a key to a renderer, and a section and content pair to a view type.
 */
package cn.norvavio.work.base.widget.adapter.sectioned;

import cn.norvavio.work.base.widget.adapter.section.SectionItemRenderer;

public interface SectionLookup<SEC, CON> {
    SectionItemRenderer findHolder(Object o);

    int typeOf(SEC s, CON c);
}
