package com.evlania.twitch;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Config {

    /**
     * The 'Z' is a quoted literal, so this pattern matches the letter and does not parse a zone
     * offset.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * A new formatter for DATE_FORMAT, reading and writing in UTC, which the 'Z' marks.
     * SimpleDateFormat keeps mutable state, so each caller gets its own.
     */
    public static SimpleDateFormat newDateFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }

}
