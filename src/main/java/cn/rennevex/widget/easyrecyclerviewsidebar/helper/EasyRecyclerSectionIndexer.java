package cn.rennevex.widget.easyrecyclerviewsidebar.helper;

import java.util.List;

import cn.rennevex.widget.easyrecyclerviewsidebar.sections.EasySection;

/** An adapter that groups its rows into side-bar sections. */
public interface EasyRecyclerSectionIndexer<T extends EasySection> {
    List<T> getSections();

    int getPositionForSection(int sectionIndex);

    int getSectionForPosition(int position);
}
