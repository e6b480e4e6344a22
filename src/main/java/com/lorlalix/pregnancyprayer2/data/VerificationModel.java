/*
 * Holds an email, a password and a verification code, with stage starting at "1".
 */
package com.lorlalix.pregnancyprayer2.data;

public class VerificationModel {
    public String emailAddress= "";
    public String password="";
    public String verificationCode="";
    public String stage="1";
}
