package cn.rennevex.model;

/**
 * An entry of a spinner: the value and the text shown (toString).
 */
public class SpinnerData {
    private String value;
    private String text;

    public SpinnerData(String value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
