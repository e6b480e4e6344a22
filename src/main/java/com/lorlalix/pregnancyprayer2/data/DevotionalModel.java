/*
 * Holds one record keyed by trimester, week and day, with scripture and detail text. The other
 * constructor sets all six fields.
 */
package com.lorlalix.pregnancyprayer2.data;

public class DevotionalModel {

    public int id =  0;
    public int trimester = 0;
    public int week = 0;
    public int day = 0;
    public String scripture = "";
    public String detail = "";

    public DevotionalModel(){

    }

    public DevotionalModel(int id, int trimester, int week, int day, String scripture, String detail){

        this.id = id;
        this.trimester = trimester;
        this.week = week;
        this.day = day;
        this.scripture = scripture;
        this.detail = detail;
    }
}
