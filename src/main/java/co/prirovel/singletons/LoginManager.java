/*
 * Keeps the rent and sale RangeValues for the whole app in one lazily created instance. On first
 * use, the constructor reads the saved "rent_values" and "sale_values" strings and parses each
 * into a RangeValues with GsonWrapper. Later reads and writes go through the getters and setters,
 * which only change the fields in memory and not the saved strings.
 */
package co.prirovel.singletons;

import co.prirovel.entities.RangeValues;
import co.prirovel.helpers.PrirovelSpHelper;

public class LoginManager {
	
	private RangeValues rentValues;
	private RangeValues saleValues;
	private static LoginManager instance;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	private LoginManager() {
		String rentValues = PrirovelSpHelper.loadString("rent_values");
		setRentValues(GsonWrapper.getInstance().fromJson(rentValues, RangeValues.class));
		
		String saleValues = PrirovelSpHelper.loadString("sale_values");
		setSaleValues(GsonWrapper.getInstance().fromJson(saleValues, RangeValues.class));
	}

	public RangeValues getSaleValues() {
		return saleValues;
	}

	public void setSaleValues(RangeValues saleValues) {
		this.saleValues = saleValues;
	}

	public RangeValues getRentValues() {
		return rentValues;
	}

	public void setRentValues(RangeValues rentValues) {
		this.rentValues = rentValues;
	}

}
