/*
 * Plain holder for one bookmark record. Its public mutable fields default to 0 or an empty string
 * and are set either one at a time after the empty constructor or all at once by the
 * seven-argument one.
 */
package com.lorlalix.pregnancyprayer2.data;

public class BookmarkModel {

    public int id =  0;
    public String day = "";
    public String prayer = "";
    public String timeStamp = "";
    public String source = "";
    public String userID = "";
    public String content = "";

    public BookmarkModel(){

    }

    public BookmarkModel(int id, String day, String prayer, String timeStamp, String source, String userID, String content){

        this.id = id;
        this.day = day;
        this.prayer = prayer;
        this.timeStamp = timeStamp;
        this.source = source;
        this.userID = userID;
        this.content = content;
    }

}
