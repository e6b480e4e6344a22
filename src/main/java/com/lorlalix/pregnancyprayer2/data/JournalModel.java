/*
 * Holds one journal entry: a user ID, date and pregnancyDay text, topic, notes, attachments, an
 * integer prayer field, timestamp, source, firebaseDownloadUrl and uniqueID. The empty constructor
 * keeps each default of 0 or an empty string.
 */
package com.lorlalix.pregnancyprayer2.data;

public class JournalModel {

    public int id =  0;
    public int userID = 0;
    public String date = "";
    public String pregnancyDay = "";
    public String topic = "";
    public String notes = "";
    public String attachments = "";
    public int prayer = 0;
    public String timeStamp = "";
    public String source = "";
    public String firebaseDownloadUrl = "";
    public String uniqueID = "";

    public JournalModel(){

    }

    /**
     * Copies each argument into its field by position, and many adjacent parameters are Strings.
     * Callers must follow this order exactly, because swapped strings still compile.
     */
    public JournalModel(int id, int userID, String date, String pregnancyDay, String topic, String notes, String attachments, int prayer, String timeStamp, String source, String firebaseDownloadUrl, String uniqueID){

        this.id = id;
        this.userID = userID;
        this.date = date;
        this.pregnancyDay = pregnancyDay;
        this.topic = topic;
        this.notes = notes;
        this.attachments = attachments;
        this.prayer = prayer;
        this.timeStamp = timeStamp;
        this.source = source;
        this.firebaseDownloadUrl = firebaseDownloadUrl;
        this.uniqueID = uniqueID;
    }

}
