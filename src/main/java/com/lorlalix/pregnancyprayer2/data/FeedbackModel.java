/*
 * Mutable holder for one feedback message with its user ID, date, type and seen flag.
 */
package com.lorlalix.pregnancyprayer2.data;

public class FeedbackModel {
    public int id = 0;
    public int userId = 0;
    public String sentDate = "";
    public String message = "";
    public String feedbackType = "";
    public boolean seen = false;
}
