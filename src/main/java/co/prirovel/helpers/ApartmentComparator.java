/*
 * Sorts Apartment objects: each enum constant is one ordering, decending keeps or reverses any
 * comparator's order, and getComparator chains several constants so later ones only break ties
 * left by earlier ones, e.g. decending(getComparator(PRICE_SORT, LOCATION_SORT), false).
 */
package co.prirovel.helpers;

import co.prirovel.entities.Apartment;
import co.prirovel.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public enum ApartmentComparator implements Comparator<Apartment> {
    DATE_SAVED_SORT {
        public int compare(Apartment o1, Apartment o2) {
            int result = 0;
            try {
                // The pattern keeps only day, month and year, so items created on the same
                // calendar day compare as 0; if either string fails to parse, result also stays 0.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date1 = sdf.parse(DateUtil.getDateStringFromZero(o1.getTripItem().getCreatedAt()));
                Date date2 = sdf.parse(DateUtil.getDateStringFromZero(o2.getTripItem().getCreatedAt()));
                result = date1.compareTo(date2);
            } catch (Exception e) {
            }
            return result;
        }
    },
    LOCATION_SORT {
        public int compare(Apartment o1, Apartment o2) {
            // Ascending by distance: distances 2.5 and 1.0 give +1, so the nearer apartment sorts
            // first.
            return o1.getLocation().getDistanceFromUser() > o2.getLocation().getDistanceFromUser() ? +1 : (o1.getLocation().getDistanceFromUser() < o2.getLocation().getDistanceFromUser() ? -1 : 0);
        }
    },
    PRICE_SORT {
        public int compare(Apartment a1, Apartment a2) {
            return a1.getPrice() > a2.getPrice() ? +1 : (a1.getPrice() < a2.getPrice() ? -1 : 0);
        }
    },
    DATE_PUBLISHED_SORT {
        public int compare(Apartment o1, Apartment o2) {
            int result = 0;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                // Same day-level comparison as DATE_SAVED_SORT, but on the apartment's own
                // creation time rather than its trip item's.
                Date date1 = sdf.parse(DateUtil.getDateStringFromZero(o1.getCreatedAt()));
                Date date2 = sdf.parse(DateUtil.getDateStringFromZero(o2.getCreatedAt()));
                result = date1.compareTo(date2);
            } catch (Exception e) {
            }
            return result;
        }
    };

    public static Comparator<Apartment> decending(final Comparator<Apartment> other, final boolean isUp) {
        return new Comparator<Apartment>() {
            public int compare(Apartment o1, Apartment o2) {
                // isUp true keeps the wrapped order; false negates it, so a PRICE_SORT result of
                // +1 becomes -1 and the dearer apartment comes first.
                return isUp ? other.compare(o1, o2) : -1 * other.compare(o1, o2);
            }
        };
    }

    public static Comparator<Apartment> getComparator(final ApartmentComparator... multipleOptions) {
        return new Comparator<Apartment>() {
            public int compare(Apartment o1, Apartment o2) {
                // Options are tried in the order given and the first non-zero result wins; with no
                // options every pair compares as 0.
                for (ApartmentComparator option : multipleOptions) {
                    int result = option.compare(o1, o2);
                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            }
        };
    }
}
