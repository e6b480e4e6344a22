/*
 * Turns a password into a lowercase hex SHA-512 digest of 128 characters, or returns null when
 * SHA-512 is unavailable.
 */
package com.lorlalix.pregnancyprayer2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encryption {
    public static String hashPassword(String password)
    {
        String result  = null;
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            byte[] passBytes = password.getBytes(StandardCharsets.UTF_8);

            byte[] digested = md.digest(passBytes);
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < digested.length; i++){
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                // leading zeros survive: byte 0x0a gives "10a", then "0a".
                sb.append(Integer.toString((digested[i] & 0xff) + 0x100, 16).substring(1));
            }
            result = sb.toString();
        }
        catch(NoSuchAlgorithmException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
}
