package co.prirovel.entities;

import co.prirovel.fragments.FBase;

/**
 * A fragment together with the tag it is added under.
 */
public class FragmentWrapper {

    FBase fragment;
    String theTag;

    public FBase getFragment() {
        return fragment;
    }

    public void setFragment(FBase fragment) {
        this.fragment = fragment;
    }

    public String getTheTag() {
        return theTag;
    }

    public void setTheTag(String theTag) {
        this.theTag = theTag;
    }
}
