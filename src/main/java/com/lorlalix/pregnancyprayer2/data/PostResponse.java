/*
 * Pairs a message string with an integer code, which default to an empty string and 0.
 */
package com.lorlalix.pregnancyprayer2.data;

public class PostResponse {
    public String message = "";
    public int code = 0;

    public PostResponse(){

    }

    public PostResponse(String message, int code){
        this.message = message;
        this.code = code;
    }
}
