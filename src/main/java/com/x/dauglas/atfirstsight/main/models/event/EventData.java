/*
 * Holds the auto-match event's school catalogue and persisted event state as a PureMVC proxy.
 * onRegister fills four parallel in-memory lists (QR links, school names, latitudes, longitudes),
 * where one index describes one school. It also creates the AFDBConfigUtils store that every
 * persisted getter and setter reads or writes by string key. getNearbySchoolList joins those lists
 * with the account's position through gps2m and keeps only schools within getDistanceLimit(). The
 * mediators in this package share this state: the register flow stores school, limit and
 * schoolmate flag, the deep-link parser stores the school and clicked flag, and reset() clears the
 * registration keys.
 */
package com.x.dauglas.atfirstsight.main.models.event;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;
import com.x.dauglas.atfirstsight.main.controller.utils.AFDBConfigUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.thrift.SchoolStat;

import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class EventData extends Proxy {
    public static final String NAME = "EventData";
    /**
     * Parallel lists: entry i of the QR, name, latitude and longitude lists all belong to the same
     * school, and getNearbySchoolList relies on their sizes matching.
     */
    protected List<String> _schoolQRList = new ArrayList<String>();
    protected List<String> _schoolList = new ArrayList<String>();
    /**
     * Null until onRegister runs, so every persisted getter and setter needs the proxy registered
     * first.
     */
    protected AFDBConfigUtils _dbConfig;
    /**
     * Filled only through setSchoolStatList, which replaces the list reference rather than copying
     * into it.
     */
    protected List<SchoolStat> _schoolStatList = new ArrayList<SchoolStat>();

    protected List<Double> _schoolLatitude = new ArrayList<Double>();
    protected List<Double> _schoolLongitude = new ArrayList<Double>();
    public EventData()
    {
        super(NAME, null);
    }

    public static void register()
    {
        AFBranch.get().registerEventData();
    }

    public static void remove()
    {
        AFFacade.get().removeMediator(NAME);
    }

    @Override
    public void onRegister()
    {
        // Each call to onRegister creates the store from AFFacade's context and appends another 13
        // entries to each list below.
        _dbConfig = new AFDBConfigUtils(AFFacade.getContext());
        _schoolQRList.add("https://bnc.lt/boston-auto-match-bc");
        _schoolQRList.add("https://bnc.lt/boston-auto-match-bu");
        _schoolQRList.add("https://bnc.lt/boston-auto-match-bhcc");
        _schoolQRList.add("https://bnc.lt/boston-auto-match-harvard");
        _schoolQRList.add("https://bnc.lt/boston-auto-match-mit");
        _schoolQRList.add("https://bnc.lt/boston-auto-match-northeastern");
        _schoolQRList.add("https://bnc.lt/boston-auto-match-simmons");
        _schoolQRList.add("https://bnc.lt/boston-auto-match-suffolk");
        _schoolQRList.add("https://bnc.lt/boston-auto-match-tufts");
        _schoolQRList.add("https://bnc.lt/boston-auto-match-umb");
        _schoolQRList.add("https://bnc.lt/boston-auto-match-wellesley");
        _schoolQRList.add("https://bnc.lt/boston-auto-match-syr");
        _schoolQRList.add("https://bnc.lt/boston-auto-match-umass");

        // Names follow the same order as the QR links above, giving indexes 0 through 12 in each
        // list.
        _schoolList.add("Boston College");
        _schoolList.add("Boston University");
        _schoolList.add("Bunker Hill Community College");
        _schoolList.add("Harvard University");
        _schoolList.add("Massachusetts Institute of Technology");
        _schoolList.add("Northeastern University");
        _schoolList.add("Simmons College");
        _schoolList.add("Suffolk University");
        _schoolList.add("Tufts University");
        _schoolList.add("University of Massachusetts Boston");
        _schoolList.add("Wellesley College");
        _schoolList.add("Syracuse University");
        _schoolList.add("University of Massachusetts Amherst");
        
        // Coordinates are decimal degrees in the same order as the names, and gps2m reads them as
        // latitude/longitude pairs.
        _schoolLatitude.add(42.3355488);
        _schoolLatitude.add(42.3504997);
        _schoolLatitude.add(42.3750860);
        _schoolLatitude.add(42.3770029);
        _schoolLatitude.add(42.360091);
        _schoolLatitude.add(42.3398067);
        _schoolLatitude.add(42.3390666);
        _schoolLatitude.add(42.3589075);
        _schoolLatitude.add(42.4074843);
        _schoolLatitude.add(42.312449);
        _schoolLatitude.add(42.2935733);
        _schoolLatitude.add(43.0391534);
        _schoolLatitude.add(42.3911569);

        _schoolLongitude.add(-71.1684945);
        _schoolLongitude.add(-71.1053991);
        _schoolLongitude.add(-71.0698335);
        _schoolLongitude.add(-71.1166601);
        _schoolLongitude.add(-71.09416);
        _schoolLongitude.add(-71.0891717);
        _schoolLongitude.add(-71.1006594);
        _schoolLongitude.add(-71.0617961);
        _schoolLongitude.add(-71.1190232);
        _schoolLongitude.add(-71.0359052);
        _schoolLongitude.add(-71.3059277);
        _schoolLongitude.add(-76.1351158);
        _schoolLongitude.add(-72.5267121);

    }

    @Override
    public void onRemove()
    {

    }

    /**
     * These read, jump and update flags are persisted booleans; nothing in this class sets the
     * first two back to false, and reset() leaves all of them alone.
     */
    public void readAutoMatchEventJump()
    {
        _dbConfig.config("event_auto_match_jump", true);
    }

    public boolean isAutoMatchEventJump()
    {
        return _dbConfig.getBoolean("event_auto_match_jump");
    }

    public void readAutoMatchEvent()
    {
        _dbConfig.config("event_auto_match_read", true);
    }

    public boolean isAutoMatchRead()
    {
        return _dbConfig.getBoolean("event_auto_match_read");
    }

    public void setAutoUpdateEventReaded(boolean read)
    {
        _dbConfig.config("event_auto_update_read", read);
    }

    public boolean isAutoUpdateRead()
    {
        return _dbConfig.getBoolean("event_auto_update_read");
    }

    public boolean isUpdate()
    {
        return _dbConfig.getBoolean("event_auto_update");
    }

    public void setUpdate(boolean update)
    {
        _dbConfig.config("event_auto_update", update);
    }

    /**
     * Set true by EventAutoMatchRegister after a successful join; EventDeepLinkParser checks it so
     * a deep link does not overwrite a registered user's school.
     */
    public void setRegisterStatus(boolean register)
    {
        _dbConfig.config("event_auto_match_register", register);
    }

    public boolean isRegister()
    {
        return _dbConfig.getBoolean("event_auto_match_register");
    }

    /**
     * Returns the live list itself, so a caller that modifies it changes this proxy's catalogue
     * and can break index alignment with the other three lists.
     */
    public List<String> getSchoolQRList()
    {
        return _schoolQRList;
    }

    public List<String> getSchoolList()
    {
        return _schoolList;
    }

    public List<Double> getSchoolLatitude() {
        return _schoolLatitude;
    }

    public List<Double> getSchoolLongitude() {
        return _schoolLongitude;
    }

    /**
     * The stored value comes from a clicked deep link or a successful join, and reset() deletes
     * it.
     */
    public String getSchoolName()
    {
        return _dbConfig.getString("event_school");
    }

    public void setSchoolName(String name)
    {
        _dbConfig.config("event_school", name);
    }

    public int getLimit()
    {
        return _dbConfig.getInt("event_limit");
    }

    public void setLimit(int limit)
    {
        _dbConfig.config("event_limit", limit);
    }

    public boolean isOnlySchoolmate()
    {
        return _dbConfig.getBoolean("event_only_schoolmate");
    }

    public void setOnlySchoolmate(boolean onlySchoolMate)
    {
        _dbConfig.config("event_only_schoolmate", onlySchoolMate);
    }

    public boolean isDeepLinkClicked()
    {
        return _dbConfig.getBoolean("event_deeplinkclicked");
    }

    /**
     * Set by EventDeepLinkParser when a clicked link arrives, and cleared there once the
     * auto-match UI can be shown.
     */
    public void setDeepLinkClicked(boolean clicked)
    {
        _dbConfig.config("event_deeplinkclicked", clicked);
    }

    public String getShareStoryURL()
    {
        return "https://www.matchapp.example/events/shareyourstory.html";
    }

    public String getAutoMatchURL()
    {
        return "https://www.matchapp.example/events/bostoncollege.html";
    }

    public List<SchoolStat> getSchoolStatList() {
        return _schoolStatList;
    }

    public void setSchoolStatList(List<SchoolStat> _schoolStatList) {
        this._schoolStatList = _schoolStatList;
    }

    /**
     * Fixed question id sent with both the join request and the school-stats request.
     */
    public String getQID() {
        return "auto_match1";
    }

    public Double getDistanceLimit() {
        return 5000.0; // meters
    }

    public boolean isUpdateAlready() {
        return _dbConfig.getBoolean("event_update_already");
    }

    public void setUpdateAlready(boolean isUpdateAlready) {
        _dbConfig.config("event_update_already", isUpdateAlready);
    }

    /**
     * Deletes only the registration keys; the read, jump, update-read, update and
     * deep-link-clicked flags survive a reset.
     */
    public void reset()
    {
        _dbConfig.delete("event_only_schoolmate");
        _dbConfig.delete("event_auto_match_register");
        _dbConfig.delete("event_limit");
        _dbConfig.delete("event_school");
        _dbConfig.delete("event_update_already");
    }

    /**
     * Walks the school indexes in order and keeps each name whose gps2m distance from the
     * account's position is at most getDistanceLimit() (5000 m), so the result keeps catalogue
     * order. For example, a school 0.01 degree of latitude away is about 1113 m off and is kept.
     */
    public List<String> getNearbySchoolList() {
        final AFAccountData accountData = AFFacade.getAccountData();
        final double latitude = accountData.getLatitude();
        final double longitude = accountData.getLongitude();

        List<String> schoolList = new ArrayList<>();
        List<String> schoolListData = this.getSchoolList();
        List<Double> schoolLatitude = this.getSchoolLatitude();
        List<Double> schoolLongitude = this.getSchoolLongitude();

        // All four lists are indexed up to the name list's size, so a shorter latitude or
        // longitude list throws IndexOutOfBoundsException.
        for (int index = 0; index < schoolListData.size(); index++) {
            if ((this.getDistanceLimit() < 0) || (this.getDistanceLimit() >= gps2m(latitude, longitude, schoolLatitude.get(index), schoolLongitude.get(index)))) { // a negative limit includes every school without checking the location
                schoolList.add(schoolListData.get(index));
            }
        }
        return schoolList;
    }

    /**
     * Great-circle distance in meters by the haversine formula with an earth radius of 6378137 m;
     * a is the latitude difference and b the longitude difference, both in radians. Two points
     * 0.01 degree of latitude apart on one meridian give a = 0.01*PI/180 = 0.00017453 and b = 0,
     * so s = 2*asin(sin(a/2)) = a, and multiplying by the radius gives about 1113.1949079 m.
     */
    private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double EARTH_RADIUS = 6378137;
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places, so 1113.1949079 becomes 1113.1949.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }
}
