/*
 * Process-wide lazy singleton holding the apartment lists shown by the app, plus a selector saying
 * which one is current. Callers set a list or a review apartment, set currentApartments to its
 * code, then read getRelevantApartments; clearCache drops the lists and resets the selector to -1.
 */
package co.prirovel.singletons;

import co.prirovel.entities.Apartment;
import co.prirovel.entities.ApartmentPushed;
import co.prirovel.helpers.PrirovelSpHelper;

import java.util.ArrayList;
import java.util.List;

public class ApartmentsManager {
    /**
     * Selector codes: 1 hunt, 2 random, 3 pushed, 4 search, 5 review; -1 means none selected.
     */
    private int currentApartments = -1;
    private static ApartmentsManager instance;
    private List<Apartment> apartmentsRandom; //=2
    private List<Apartment> apartmentsPushed; //=3
    private List<ApartmentPushed> pushedSmallApartments;
    private List<Apartment> apartmentsSearch; //=4
    private List<Apartment> apartmentsHunt; //=1
    private Apartment apartmentReview; //=5

    private ApartmentsManager() {
    }

    /**
     * Lazy creation without locking; the first caller creates the instance.
     */
    public static ApartmentsManager getInstance() {
        if (instance == null) {
            instance = new ApartmentsManager();
        }
        return instance;
    }

    /**
     * Any code outside 1 to 5, such as the initial -1, yields a new empty list that is not stored.
     * Code 5 wraps the review apartment in a one-element list, which holds null if no review is
     * set.
     */
    public List<Apartment> getRelevantApartments() {
        if (currentApartments == 1) {
            return getApartmentsHunt();
        } else if (currentApartments == 2) {
            return getApartmentsRandom();
        } else if (currentApartments == 3) {
            return getApartmentsPushed();
        } else if (currentApartments == 4) {
            return getApartmentsSearch();
        } else if (currentApartments == 5) {
            List<Apartment> ap = new ArrayList<>();
            ap.add(apartmentReview);
            return ap;
        } else {
            return new ArrayList<>();
        }
    }

    public void saveApartmentsLocally(String key, String apartmentsStr) {
        PrirovelSpHelper.saveString(key, apartmentsStr);
    }


    /**
     * Getters create and store an empty list on first use, so they never return null and changes
     * made to the returned list persist in the manager.
     */
    public List<Apartment> getApartmentsHunt() {
        if (apartmentsHunt == null)
            apartmentsHunt = new ArrayList<>();
        return apartmentsHunt;
    }

    public void setApartmentsHunt(List<Apartment> apartmentsHunt) {
        this.apartmentsHunt = apartmentsHunt;
    }

    /**
     * Replaces the shared instance; passing null makes the next getInstance build a fresh one.
     */
    public static void setInstance(ApartmentsManager instance) {
        ApartmentsManager.instance = instance;
    }

    public List<Apartment> getApartmentsPushed() {
        if (apartmentsPushed == null)
            apartmentsPushed = new ArrayList<>();
        return apartmentsPushed;
    }

    public void setApartmentsPushed(List<Apartment> apartmentsPushed) {
        this.apartmentsPushed = apartmentsPushed;
    }

    public List<ApartmentPushed> getPushedSmallApartments() {
        if (pushedSmallApartments == null)
            pushedSmallApartments = new ArrayList<>();
        return pushedSmallApartments;
    }

    public void setPushedSmallApartments(List<ApartmentPushed> pushedSmallApartments) {
        this.pushedSmallApartments = pushedSmallApartments;
    }

    public List<Apartment> getApartmentsSearch() {
        if (apartmentsSearch == null)
            apartmentsSearch = new ArrayList<>();
        return apartmentsSearch;
    }

    public void setApartmentsSearch(List<Apartment> apartmentsSearch) {
        this.apartmentsSearch = apartmentsSearch;
    }

    /**
     * Unlike the getter, this always swaps in a new list, so references callers held to the old
     * one no longer reflect the manager.
     */
    public void initApartmentsSearch() {
        apartmentsSearch = new ArrayList<>();
    }

    public List<Apartment> getApartmentsRandom() {
        if (apartmentsRandom == null)
            apartmentsRandom = new ArrayList<>();
        return apartmentsRandom;
    }

    public void setApartmentsRandom(List<Apartment> apartmentsRandom) {
        this.apartmentsRandom = apartmentsRandom;
    }

    public int getCurrentApartments() {
        return currentApartments;
    }

    public void setCurrentApartments(int currentApartments) {
        this.currentApartments = currentApartments;
    }

    public Apartment getApartmentReview() {
        return apartmentReview;
    }

    public void setApartmentReview(Apartment apartmentReview) {
        this.apartmentReview = apartmentReview;
    }

    public void openDetailedApartment() {
    }

    /**
     * pushedSmallApartments is left as is; the getters recreate empty lists for the fields nulled
     * here, while getApartmentReview returns null.
     */
    public void clearCache() {
        apartmentsRandom = null;
        apartmentsSearch = null;
        apartmentsHunt = null;
        apartmentsPushed = null;
        apartmentReview = null;
        currentApartments = -1;
    }
}
