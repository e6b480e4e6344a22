/*
 * Carries the login reply's code and token; the no-arg constructor starts both as empty strings.
 */
package com.lorlalix.pregnancyprayer2;

public class LoginResponse {
    public String code, token;

    public LoginResponse (){
        this.code = "";
        this.token = "";
    }
    public LoginResponse (String code, String token){
        this.code = code;
        this.token = token;
    }
}
