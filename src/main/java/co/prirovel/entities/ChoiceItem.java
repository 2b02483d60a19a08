package co.prirovel.entities;

/**
 * One row of a single-choice list: an id and the text shown.
 */
public class ChoiceItem {

    String id;
    String text;

    public ChoiceItem(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
