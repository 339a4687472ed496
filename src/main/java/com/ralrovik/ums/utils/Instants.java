package com.ralrovik.ums.utils;

/**
 * <p>Summary: Instants parameter</p>
 *
 */
public class Instants
{
    /* Token string */
    public static String tokenString = "YOUR_TOKEN_STRING";
    /**
     * token is built once when the class loads, so a later change to tokenString does not alter
     * it.
     */
    public static String token = Base64Util.encode(("mobile:10000000000:" + tokenString).getBytes()); //Base64 encoded string
}
