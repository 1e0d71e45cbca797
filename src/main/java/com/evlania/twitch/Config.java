package com.evlania.twitch;

public class Config {

    /**
     * The 'Z' is a quoted literal, so this pattern matches the letter and does not parse a zone
     * offset.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

}
