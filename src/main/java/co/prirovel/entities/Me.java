/*
 * Models the signed-in user, rebuilt from a JSON string kept in preferences under "me", whose
 * "user" object holds profile fields and whose top level holds the recent_searches and
 * user_apartments arrays. getInstance reads that string, runs the parsing constructor, then calls
 * setupSearches to append searches stored under "searches" after those from the server. One catch
 * surrounds the whole constructor body, so parsing stops at the first failing step and every later
 * field keeps its default. Each getInstance call parses anew and returns a separate object, and
 * the setters shown only assign fields.
 */
package co.prirovel.entities;

import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.singletons.GsonWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Me {



    List<Apartment> apartments = new ArrayList<>();
    List<Search> recentSearches = new ArrayList<>();
    int id;
    String facebookId;
    String phone;
    String username;
    String locale;
    String provider;
    String email;
    boolean isHideFromRoommates;
    boolean isNoApartmentNotifs;
    boolean isLeaser;
    String gender;
    String roommateProfileText;
    boolean isAllowInvitationsEmptyApartments;
    String accessToken;
    String dateLastSeen, timeLastSeen;
    String dateCreated, timeCreated;
    String dateUpdated, timeUpdated;
    /**
     * Not read from the JSON, so every new instance starts true until setPrirovelLocation changes
     * it.
     */
    boolean isPrirovelLocation = true;

    private Me(){

    }

    /**
     * Expects an object with a "user" object inside; without it the first lookup throws, the
     * exception is only printed, and the result holds nothing but field defaults.
     */
    public Me(String me){
        try {
            JSONObject joWrap = new JSONObject(me);
            JSONObject jo = joWrap.getJSONObject("user");
            // Keys checked with has() may be missing, which leaves the field at its default: null
            // for strings, 0 for id.
            if (jo.has("id"))
                this.id = jo.getInt("id");
            if (jo.has("uid"))
                this.facebookId = jo.getString("uid");
            if (jo.has("phone"))
                this.phone = jo.getString("phone");
            if (jo.has("username"))
                this.username = jo.getString("username");
            if (jo.has("locale"))
                this.locale =  jo.getString("locale");
            if (jo.has("provider"))
                this.provider = jo.getString("provider");
            if (jo.has("email"))
                this.email = jo.getString("email");
            // isNull is true for a missing key or a JSON null, so either case leaves these flags
            // false.
            if (!jo.isNull("hide_from_roommates"))
                this.isHideFromRoommates = jo.getBoolean("hide_from_roommates");
            if (!jo.isNull("no_apartment_notifs"))
                this.isNoApartmentNotifs = jo.getBoolean("no_apartment_notifs");
            if (!jo.isNull("realtor"))
                this.isLeaser = jo.getBoolean("realtor");
            if (jo.has("gender"))
                this.gender = jo.getString("gender");
            if (jo.has("roomate_profile_text"))
                this.roommateProfileText = jo.getString("roomate_profile_text");
            // This flag is checked with has() instead, so a JSON null here makes getBoolean throw
            // and ends parsing before the timestamps, searches and apartments.
            if (jo.has("allow_invitation_to_empty_apts"))
                this.isAllowInvitationsEmptyApartments = jo.getBoolean("allow_invitation_to_empty_apts");
            if (jo.has("access_token"))
                this.accessToken = jo.getString("access_token");

            // These three timestamps are required: getString throws on a missing key, which ends
            // parsing and leaves recent searches and apartments empty.
            String[] lastSeen = formatDateTimeString(jo.getString("last_seen"));
            this.dateLastSeen = lastSeen[0];
            this.timeLastSeen = lastSeen[1];

            String[] createdAt = formatDateTimeString(jo.getString("created_at"));
            this.dateCreated = createdAt[0];
            this.timeCreated = createdAt[1];

            String[] updatedAt = formatDateTimeString(jo.getString("updated_at"));
            this.dateUpdated = updatedAt[0];
            this.timeUpdated = updatedAt[1];

            //Get the user's recent searches
            JSONArray ja = joWrap.getJSONArray("recent_searches");
            // Each element is turned back into text and handed to Gson, so Search fields follow
            // Gson's mapping; a missing recent_searches array throws and also skips the
            // apartments.
            for (int i = 0; i < ja.length(); i++){
                recentSearches.add(GsonWrapper.getInstance().fromJson(ja.getJSONObject(i).toString(), Search.class));
            }


            // user_apartments may arrive as a JSON array or as a string holding one; getJSONArray
            // throws on the string form and the catch parses that text instead. If the key is
            // missing, both lookups throw and the outer catch ends parsing.
            JSONArray jaApartments = null;
            try {
                //Get me apartments
                jaApartments = joWrap.getJSONArray("user_apartments");
            }catch (Exception ex){
                //fall back to parsing the value as a JSON string
                jaApartments = new JSONArray(joWrap.getString("user_apartments"));
            }

            // Apartments are added in array order; a non-object element throws and ends the loop,
            // keeping those already added.
            for (int i = 0; i < jaApartments.length(); i++){
                apartments.add(GsonWrapper.getInstance().fromJson(jaApartments.getJSONObject(i).toString(), Apartment.class));
            }


        }catch (Exception ex){
            // Failures are only printed, so callers get a partly filled object and cannot tell
            // where parsing stopped.
            ex.printStackTrace();
        }
    }

    /**
     * Appends every search stored as a JSON array under "searches" to recentSearches, after any
     * the constructor added. The list is not cleared first, so a second call adds each stored
     * search again. An empty stored string skips parsing, and a malformed element stops the loop
     * with earlier ones kept.
     */
    public void setupSearches(){
        try {
            if (!PrirovelSpHelper.loadString("searches").equals("")){
                JSONArray ja = new JSONArray(PrirovelSpHelper.loadString("searches"));
                for (int i = 0; i < ja.length(); i++){
                    recentSearches.add(GsonWrapper.getInstance().fromJson(ja.getJSONObject(i).toString(), Search.class));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A null or empty gender counts as male, as does "male" in any casing: "MALE" lowercases to
     * "male" and returns true, while "female" returns false.
     */
    public boolean isMale(){
        return gender == null || gender.equals("") || gender.toLowerCase(Locale.getDefault()).equals("male");
    }

    /**
     * Returns null when nothing is stored under "me"; otherwise it parses the stored string and
     * appends locally stored searches. Nothing is cached, so each call re-reads preferences.
     */
    public static Me getInstance(){
        if(PrirovelSpHelper.loadString("me").equals(""))
            return null;
        else{
            try {
                Me me = new Me(PrirovelSpHelper.loadString("me"));
                try {
                    me.setupSearches();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                    return me;
            }catch (Exception ex){
                ex.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Every "Z" is removed and the rest split on "T", so a value shaped like "dateTtimeZ" gives
     * {"date", "time"}. A value with no "T" yields one element, and reading index 1 then throws,
     * ending the constructor's parsing.
     */
    private String[] formatDateTimeString(String dateTimeRaw){
        //Remove the Z (means Zulu -> UTC)
        String dateTime = dateTimeRaw.replace("Z", "");
        //Split it into date and time
        return dateTime.split("T");
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isLeaser() {
        return isLeaser;
    }

    public void setLeaser(boolean isLeaser) {
        this.isLeaser = isLeaser;
    }

    public boolean isHideFromRoommates() {
        return isHideFromRoommates;
    }

    public void setHideFromRoommates(boolean isHideFromRoommates) {
        this.isHideFromRoommates = isHideFromRoommates;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Only the stored code "he" is changed, to "iw", a Hebrew language code accepted by
     * java.util.Locale; other values, null included, pass through unchanged.
     */
    public String getLocale() {
        if (locale != null && locale.equals("he"))
            return "iw";
        else
            return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    public String getDateLastSeen() {
        return dateLastSeen;
    }

    public void setDateLastSeen(String dateLastSeen) {
        this.dateLastSeen = dateLastSeen;
    }

    public String getTimeLastSeen() {
        return timeLastSeen;
    }

    public void setTimeLastSeen(String timeLastSeen) {
        this.timeLastSeen = timeLastSeen;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public String getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(String timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isNoApartmentNotifs() {
        return isNoApartmentNotifs;
    }

    public void setNoApartmentNotifs(boolean isNoApartmentNotifs) {
        this.isNoApartmentNotifs = isNoApartmentNotifs;
    }

    public boolean isPrirovelLocation() {
        return isPrirovelLocation;
    }

    public void setPrirovelLocation(boolean isPrirovelLocation) {
        this.isPrirovelLocation = isPrirovelLocation;
    }

    /**
     * Returns the live list, so callers that add or remove entries change this object's searches
     * directly.
     */
    public List<Search> getRecentSearches() {
        return recentSearches;
    }

    public void setRecentSearches(List<Search> recentSearches) {
        this.recentSearches = recentSearches;
    }

    public String getRoommateProfileText() {
        return roommateProfileText;
    }

    public void setRoommateProfileText(String roommateProfileText) {
        this.roommateProfileText = roommateProfileText;
    }

    public boolean isAllowInvitationsEmptyApartments() {
        return isAllowInvitationsEmptyApartments;
    }

    public void setAllowInvitationsEmptyApartments(boolean isAllowInvitationsEmptyApartments) {
        this.isAllowInvitationsEmptyApartments = isAllowInvitationsEmptyApartments;
    }

    public List<Apartment> getApartments() {
        return apartments;
    }

    public void setApartments(List<Apartment> apartments) {
        this.apartments = apartments;
    }
}
