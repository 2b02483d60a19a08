/*
 * Builds and sends the app's HTTP requests: each public static method packs its arguments into a
 * loopj RequestParams form and hands it, with the caller's response handler, to a shared client.
 * Most calls go through getClient, so plain paths such as "search" are resolved by that client;
 * the strings and Facebook Graph calls instead pass a full URL with true as the first argument.
 * The two Sync searches skip getClient and post through PrirovelClient.clientSync to
 * PrirovelClient.URL_PRODUCTION plus the search path. Replies reach the caller only through the
 * handler, since every method returns void. Most methods catch any exception and only print it, so
 * a failure before sending leaves the handler uncalled.
 */
package co.prirovel.http;

import android.content.Context;
import android.util.Base64;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.ApartmentPushed;
import co.prirovel.entities.PrirovelHashtagApartment;
import co.prirovel.entities.PrirovelHashtagItem;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.requests.RequestQuote;
import co.prirovel.http.requests.RequestSearchByLocation;
import co.prirovel.http.requests.RequestSearchByPolygon;
import co.prirovel.utils.DateUtil;
import co.prirovel.utils.NumberUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.util.List;
import java.util.UUID;

/**
 * Holds no state besides constants. Call order between methods comes only from what the server
 * expects, such as creating an apartment before uploading its images.
 */
public class PrirovelClientUsage {

    // The setting "prirovel.url_strings" (a system property of the host) points the app-strings host at another server.
    private static final String URL_STRINGS_HOST = System.getProperty("prirovel.url_strings", "http://www.homes-app.example/");

    /**
     * Endpoint paths without a scheme, joined onto the client's base address by the call that uses
     * them. Changing one changes the request of every method that names it.
     */
    public static final String URL_REGISTER_DEVICE = "user/register_device/";
    public static final String URL_AUTHENTICATE = "user/authenticate/";
    public static final String URL_NEW_APARTMENT = "new_apartments";
    public static final String URL_GET_APARTMENTS_RANDOM = "apartments/random/";
    public static final String URL_ROOMMATES_SEARCH = "room-mates/find/";

    /**
     * Format pattern: hideApartment fills the %s with the apartment id, so id "55" gives
     * "trash/55/hide/".
     */
    public static final String URL_HIDE_APARTMENT = "trash/%s/hide/";
    public static final String URL_SEEN_APARTMENT = "seen/add/";
    public static final String URL_WANT_PHONE = "apr/add/";

    /**
     * Targets both scan and sendQuote-style form posts that carry their own query-less path. Scan
     * is the only user of this one.
     */
    public static final String URL_SCAN = "scans";
    public static final String URL_SEARCH_RECENT = "search/recent/";
    public static final String URL_GET_APARTMENTS_PUSHED = "apartments/list/";
    public static final String URL_APARTMENT_SEARCH = "search";
    public static final String URL_APARTMENT_TAGS = "tags";
    public static final String URL_APARTMENT_SEARCH_COUNT = "search/count/";

    public static final String URL_SEND_QUOTE = "bid_requests/";
    public static final String URL_DELETE_IMAGE_FOR_QUOTE = "bid_requests/image";
    public static final String URL_GET_USER_QUOTES = "bid_requests/recent";

    public static final String URL_GET_APARTMENTS_TRIP = "trip/all/";
    public static final String URL_ADD_TO_HUNT = "trip/add/";
    public static final String URL_REMOVE_FROM_HUNT = "trip/remove/";
    public static final String URL_SAVE_NOTE = "trip/update/";

    public static final String URL_GET_PRIROVEL_STRINGS = "app/strings";

    public static final String URL_SWITCH_NOTIFICATIONS = "settings/";
    public static final String URL_CHANGE_APARTMENT_STATUS = "user_apartments/hide/";
    public static final String URL_GET_USER_APARTMENT = "user_apartments/";
    public static final String URL_ADD_PLAN = "confirmation";

    public static final String URL_ADD_IMAGE_TO_APARTMENT = "apartment_images";

    public static final String URL_ROOMMATES_SETTINGS = "settings/roommate/";
    /**
     * These two are absolute, so they are only used with the get overload that takes true and a
     * full URL. The callers append a Facebook id or the user's own id to them.
     */
    public static final String URL_GET_MUTUAL_FB_FRIENDS = "https://graph.facebook.com/me/mutualfriends/";
    public static final String URL_FB_GRAPH = "https://graph.facebook.com/";

    public static final String URL_SET_BUMPED_APARTMENT_SERVICE_LOCATION = "trip/prox/";
    public static final String URL_SERVICE_LOCATION_APARTMENT_HUNT = "trip/all/lean/";

    /**
     * Private so the class is used only through its static methods.
     */
    private PrirovelClientUsage() {
    }

    /**
     * Headers and body are turned into bytes with the platform default charset, then
     * Base64-encoded with the DEFAULT flag, which breaks the output into lines. A null headers or
     * body throws inside the try, is printed, and nothing is sent.
     */
    public static void scan(String headers, String body, String apartmentId, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("headers", Base64.encodeToString(headers.getBytes(), Base64.DEFAULT));
            rp.put("body", Base64.encodeToString(body.getBytes(), Base64.DEFAULT));
            rp.put("apartment_id", apartmentId);

            getClient().post(URL_SCAN, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the address from the strings host, the locale and the strings path, so locale "he"
     * gives host + "he/app/strings". No parameters are added to the empty form.
     */
    public static void changeLocale(String locale, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            getClient().get(true, URL_STRINGS_HOST + locale + "/" + URL_GET_PRIROVEL_STRINGS, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike most methods here this one has no try block, so any exception from getClient or the
     * client reaches the caller.
     */
    public static void getApartments(PrirovelAsyncHttpResponseHandler responseHandler) {
        RequestParams rp = new RequestParams();

        getClient().get(URL_GET_USER_APARTMENT, rp, responseHandler);
    }

    /**
     * The id goes into the path as a query string because this delete call takes no params object.
     * For example, 42 becomes "bid_requests/image/?id=42". There is no try block, so exceptions
     * reach the caller.
     */
    public static void deleteImageForQuote(long imageId, PrirovelAsyncHttpResponseHandler responseHandler) {
        getClient().delete(URL_DELETE_IMAGE_FOR_QUOTE + "/?id=" + String.valueOf(imageId), responseHandler);
    }

    /**
     * The id string is appended as given, with no encoding, onto the apartment-images path.
     */
    public static void deleteImageForApartment(String id, PrirovelAsyncHttpResponseHandler responseHandler) {
        getClient().delete(URL_ADD_IMAGE_TO_APARTMENT + "/?id=" + id, responseHandler);
    }

    /**
     * Sends a multipart form: the three text fields name the owning apartment and the room type,
     * and the stream is attached as a JPEG. The file name is a fresh random UUID plus ".jpg", so
     * two uploads never share a name.
     */
    public static void uploadImageForApartment(String apartmentId, String imageRoomType, InputStream is, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("apartment_image[assetable_id]", apartmentId);
            rp.put("apartment_image[assetable_type]", "Apartment");
            rp.put("apartment_image[meta_data]", imageRoomType);
            rp.put("apartment_image[attachment]", is, UUID.randomUUID().toString() + ".jpg", "image/jpeg");

            getClient().post(URL_ADD_IMAGE_TO_APARTMENT, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives a step-by-step apartment form, choosing the step from status. A null or empty status
     * sends the location step. Otherwise id is set to the status, and "basic_info" adds the detail
     * fields. Example: status "active" on an apartment whose own status is "draft" sets id
     * "active", status "active", then id is replaced by "images". An id other than -1 adds the ids
     * and _method "put"; both branches post to the same path.
     */
    public static void addNewApartment(String status, Apartment apartment, Place place, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            if (status != null && !status.equals("")) {
                rp.put("id", status);
                // The step status is copied into apartment[status] only while the apartment's
                // current status is known and not yet "active".
                if (apartment.getStatus() != null && !apartment.getStatus().equals("active")) {
                    rp.put("apartment[status]", status);

                }
                // The "active" step overwrites the id put just above with "images" and always
                // sends the status, whatever the apartment's current status is.
                if (status.equals("active")) {
                    rp.put("id", "images");
                    rp.put("apartment[status]", status);
                }
                // Sends the detail fields only on this step. Numbers go as strings, and the empty
                // flag becomes "1" or "0".
                if (status.equals("basic_info")) {
                    rp.put("apartment[rooms]", apartment.getRooms());
                    rp.put("apartment[sgm]", String.valueOf(apartment.getSquareMeters()));
                    rp.put("apartment[price]", String.valueOf(apartment.getPrice()));
                    rp.put("apartment[note]", apartment.getNote());
                    String tag = "";
                    // Tags are joined with commas.
                    for (int i = 0; i < apartment.getTags().size(); i++) {
                        tag += apartment.getTags().get(i).getName() + ",";
                    }
                    // Cuts the trailing comma the loop always leaves. For example, tags "quiet"
                    // and "sunny" build "quiet,sunny," and become "quiet,sunny". With no tags the
                    // string stays "".
                    if (tag.length() > 1)
                        tag = tag.substring(0, tag.length() - 1);
                    rp.put("apartment[tag_list]", tag);
                    rp.put("apartment[phone]", apartment.getPhone());
                    rp.put("apartment[relation_to_property]", String.valueOf(apartment.getRelation()));
                    // The availability date is taken from getCreatedAt and put in the server's
                    // date format by DateUtil. The second date field is always sent empty.
                    rp.put("apartment[availability_date]", DateUtil.convertDateToServerFormat(apartment.getCreatedAt()));
                    rp.put("apartment[eo_availability_date]", "");
                    rp.put("apartment[empty]", apartment.isEmpty() ? "1" : "0");
                }
            } else {
                // First step: the place name comes from the apartment's location, while lat and
                // lng come from the separate Place argument. Both must be non-null, or the
                // exception is printed and nothing is sent.
                rp.put("apartment[apartment_source]", "prirovel");
                rp.put("apartment[location_attributes][name]", apartment.getLocation().getName());
                rp.put("apartment[location_attributes][lat]", place.getLat());
                rp.put("apartment[location_attributes][lng]", place.getLon());
                // Apartment number and floor are sent only for a non-private house. The block
                // number below goes in both cases.
                if (apartment.isPrivateHouse()) {
                    rp.put("apartment[private_house]", "0");
                    rp.put("apartment[private_house]", "1");
                } else {
                    rp.put("apartment[private_house]", "0");
                    rp.put("apartment[apartment_nr]", "" + apartment.getApartmentNumber());
                    rp.put("apartment[floor]", "" + apartment.getFloor());
                }
                rp.put("apartment[block_nr]", String.valueOf(apartment.getBlockNumber()));
                // Marks this request as the location step both in id and in apartment[status].
                rp.put("id", "location_info");
                rp.put("apartment[status]", "location_info");
            }

            rp.put("ref", "android");
            // An id of -1 means the apartment has no server id yet, so no id fields and no
            // "_method" are sent.
            if (apartment.getId() != -1) {
                rp.put("apartment_id", String.valueOf(apartment.getId()));
                rp.put("apartment[id]", String.valueOf(apartment.getId()));
                rp.put("_method", "put");

                getClient().post(URL_NEW_APARTMENT, rp, responseHandler);
            } else {
                getClient().post(URL_NEW_APARTMENT, rp, responseHandler);
            }
        } catch (
                Exception e
                )

        {
            e.printStackTrace();
        }

    }

    /**
     * Add a new plan to apartment
     * @param apartmentId Apartment id
     * @param purchase Purchase params
     * @param dataSign Data signed
     * @param responseHandler Http response handler
     */
    public static void addPlanToApartment(String apartmentId, String purchase, String dataSign, PrirovelAsyncHttpResponseHandler responseHandler) {

        // Purchase data and its signature are forwarded exactly as given, with the processor fixed
        // to "google".
        try {
            RequestParams rp = new RequestParams();

            rp.put("apartment_id", apartmentId);
            rp.put("signature", dataSign);
            rp.put("purchase", purchase);
            rp.put("processor", "google");

            getClient().post(URL_ADD_PLAN, rp, responseHandler);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The hide flag is the inverse of isShow: showing sends "false" and hiding sends "true". The
     * request is a GET with the flag and id as query parameters.
     */
    public static void changeApartmentStatus(Apartment apartment, boolean isShow, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            rp.put("hide", isShow ? "false" : "true");
            rp.put("apartment_id", String.valueOf(apartment.getId()));

            getClient().get(URL_CHANGE_APARTMENT_STATUS, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Coordinates are passed through as strings. The longitude goes under the key "lng", not
     * "lon".
     */
    public static void getPeopleSearchingCount(String lat, String lon, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("lat", lat);
            rp.put("lng", lon);

            getClient().post(URL_APARTMENT_SEARCH_COUNT, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the token and the Facebook id from the Me singleton at call time, so both must already
     * be set. The "fields" value asks Graph for the cover only.
     */
    public static void getFBCoverPhoto(PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("access_token", Me.getInstance().getAccessToken());
            rp.put("fields", "cover");

            getClient().get(true, URL_FB_GRAPH + Me.getInstance().getFacebookId(), rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The other user's id is appended to the mutual-friends URL, and the current user's token from
     * Me goes as a query parameter.
     */
    public static void getMutualFBFriends(String id, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("access_token", Me.getInstance().getAccessToken());

            getClient().get(true, URL_GET_MUTUAL_FB_FRIENDS + id, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean goes to the server as the checkbox-style strings "on" or "off".
     */
    public static void sendRoommateProfile(String text, boolean isOnEmptyApartments, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("roomate_profile_text", text);

            if (isOnEmptyApartments) {
                rp.put("allow_invitation_to_empty_apts", "on");
            } else {
                rp.put("allow_invitation_to_empty_apts", "off");
            }

            getClient().post(URL_ROOMMATES_SETTINGS, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getUserQuotes(PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            getClient().get(URL_GET_USER_QUOTES, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.format puts the id into the path, e.g. "55" gives "trash/55/hide/". The reason goes
     * as a query parameter.
     */
    public static void hideApartment(String apartmentId, String reason, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("reason_id", reason);

            getClient().get(String.format(URL_HIDE_APARTMENT, apartmentId), rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Latitude, longitude and gender are sent as given, with no defaults or checks.
     */
    public static void searchRoommates(String lat, String lon, String gender, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("lat", lat);
            rp.put("lng", lon);
            rp.put("gender", gender);

            getClient().get(URL_ROOMMATES_SEARCH, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the quote id and one image to the quote endpoint. The aid and ref values match
     * those in sendQuote.
     */
    public static void sendQuoteImage(String quoteId, InputStream is, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("bid_request[id]", quoteId);
            rp.put("bid_request[images_attributes][ioioio][attachment]", is, UUID.randomUUID().toString() + ".jpg", "image/jpeg");
            rp.put("aid", "17");
            rp.put("ref", "android_app");

            getClient().post(URL_SEND_QUOTE, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens a RequestQuote into nested bid_request fields. Text fields that are null or empty
     * are still sent as "" so the key is always present. Both places must be non-null, or the
     * exception is printed and nothing is sent.
     */
    public static void sendQuote(RequestQuote req, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            rp.put("bid_request[status]", req.getStatus());
            rp.put("bid_request[id]", req.getId());

            rp.put("bid_request[service_provider_type]", req.getType());

            rp.put("bid_request[from_location][lat]", req.getPlaceFrom().getLat());
            rp.put("bid_request[from_location][lng]", req.getPlaceFrom().getLon());
            rp.put("bid_request[from_location][name]", req.getPlaceFrom().getDescription());
            rp.put("bid_request[from_floor]", req.getFloorFrom());

            // Elevator flags go through applyAttribute, so their key shape depends on true or
            // false.
            applyAttribute(rp, req.isElevatorFrom(), "from_has_elevator");
            applyAttribute(rp, req.isElevatorTo(), "to_has_elevator");

            rp.put("bid_request[to_location][lat]", req.getPlaceTo().getLat());
            rp.put("bid_request[to_location][lng]", req.getPlaceTo().getLon());
            rp.put("bid_request[to_location][name]", req.getPlaceTo().getDescription());
            rp.put("bid_request[to_floor]", req.getFloorTo());

            // Date, time and note all follow the same rule: the value when non-empty, otherwise an
            // empty string.
            if (req.getDateNeeded() != null && !req.getDateNeeded().equals(""))
                rp.put("bid_request[date_needed]", req.getDateNeeded());
            else
                rp.put("bid_request[date_needed]", "");

            if (req.getTimeOfDay() != null && !req.getTimeOfDay().equals(""))
                rp.put("bid_request[time_needed]", req.getTimeOfDay());
            else
                rp.put("bid_request[time_needed]", "");

            applyAttribute(rp, req.isFlexible(), "flexible_date");

            if (req.getNote() != null && !req.getNote().equals(""))
                rp.put("bid_request[note]", req.getNote());
            else
                rp.put("bid_request[note]", "");

            // The move type is a numeric string. "-1" leaves the key out, "3" sends "3". A null or
            // non-numeric value makes parseInt throw, and then nothing is sent.
            if (Integer.parseInt(req.getMoveType()) != -1)
                rp.put("bid_request[move_type_id]", req.getMoveType());

            // A box count of -1 is sent as "", and any other count as its decimal string.
            if (req.getBoxNum() != -1)
                rp.put("bid_request[num_of_boxes]", String.valueOf(req.getBoxNum()));
            else
                rp.put("bid_request[num_of_boxes]", "");

            applyAttribute(rp, req.isAssembly(), "assembly_needed");
            applyAttribute(rp, req.isPackaging(), "packaging");

            // The phone is a top-level field, not nested under bid_request, and is sent as "" when
            // blank.
            if (req.getPhone() != null && !req.getPhone().equals(""))
                rp.put("phone", req.getPhone());
            else
                rp.put("phone", "");
            applyAttribute(rp, req.isContact(), "can_call_user");

            // This fixed "mover" is put after the request's own type under the same key, so it is
            // the value that remains.
            rp.put("bid_request[service_provider_type]", "mover");
            rp.put("aid", "17");
            rp.put("ref", "android_app");

            getClient().post(URL_SEND_QUOTE, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A true flag puts "0" and then "1" under the array-style key ending in "[]". A false flag
     * puts only "0" under the plain key. For example, key "packaging" and true gives
     * "bid_request[packaging][]".
     */
    private static void applyAttribute(RequestParams rp, boolean boolToEval, String key) {
        if (boolToEval) {
            rp.put("bid_request[" + key + "][]", "0");
            rp.put("bid_request[" + key + "][]", "1");
        } else
            rp.put("bid_request[" + key + "]", "0");
    }

    /**
     * Joins the tag keys with commas and cuts the last comma only when the list is non-empty, so
     * an empty list sends "". The search id forms the path, e.g. "12" gives "search/12/tag".
     */
    public static void sendTagsToFilter(String searchId, List<PrirovelHashtagItem> listTags, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            String tagsStr = "";
            if (!listTags.isEmpty()) {
                for (PrirovelHashtagItem tag : listTags) {
                    tagsStr += tag.getKey() + ",";
                }
                tagsStr = tagsStr.substring(0, tagsStr.length() - 1);
            }
            RequestParams rp = new RequestParams();
            rp.put("tags", tagsStr);

            getClient().post("search/" + searchId + "/tag", rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getTags(PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            // Maps the saved country name to a code: "Israel" to "il" and "United States" to "us".
            // A missing, empty or other name sends no country_code, leaving the choice to the
            // server.
            String country = PrirovelSpHelper.loadString("country");
            if (country != null && !country.equals("")) {
                if (country.equals("Israel")) {
                    rp.put("country_code", "il");
                } else if (country.equals("United States")) {
                    rp.put("country_code", "us");
                }
            }
            getClient().get(URL_APARTMENT_TAGS, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifications are sent inverted: enabled sends an empty no_apartment_notifs, and disabled
     * sends "on". Hiding from roommates is sent directly as "on" or "".
     */
    public static void changeSettings(boolean isOnApartmentNotifications, boolean isHideFromRoommates, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();


            if (isOnApartmentNotifications) {
                rp.put("no_apartment_notifs", "");
            } else {
                rp.put("no_apartment_notifs", "on");
            }

            if (isHideFromRoommates) {
                rp.put("hide_from_roommates", "on");
            } else {
                rp.put("hide_from_roommates", "");
            }

            getClient().post(URL_SWITCH_NOTIFICATIONS, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the strings from the client's own base path, unlike changeLocale, which uses the
     * strings host and a locale segment.
     */
    public static void getPrirovelStrings(Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            getClient().get(URL_GET_PRIROVEL_STRINGS, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the apartment id as a query parameter on a GET to the trip proximity path.
     */
    public static void setLocationServiceApartmentBumped(String id, Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("apartment_id", id);

            getClient().get(URL_SET_BUMPED_APARTMENT_SERVICE_LOCATION, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getLocationServiceApartmentHunt(Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            getClient().get(URL_SERVICE_LOCATION_APARTMENT_HUNT, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every value comes from the apartment's trip item, not from the apartment's own fields. A
     * null trip item throws, and then nothing is sent.
     */
    public static void saveCommentForApartment(Apartment apartment, Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("apartment_id", String.valueOf(apartment.getTripItem().getApartmentId()));
            rp.put("block_number", String.valueOf(apartment.getTripItem().getBlockNumber()));
            rp.put("apartment_number", String.valueOf(apartment.getTripItem().getApartmentNumber()));
            rp.put("floor", String.valueOf(apartment.getTripItem().getFloor()));
            rp.put("comment", String.valueOf(apartment.getTripItem().getComment()));

            getClient().post(URL_SAVE_NOTE, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getRecentSearches(Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            getClient().get(URL_SEARCH_RECENT, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id is added as a query string on the search path, e.g. 7 gives "search/?id=7". The
     * delete has no params object.
     */
    public static void deleteSearch(int id, Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {

            getClient().delete(URL_APARTMENT_SEARCH + "/?id=" + String.valueOf(id), responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same list endpoint as getApartmentsById, passing one id under apartment_ids.
     */
    public static void getApartmentById(String id, Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("apartment_ids", id);

            getClient().get(URL_GET_APARTMENTS_PUSHED, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the ids with commas and cuts the last one, so ids 3 and 8 become "3,8". An empty list
     * makes substring(0, -1) throw; the exception is printed and nothing is sent.
     */
    public static void getApartmentsById(List<ApartmentPushed> pushed, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            String apartments = "";
            for (ApartmentPushed ap : pushed) {
                apartments += ap.getId() + ",";
            }
            apartments = apartments.substring(0, apartments.length() - 1);
            rp.put("apartment_ids", apartments);

            getClient().get(URL_GET_APARTMENTS_PUSHED, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The platform is always "Android"; the token and provider name come from the caller.
     */
    public static void registerDevice(String deviceToken, String provider, Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("device_token", deviceToken);
            rp.put("platform", "Android");
            rp.put("provider", provider);

            getClient().post(URL_REGISTER_DEVICE, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one saved search by putting its id in the path, e.g. "search/12".
     */
    public static void searchBySearchId(String searchId, Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            getClient().get(URL_APARTMENT_SEARCH + "/" + searchId, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends polygon searches to the same endpoint as search. Blank fields get defaults: price 0 to
     * 10000, rooms 1 to 6. Roommates 0, 1 or 2 become "", "false" or "true", and any other value
     * leaves the key out. Broker 1 means "true" and 2 means "false", the reverse order of
     * roommates. Any null range string makes equals throw, and then nothing is sent.
     */
    public static void searchByPolygon(RequestSearchByPolygon req, Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("result_type", req.getResultType());

            rp.put("address", req.getCity());
            rp.put("polygon", req.getEncodedPolygon());

            //Price
            if (req.getPriceMax().equals("")) {
                rp.put("max_price", "10000");
            } else {
                rp.put("max_price", "" + req.getPriceMax());
            }
            if (req.getPriceMin().equals("")) {
                rp.put("min_price", "0");
            } else {
                rp.put("min_price", "" + req.getPriceMin());
            }

            //Rooms
            if (req.getRoomsMax().equals("")) {
                rp.put("max_rooms", "6");
            } else {
                rp.put("max_rooms", "" + req.getRoomsMax());
            }
            if (req.getRoomsMin().equals("")) {
                rp.put("min_rooms", "1");
            } else {
                rp.put("min_rooms", "" + req.getRoomsMin());
            }

            //Roommates
            if (req.getRoommates() == 0) {
                rp.put("roommates", "");
            } else if (req.getRoommates() == 1) {
                rp.put("roommates", "false");
            } else if (req.getRoommates() == 2) {
                rp.put("roommates", "true");
            }

            if (req.getFromBroker() == 0) {
                rp.put("realty", "");
            } else if (req.getFromBroker() == 1) {
                rp.put("realty", "true");
            } else if (req.getFromBroker() == 2) {
                rp.put("realty", "false");
            }

            if (req.getEnterDate() != null && !req.getEnterDate().equals("")) {
                rp.put("from_availability_date", req.getEnterDate());
            }

            // Advanced fields are sent only when the request asks for them. Square meters default
            // to 10 and 1000, and max floor defaults to 10.
            if(req.isAdvanced()){
                if (req.getSqMin().equals("")) {
                    rp.put("min_sqm", "10");
                } else {
                    rp.put("min_sqm", "" + req.getSqMin());
                }
                if (req.getSqMax().equals("")) {
                    rp.put("max_sqm", "1000");
                } else {
                    rp.put("max_sqm", "" + req.getSqMax());
                }
                // A min floor equal to the localized ground-floor label is sent as "0". Any other
                // value, blank included, is sent as given.
                if (req.getFloorMin().equals(ctx.getString(R.string.ground_floor))) {
                    rp.put("min_floor", "0");
                } else {
                    rp.put("min_floor", "" + req.getFloorMin());
                }
                if (req.getFloorMax().equals("")) {
                    rp.put("max_floor", "10");
                } else {
                    rp.put("max_floor", "" + req.getFloorMax());
                }
            }

            getClient().post(URL_APARTMENT_SEARCH, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Radius is multiplied by 1000.0 before sending, so 2 becomes "2000.0". Blank values get the
     * same defaults as searchByPolygon. Non-blank prices go through
     * NumberUtil.formatNumberToRemoveComma, except a max price equal to the localized "doesn't
     * matter" label.
     */
    public static void search(RequestSearchByLocation req, Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("result_type", req.getResultType());

            rp.put("lat", "" + req.getLat());
            rp.put("lng", "" + req.getLon());
            rp.put("address", "" + req.getAddress());
            rp.put("radius", "" + req.getRadius() * 1000.0);

            //Price
            if (req.getPriceMax().equals("")) {
                rp.put("max_price", "10000");
            } else if (req.getPriceMax().equals(ctx.getString(R.string.doesnt_matter))) {
                // The top of the price bar means no upper limit; the label goes as typed.
                rp.put("max_price", req.getPriceMax());
            } else {
                rp.put("max_price", "" + NumberUtil.formatNumberToRemoveComma(req.getPriceMax()));
            }
            if (req.getPriceMin().equals("")) {
                rp.put("min_price", "0");
            } else {
                rp.put("min_price", "" + NumberUtil.formatNumberToRemoveComma(req.getPriceMin()));
            }

            //Rooms
            if (req.getRoomsMax().equals("")) {
                rp.put("max_rooms", "6");
            } else {
                rp.put("max_rooms", "" + req.getRoomsMax());
            }
            if (req.getRoomsMin().equals("")) {
                rp.put("min_rooms", "1");
            } else {
                rp.put("min_rooms", "" + req.getRoomsMin());
            }

            //Roommates
            if (req.getRoommates() == 0) {
                rp.put("roommates", "");
            } else if (req.getRoommates() == 1) {
                rp.put("roommates", "false");
            } else if (req.getRoommates() == 2) {
                rp.put("roommates", "true");
            }

            if (req.getFromBroker() == 0) {
                rp.put("realty", "");
            } else if (req.getFromBroker() == 1) {
                rp.put("realty", "true");
            } else if (req.getFromBroker() == 2) {
                rp.put("realty", "false");
            }

            if (req.getEnterDate() != null && !req.getEnterDate().equals("")) {
                rp.put("from_availability_date", req.getEnterDate());
            }
            // Adds the same advanced fields and ground-floor mapping as searchByPolygon.
            if(req.isAdvanced()){
                if (req.getSqMin().equals("")) {
                    rp.put("min_sqm", "10");
                } else {
                    rp.put("min_sqm", "" + req.getSqMin());
                }
                if (req.getSqMax().equals("")) {
                    rp.put("max_sqm", "1000");
                } else {
                    rp.put("max_sqm", "" + req.getSqMax());
                }
                if (req.getFloorMin().equals(ctx.getString(R.string.ground_floor))) {
                    rp.put("min_floor", "0");
                } else {
                    rp.put("min_floor", "" + req.getFloorMin());
                }
                if (req.getFloorMax().equals("")) {
                    rp.put("max_floor", "10");
                } else {
                    rp.put("max_floor", "" + req.getFloorMax());
                }
            }

            getClient().post(URL_APARTMENT_SEARCH, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts through PrirovelClient.clientSync to the full production search URL, with a
     * JsonHttpResponseHandler in place of the app handler. Compared with search, it sends no
     * result_type and no advanced fields. Prices are sent as typed, and the page number is added.
     */
    public static void searchSync(RequestSearchByLocation req, Context ctx, JsonHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            rp.put("lat", "" + req.getLat());
            rp.put("lng", "" + req.getLon());
            rp.put("address", "" + req.getAddress());
            rp.put("radius", "" + req.getRadius() * 1000.0);

            //Price
            if (req.getPriceMax().equals("")) {
                rp.put("max_price", "10000");
            } else {
                rp.put("max_price", "" + req.getPriceMax());
            }
            if (req.getPriceMin().equals("")) {
                rp.put("min_price", "0");
            } else {
                rp.put("min_price", "" + req.getPriceMin());
            }

            //Rooms
            if (req.getRoomsMax().equals("")) {
                rp.put("max_rooms", "6");
            } else {
                rp.put("max_rooms", "" + req.getRoomsMax());
            }
            if (req.getRoomsMin().equals("")) {
                rp.put("min_rooms", "1");
            } else {
                rp.put("min_rooms", "" + req.getRoomsMin());
            }

            //Roommates
            if (req.getRoommates() == 0) {
                rp.put("roommates", "");
            } else if (req.getRoommates() == 1) {
                rp.put("roommates", "false");
            } else if (req.getRoommates() == 2) {
                rp.put("roommates", "true");
            }

            if (req.getFromBroker() == 0) {
                rp.put("realty", "");
            } else if (req.getFromBroker() == 1) {
                rp.put("realty", "true");
            } else if (req.getFromBroker() == 2) {
                rp.put("realty", "false");
            }

            if (req.getEnterDate() != null && !req.getEnterDate().equals("")) {
                rp.put("from_availability_date", req.getEnterDate());
            }

            // Sends the page number so results can be fetched one page at a time with repeated
            // calls.
            rp.put("page", req.getPage());

            PrirovelClient.clientSync.post(PrirovelClient.URL_PRODUCTION + URL_APARTMENT_SEARCH, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts through the sync client like searchSync, with the same defaults. It sends no
     * result_type and no page, so the server decides which page comes back.
     */
    public static void searchByPolygonSync(RequestSearchByPolygon req, Context ctx, JsonHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            rp.put("address", req.getCity());
            rp.put("polygon", req.getEncodedPolygon());

            //Price
            if (req.getPriceMax().equals("")) {
                rp.put("max_price", "10000");
            } else {
                rp.put("max_price", "" + req.getPriceMax());
            }
            if (req.getPriceMin().equals("")) {
                rp.put("min_price", "0");
            } else {
                rp.put("min_price", "" + req.getPriceMin());
            }

            //Rooms
            if (req.getRoomsMax().equals("")) {
                rp.put("max_rooms", "6");
            } else {
                rp.put("max_rooms", "" + req.getRoomsMax());
            }
            if (req.getRoomsMin().equals("")) {
                rp.put("min_rooms", "1");
            } else {
                rp.put("min_rooms", "" + req.getRoomsMin());
            }

            //Roommates
            if (req.getRoommates() == 0) {
                rp.put("roommates", "");
            } else if (req.getRoommates() == 1) {
                rp.put("roommates", "false");
            } else if (req.getRoommates() == 2) {
                rp.put("roommates", "true");
            }

            if (req.getFromBroker() == 0) {
                rp.put("realty", "");
            } else if (req.getFromBroker() == 1) {
                rp.put("realty", "true");
            } else if (req.getFromBroker() == 2) {
                rp.put("realty", "false");
            }

            if (req.getEnterDate() != null && !req.getEnterDate().equals("")) {
                rp.put("from_availability_date", req.getEnterDate());
            }

            PrirovelClient.clientSync.post(PrirovelClient.URL_PRODUCTION + URL_APARTMENT_SEARCH, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the apartment id under "id", while removeFromHunt uses "apartment_id" for the same
     * path family.
     */
    public static void addApartmentToHunt(String apartmentId, Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("id", apartmentId);

            getClient().get(URL_ADD_TO_HUNT, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The apartment id is appended directly to the path, e.g. "apr/add/" + "55". The form stays
     * empty.
     */
    public static void wantPhone(String apartmentId, Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            getClient().get(URL_WANT_PHONE + apartmentId, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as wantPhone: a GET with the id in the path and no parameters.
     */
    public static void seenApartment(String apartmentId, Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            getClient().get(URL_SEEN_APARTMENT + apartmentId, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the caller's token as access_token on a GET to the authenticate path. The Context
     * argument is not read.
     */
    public static void login(String token, Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {

        try {
            RequestParams rp = new RequestParams();
            rp.put("access_token", token);

            getClient().get(URL_AUTHENTICATE, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same country-to-code mapping as getTags before fetching random apartments.
     */
    public static void getApartmentsRandom(Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            String country = PrirovelSpHelper.loadString("country");
            if (country != null && !country.equals("")) {
                if (country.equals("Israel")) {
                    rp.put("country_code", "il");
                } else if (country.equals("United States")) {
                    rp.put("country_code", "us");
                }
            }
            getClient().get(URL_GET_APARTMENTS_RANDOM, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getApartmentsFromHunt(Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();

            getClient().get(URL_GET_APARTMENTS_TRIP, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "*" in place of an id to the single-remove endpoint.
     */
    public static void removeAllFromHunt(PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("apartment_id", "*");

            getClient().get(URL_REMOVE_FROM_HUNT, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one apartment by sending its id as apartment_id on a GET.
     */
    public static void removeFromHunt(String apartmentId, Context ctx, PrirovelAsyncHttpResponseHandler responseHandler) {
        try {
            RequestParams rp = new RequestParams();
            rp.put("apartment_id", apartmentId);

            getClient().get(URL_REMOVE_FROM_HUNT, rp, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast needs the application context to be a PrirovelApplication. Every non-sync call goes
     * through this client, so paths without a scheme are relative to whatever base URL it holds.
     */
    private static PrirovelClient getClient() {
        // Looks the client up on each call and does not cache it, so a client replaced on the
        // application is used by the next request.
        return ((PrirovelApplication) PrirovelApplication.getAppContext()).getPrirovelClient();
    }
}
