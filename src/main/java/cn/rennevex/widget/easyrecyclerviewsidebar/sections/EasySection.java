package cn.rennevex.widget.easyrecyclerviewsidebar.sections;

/** One entry of the side bar: the letter its rows start with. */
public class EasySection {
    public final String letter;

    public EasySection(String letter) {
        this.letter = letter;
    }
}
