package co.prirovel.entities;

/**
 * A drawer row: its text, its icon and the id that tells the rows apart.
 */
public class PrirovelMenuItem {

    String text;
    int resource;
    int id;

    public PrirovelMenuItem(String text, int resource, int id) {
        this.text = text;
        this.resource = resource;
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public int getResource() {
        return resource;
    }

    public int getId() {
        return id;
    }
}
