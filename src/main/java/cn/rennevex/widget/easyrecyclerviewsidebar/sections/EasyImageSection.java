package cn.rennevex.widget.easyrecyclerviewsidebar.sections;

/** A side-bar entry shown as an image rather than a letter; it never merges with the next rows. */
public class EasyImageSection extends EasySection {
    public EasyImageSection(String letter) {
        super(letter);
    }
}
