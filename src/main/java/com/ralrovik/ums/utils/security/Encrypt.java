/*
 * Builds a 32-character token from two inputs: each is hashed with MD5 through
 * MessageDigestPasswordEncoder using its own constant salt, and the encoded digest is cut to its
 * first 16 characters. encrypt joins the two halves with the first input's half first, so swapping
 * the arguments gives a different token.
 */
package com.ralrovik.ums.utils.security;

public class Encrypt {

    public String encryptA(String rmi) {
    	MessageDigestPasswordEncoder md5 = new MessageDigestPasswordEncoder("MD5");
    	return md5.encodePassword(rmi,"SALT_A_PLACEHOLDER").substring(0, 16);
    }

    private String encryptB(String ssn) {
    	MessageDigestPasswordEncoder md5 = new MessageDigestPasswordEncoder("MD5");
    	return md5.encodePassword(ssn,"SALT_B_PLACEHOLDER").substring(0, 16);
    }

    public String encrypt(String rmi, String ssn) {
        return encryptA(rmi) + encryptB(ssn);
    }
}
