/*
 * Builds a salt and sign pair that Gson serializes under those names, and provides static MD5-hex
 * and Base64 string helpers.
 */
package com.bradavik.utils;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RequestSigner {

    @Expose
    @SerializedName("salt")
    private String salt;
    @Expose
    @SerializedName("sign")
    private String sign;

    public RequestSigner() {
        // The salt is a random integer from 0 to 899, written as decimal text.
        salt = ""+randomSalt();
        // the signature is the MD5 of the shared key followed by the salt
        sign = md5("YOUR_SIGN_KEY" + salt);
    }

    private static final SecureRandom SALT_RANDOM = new SecureRandom();

    private int randomSalt() {
        return SALT_RANDOM.nextInt(900);
    }

    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] bytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for(int i=0; i< bytes.length ;i++)
            {
                // Each byte becomes two lowercase hex digits, giving a 32-character string; null
                // is returned only when MD5 is unavailable.
                sb.append(String.format("%02x", bytes[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String base64Encode(String text) {
        // Base64.DEFAULT wraps long output and ends it with a newline, so the result contains line
        // breaks.
        byte[] encodedBytes = Base64.encode(text.getBytes(), Base64.DEFAULT);
        return new String(encodedBytes);
    }

}
