/*
 * Sets the app locale and the server base URL, and loads the hashtag list. changeLocale picks a
 * locale from the saved locale, else from the saved country (Israel gives iw, others en); if
 * neither is saved it sets mode "1". It then runs LocaleOperation, which looks up the device's
 * country by IP in the background and, in mode 1, saves it. The task's main-thread step applies
 * the locale, sets the URL and either fetches tags from the server or rebuilds them from the
 * cached "tags_data". The fields below carry state from changeLocale to the task, so changeLocale
 * must run first.
 */
package co.prirovel.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.entities.PrirovelHashtagItem;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.singletons.GsonWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocaleHelper {

	String country = "";
	String locale = "";
	/**
	 * "0" means a saved locale or country was found; "1" means neither was, so the IP lookup
	 * decides.
	 */
	String mode = "";
	Configuration conf = null;
	/**
	 * Set in changeLocale and used at the end of onPostExecute to apply conf.
	 */
	Resources res = null;

	public void changeLocale(Activity activity) {
		res = activity.getResources();
		// change locale settings in the app.
		conf = res.getConfiguration();

		country = PrirovelSpHelper.loadString("country");
		locale = PrirovelSpHelper.loadString("locale");
		mode = "0";
		// An empty saved string counts as absent, the same as null.
		if (locale != null && !locale.equals("")) {
			conf.locale = new Locale(locale);

		} else if (country != null && !country.equals("")) {
			// Only the exact country name "Israel" gives Hebrew.
			if (country.equals("Israel")) {
				conf.locale = new Locale("iw");
			} else {
				conf.locale = new Locale("en");
			}
		} else {
			mode = "1";
			new LocaleOperation().execute();
		}

		new LocaleOperation().execute();
	}

	private class LocaleOperation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Shadows the field; stays empty when the lookup fails or returns no country.
			String country = "";
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// The setting "prirovel.url_country" (a system property of the host) points the lookup elsewhere.
				HttpGet httpget = new HttpGet(System.getProperty("prirovel.url_country", "http://ip2country.sourceforge.net/ip2c.php?format=JSON"));
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					long len = entity.getContentLength();
					// The body is read only when its length is known and under 1024 bytes;
					// otherwise the result is an empty string.
					if (len != -1 && len < 1024) {
						String jsonResponse = EntityUtils.toString(entity);
						JSONObject data = new JSONObject(jsonResponse);
						// If "country_code" is missing, getString throws before country is set, so
						// the catch returns an empty string.
						data.getString("country_code");
						country = data.getString("country_name");
						// Only with neither a saved locale nor a saved country (mode 1) is the
						// country found saved, with locale iw for Israel and en elsewhere.
						if (mode.equals("1") && country != null && !country.equals("")) {
							PrirovelSpHelper.saveString("country", country);
							PrirovelSpHelper.saveString("locale", country.equals("Israel") ? "iw" : "en");
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return country;
		}

		@Override
		protected void onPostExecute(String country) {
			// Starts from the Hebrew URL; mode "0" overrides it through setUrl, and mode "1" keeps
			// it.
			PrirovelClient.URL_PRODUCTION = "https://www.rentals.example/he/";
			if (mode.equals("1")) {
				String savedCountry = PrirovelSpHelper.loadString("country");
				if (savedCountry != null && !savedCountry.equals("")) {
					if (savedCountry.equals("Israel")) {
						conf.locale = new Locale("iw");
					} else {
						conf.locale = new Locale("en");
					}
				}
				// Reloads the field, which doInBackground may just have saved.
				locale = PrirovelSpHelper.loadString("locale");

				
				// Tags are fetched here only while the saved flag is still true; the flag is saved
				// as false first, so later runs skip it.
				boolean firstStartup = PrirovelSpHelper.loadBooleanDefaultTrue("first_startup_locale");
				if (firstStartup) {
					PrirovelSpHelper.saveBoolean("first_startup_locale", false);
					bringTagsFromServer();
				}
			} else if (mode.equals("0")) {
				// For example, "iw" selects the /he/ URL, while an empty locale (only a country
				// was saved) selects /en/.
				setUrl(locale);

				// A saved locale change forces a fresh fetch and clears the flag.
				boolean isLocaleChange = PrirovelSpHelper.loadBoolean("locale_change");
				if (isLocaleChange) {
					PrirovelSpHelper.saveBoolean("locale_change", false);
					bringTagsFromServer();
				} else {
					try {
						// Formatting today and parsing it back drops the time of day, so the
						// comparison below is by day only.
						SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
						String currentDate = formatter.format(new Date());
						
						Date dateToday = formatter.parse(currentDate);
						String savedDateStr = PrirovelSpHelper.loadString("saved_date");
						// Today is saved before the comparison, so the next run compares against
						// this run's day.
						PrirovelSpHelper.saveString("saved_date", currentDate);						
						if (savedDateStr != null && !savedDateStr.equals("")) {
							Date savedDate = formatter.parse(savedDateStr);
							if (savedDate != null){
								// A later day fetches again; for example, saved 31/12/2015 and
								// today 01/01/2016 gives a positive compareTo. The same day reads
								// the cache.
								if (dateToday.compareTo(savedDate) > 0) {
									bringTagsFromServer();
								} else {
									try {
										// The cached tags replace the list, as a fetch does.
										((PrirovelApplication) PrirovelApplication.getAppContext()).getTags().clear();
										// tags_data is written by bringTagsFromServer, so it holds
										// the array from the last successful fetch.
										JSONArray ja = new JSONArray(PrirovelSpHelper.loadString("tags_data"));
										for (int i = 0; i < ja.length(); i++) {
											JSONObject jo = ja.getJSONObject(i);
											PrirovelHashtagItem hashtag = GsonWrapper.getInstance()
													.fromJson(jo.toString(), PrirovelHashtagItem.class);
											((PrirovelApplication) PrirovelApplication.getAppContext()).getTags().add(hashtag);
										}

									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							} else {
								bringTagsFromServer();
							}							
						} else {
							bringTagsFromServer();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Applies the locale chosen in changeLocale, or reset above in mode "1", to the
			// activity's resources.
			res.updateConfiguration(conf, null);
		}
	}

	private void setUrl(String locale) {
		// Only "iw" selects the Hebrew path; any other value selects English.
		if (locale.equals("iw")) {
			PrirovelClient.URL_PRODUCTION = "https://www.rentals.example/he/";
		} else {
			PrirovelClient.URL_PRODUCTION = "https://www.rentals.example/en/";
		}
	}

	private void bringTagsFromServer() {		
		PrirovelClientUsage.getTags(new PrirovelAsyncHttpResponseHandler(PrirovelApplication.getAppContext(), true,
				PrirovelApplication.getAppContext().getString(R.string.just_a_min)) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);

				// The list is cleared before parsing, so if parsing fails partway it keeps only
				// the tags added before the failure.
				try {
					((PrirovelApplication) PrirovelApplication.getAppContext()).getTags().clear();
					// data belongs to the handler class and is read only after super.onSuccess has
					// run.
					JSONArray ja = data.getJSONArray("tags");
					// The raw array is cached before parsing, which lets same-day runs rebuild the
					// list without a request.
					PrirovelSpHelper.saveString("tags_data", ja.toString());
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						PrirovelHashtagItem hashtag = GsonWrapper.getInstance()
								.fromJson(jo.toString(), PrirovelHashtagItem.class);
						((PrirovelApplication) PrirovelApplication.getAppContext()).getTags().add(hashtag);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});
	}


}
