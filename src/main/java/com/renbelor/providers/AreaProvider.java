/*
 * Serves read-only queries on the area table through a content provider whose database comes from
 * Storage, which is created in onCreate and opened on the first query. query maps each of three
 * URI shapes to a where clause on pid or area_id. The static helpers then turn the resulting
 * cursor into Area objects, reading columns by position in the order of COMMON_PROJECTION. Insert,
 * update and delete change nothing.
 */
package com.renbelor.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.renbelor.model.Area;
import com.renbelor.providers.Tables.IArea;

import java.util.ArrayList;
import java.util.List;

public class AreaProvider extends ContentProvider {
    
    private SQLiteOpenHelper mOpenHelper;
    
    /**
     * Column order here is what getAreaInfo and getAreaList rely on: index 0 is area_id, 1 is
     * title and 2 is pid.
     */
    public static final String[] COMMON_PROJECTION =new String[] {IArea.TABLE_NAME + "." + IArea.Columns.AREA_ID,
        IArea.TABLE_NAME + "." + IArea.Columns.TITLE, IArea.TABLE_NAME + "." + IArea.Columns.PID };

    private static final int URI_MATCH_AREA_PROVINCE_ID = 1;
    private static final int URI_MATCH_AREA_ALL_PROVINCE = 0;
    private static final int URI_MATCH_AREA_AREA_ID = 2;

    /**
     * The three patterns differ in segment count, so they cannot overlap, and # matches only
     * digits, so the ids spliced into the where clause are numeric.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(IArea.AUTHORITY, IArea.TABLE_NAME, URI_MATCH_AREA_ALL_PROVINCE);
        URI_MATCHER.addURI(IArea.AUTHORITY, IArea.TABLE_NAME+"/#", URI_MATCH_AREA_AREA_ID);
        URI_MATCHER.addURI(IArea.AUTHORITY, IArea.TABLE_NAME+"/"+IArea.CITIES_TYPE+"/#", URI_MATCH_AREA_PROVINCE_ID);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        mOpenHelper =new Storage(context);
        return true;
    }
    
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        final int match =URI_MATCHER.match(uri);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // The where clause is built only from the URI, and the selection argument is not used; an
        // unmatched URI leaves it empty.
        StringBuffer whereStr =new StringBuffer("");
        switch(match)
        {
            case URI_MATCH_AREA_ALL_PROVINCE :
                whereStr.append("(").append(IArea.Columns.PID).append(" = ").
                append("0").append(")");
                break;
            // For area/cities/5 the path segments are area, cities and 5, so index 2 gives the
            // clause (pid = 5).
            case URI_MATCH_AREA_PROVINCE_ID :
                whereStr.append("(").append(IArea.Columns.PID).append(" = ").
                append(uri.getPathSegments().get(2)).append(")");
                break;
            // For area/7 the segments are area and 7, so index 1 gives (area_id = 7).
            case URI_MATCH_AREA_AREA_ID :
                whereStr.append("(").append(IArea.Columns.AREA_ID).append(" = ").
                append(uri.getPathSegments().get(1)).append(")");
                break;
        }
        
        Cursor c =db.query(IArea.TABLE_NAME, 
                projection, 
                whereStr.toString(),
                selectionArgs, 
                null, 
                null, 
                sortOrder,
                null);
        return c;
    }
    
    /**
     * Reads the row after the cursor's current position, which is the first row on a fresh cursor;
     * with no row or a null cursor the Area keeps its default field values.
     */
    public static Area getAreaInfo(Cursor cursor)
    {
        Area area = new Area();
        if(cursor != null && cursor.moveToNext()){
            int index = 0;
            area.setArea_id(cursor.getInt(index++));
            area.setTitle(cursor.getString(index++));
            area.setPid(cursor.getInt(index++));
        }
        return area;
    }
   
    /**
     * Collects every remaining row in cursor order, and a null or empty cursor gives an empty
     * list; the cursor is left open for the caller.
     */
    public static List<Area> getAreaList(Cursor cursor)
    {
        List<Area> areas = new ArrayList<Area>();
        while(cursor != null && cursor.moveToNext()){
            int index = 0;
            Area area = new Area();
            area.setArea_id(cursor.getInt(index++));
            area.setTitle(cursor.getString(index++));
            area.setPid(cursor.getInt(index++));
            areas.add(area);
        }
        return areas;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, 
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

}
