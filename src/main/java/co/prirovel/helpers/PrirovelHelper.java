/*
 * Matches apartment hashtags against general hashtag lists by id, either to render them as "#value
 * " text from the application's tag list or to return a copy of the general tags with the
 * apartment's ones checked.
 */
package co.prirovel.helpers;

import co.prirovel.PrirovelApplication;
import co.prirovel.entities.PrirovelHashtagApartment;
import co.prirovel.entities.PrirovelHashtagItem;

import java.util.ArrayList;
import java.util.List;

public class PrirovelHelper {

	public String getTagsValuesFromKeys(List<PrirovelHashtagApartment> tagsApartment) {

		String strTags = "";

		// For each apartment tag, in its order, the first app tag with the same id adds "#value ";
		// ids 3 and 7 with app tags 3 "pool" and 7 "view" give "#pool #view ", trailing space
		// included, and unmatched ids add nothing.
		for (int i = 0; i < tagsApartment.size(); i++) {
			for (int j = 0; j < ((PrirovelApplication) PrirovelApplication.getAppContext()).getTags().size(); j++) {
				if (tagsApartment.get(i).getId() == ((PrirovelApplication) PrirovelApplication.getAppContext()).getTags().get(j).getId()) {
					strTags = strTags + "#" + ((PrirovelApplication) PrirovelApplication.getAppContext()).getTags().get(j).getValue() + " ";
					break;
				}
			}
		}

		return strTags;
	}
	
	public static List<PrirovelHashtagItem> cloneList(List<PrirovelHashtagItem> list) {
        List<PrirovelHashtagItem> clone = new ArrayList<PrirovelHashtagItem>();
        // An item whose clone throws is only logged and left out, so the result can be shorter
        // than list.
        for (PrirovelHashtagItem item: list) try {
            clone.add(item.clone());
        }  catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }
	
	public static List<PrirovelHashtagApartment> turnGeneralTagsToApartmentTags(List<PrirovelHashtagItem> generalTags) {
        List<PrirovelHashtagApartment> apartmentTags = new ArrayList<PrirovelHashtagApartment>();
        for (PrirovelHashtagItem item: generalTags) {
        	apartmentTags.add(new PrirovelHashtagApartment(item.getId(), item.getValue(), item.getCount()));
        }
        return apartmentTags;
    }
	
	public List<PrirovelHashtagItem> checkGeneralTagsAccordingToApartmentTags(List<PrirovelHashtagItem> tagsGeneral, List<PrirovelHashtagApartment> tagsApartment) {

		List<PrirovelHashtagItem> tags = null;
		
		// Either list being null gives null, not an empty list.
		if (tagsGeneral == null || tagsApartment == null)
			return tags;
		
		tags = PrirovelHelper.cloneList(tagsGeneral);
		
        // Index j of tagsGeneral is used on tags, so the copy must keep tagsGeneral's order; flags
        // are only set, never cleared.
        for (int i = 0; i < tagsApartment.size(); i++) {
            for (int j = 0; j < tagsGeneral.size(); j++) {
            	if (tagsApartment.get(i).getId() == tagsGeneral.get(j).getId()) {
                	tags.get(j).setChecked(true);
                    break;
                }
            }
        }
		
		return tags;
	}
}
