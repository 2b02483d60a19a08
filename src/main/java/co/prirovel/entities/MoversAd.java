/*
 * Reads a JSON string with avg_save and total_saved values into two strings and a flag telling
 * whether both were found.
 */
package co.prirovel.entities;

import org.json.JSONObject;

public class MoversAd {

    String avgSave = "";

    String totalSave = "";

    boolean isActive = false;



    /**
     * isActive turns true only after both keys are read; on bad JSON or a missing key the
     * exception is printed, isActive stays false and any value not yet read stays "".
     */
    public MoversAd(String json){
        try {
            JSONObject jo = new JSONObject(json);
            avgSave = jo.getString("avg_save");
            totalSave = jo.getString("total_saved");
            isActive = true;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public String getAvgSave() {
        return avgSave;
    }

    public void setAvgSave(String avgSave) {
        this.avgSave = avgSave;
    }

    public String getTotalSave() {
        return totalSave;
    }

    public void setTotalSave(String totalSave) {
        this.totalSave = totalSave;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }
}
