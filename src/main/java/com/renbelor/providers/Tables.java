/*
 * Holds the names shared by the area provider, its database helper and its callers: the authority,
 * the table name, the column names and the two base content URIs.
 */
package com.renbelor.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class Tables {
    /** 地区 */
    public interface IArea {
        public static final String AUTHORITY = "com.renbelor.area";
        public static final String TABLE_NAME = "area";
        public static final String CITIES_TYPE ="cities";
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/" + TABLE_NAME);
        /**
         * Appending /<pid> to this URI forms the cities pattern that AreaProvider matches.
         */
        public static final Uri CONTENT_CITIES_URL = Uri.parse("content://"
                + AUTHORITY + "/" + TABLE_NAME + "/" + CITIES_TYPE);

        interface Columns extends BaseColumns {
            public static final String AREA_ID = "area_id";
            public static final String TITLE="title";
            public static final String PID = "pid";

        }
    }
}
