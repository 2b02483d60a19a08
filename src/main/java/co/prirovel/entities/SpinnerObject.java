/*
 * Pairs an id and display name with any attached object; toString returns the name, so widgets
 * that render items by toString show it.
 */
package co.prirovel.entities;

import java.util.Locale;

public class SpinnerObject implements Comparable<SpinnerObject> {

    private String  id;
    private String name;
    private Object object;
    public SpinnerObject(String id, String name, Object object){
        this.id = id;
        this.name = name;
        this.object = object;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Object getObject() {
        return object;
    }
    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString(){
        return name;
    }

    /**
     * Items are equal when their names match ignoring case under the default locale, whatever
     * their ids or objects; hashCode lowercases the same way so equal items hash alike, and a null
     * name throws.
     */
    @Override
    public boolean equals(Object another) {
        if (this == another)
            return true;
        if (another == null)
            return false;
        if (getClass() != another.getClass())
            return false;
        SpinnerObject spinnerOther = (SpinnerObject) another;
        if (!name.toLowerCase(Locale.getDefault()).equals(spinnerOther.name.toLowerCase(Locale.getDefault())))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return name.toLowerCase(Locale.getDefault()).hashCode();
    }

    /**
     * Orders by id, ignoring case, while equality uses the name: ("a", "Rome") and ("b", "ROME")
     * are equal yet compare below zero, so sorted and equality-based collections can treat them
     * differently.
     */
    @Override
    public int compareTo(SpinnerObject another) {
        return id.toLowerCase(Locale.getDefault()).compareTo(another.id.toLowerCase(Locale.getDefault()));

    }
}
