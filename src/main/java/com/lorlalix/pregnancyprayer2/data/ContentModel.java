/*
 * Holds one record with integer day, week and trimester fields and dailydev, weeklydev and prayer
 * strings. Every field starts at 0 or empty until it is set.
 */
package com.lorlalix.pregnancyprayer2.data;

public class ContentModel {

    public int id = 0;
    public int day = 0;
    public int week = 0;
    public int trimester = 0;
    public String dailydev = "";
    public String weeklydev = "";
    public String prayer = "";

    public ContentModel(){
    }

    public ContentModel(int id, int day, int week, int trimester, String dailydev, String weeklydev, String prayer){

        this.id = id;
        this.day = day;
        this.week = week;
        this.trimester = trimester;
        this.dailydev = dailydev;
        this.weeklydev = weeklydev;
        this.prayer = prayer;
    }
}
