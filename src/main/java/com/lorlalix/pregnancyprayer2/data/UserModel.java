/*
 * Holds one user's profile: names, email, phone, pregnancy day and date strings, a password, and
 * the flags hasJournal and hasDevotional. Every field defaults to 0, an empty string or false.
 */
package com.lorlalix.pregnancyprayer2.data;

public class UserModel {

    public int id =  0;
    public String firstName = "";
    public String surname = "";
    public String email = "";
    public String phone = "";
    public String currentPregnancyDay = "";
    public String dateOfConception = "";
    public String expectedBirthDate = "";
    public String password = "";
    public boolean hasJournal = false;
    public boolean hasDevotional = false;


    public UserModel(){

    }

    /**
     * Sets all eleven fields by position. Eight of the parameters in a row are Strings, so the
     * argument order must match the declaration exactly.
     */
    public UserModel(int id, String firstName, String surname, String email, String phone, String currentPregnancyDay, String dateOfConception, String expectedBirthDate, String password, boolean hasJournal, boolean hasDevotional){

        this.id = id;
        this.firstName = firstName;
        this.surname = surname;
        this.email = email;
        this.phone = phone;
        this.currentPregnancyDay = currentPregnancyDay;
        this.dateOfConception = dateOfConception;
        this.expectedBirthDate = expectedBirthDate;
        this.password = password;
        this.hasJournal = hasJournal;
        this.hasDevotional = hasDevotional;
    }

}
