/*
 * Extends EventData with five extra catalogue entries appended after the base ones. onRegister
 * runs the base setup first, so the added entries land at indexes 13 to 17 of each list.
 */
package com.x.dauglas.atfirstsight.main.models.event;

public class EventData_ADHOC extends EventData{

    public void onRegister()
    {
        super.onRegister();
        this.addAdhocData();
    }

    @Override
    public void onRemove()
    {
        super.onRemove();
    }

    /**
     * Adds one entry to each of the four lists per location, keeping them aligned; the five QR
     * entries are identical.
     */
    public void addAdhocData()
    {
        _schoolQRList.add("https://matchapp.example");
        _schoolQRList.add("https://matchapp.example");
        _schoolQRList.add("https://matchapp.example");
        _schoolQRList.add("https://matchapp.example");
        _schoolQRList.add("https://matchapp.example");

        _schoolList.add("GuangZhou");
        _schoolList.add("NanShan");
        _schoolList.add("PingZhou");
        _schoolList.add("XiXiang");
        _schoolList.add("XiXiangPaiChuSuo");

        _schoolLatitude.add(23.150696);
        _schoolLatitude.add(22.533013);
        _schoolLatitude.add(22.568943);
        _schoolLatitude.add(22.575162);
        _schoolLatitude.add(22.5626308);

        _schoolLongitude.add(113.2569700);
        _schoolLongitude.add(113.930476);
        _schoolLongitude.add(113.870635);
        _schoolLongitude.add(113.863023);
        _schoolLongitude.add(113.8732166);
    }

}
