/*
 * Holds the shared key string used for the token.
 */
package com.garlanex.app.util.data;

public class TokenKeys {

    // token
    public static final String TOKEN_KEY = "token";
}
