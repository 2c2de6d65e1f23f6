/*
 * Opens the area.db SQLite database, creating the area table on first use and filling it from the
 * area.sql asset in the same step. A version change drops the table and repeats the creation, so
 * the asset is the only source of its rows and any other rows are lost on upgrade.
 */
package com.renbelor.providers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.renbelor.providers.Tables.IArea;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public  class Storage extends SQLiteOpenHelper {
    
    public Storage(Context _context) {  
        // The context is kept because insertAreaData needs it to open the asset during onCreate,
        // which runs later, on the first database open.
        super(_context, DATABASE_NAME, null, DATABASE_VERSION);  
        mContext=_context;
    }  
    
    /**
     * Raising this number makes the next open call onUpgrade, which rebuilds and reseeds the
     * table.
     */
    private static final int DATABASE_VERSION = 1;  
    private static final String DATABASE_NAME = "area.db";
    private Context mContext;
    
    @Override
    public void onCreate(SQLiteDatabase db) {  
        System.out.println("Storage");
        
        // pid defaults to 0, the value AreaProvider treats as a top-level entry when it lists
        // provinces.
        db.execSQL( "CREATE TABLE "+ IArea.TABLE_NAME 
                +"("+ IArea.Columns.AREA_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + IArea.Columns.TITLE+" TEXT NOT NULL,"
                + IArea.Columns.PID+ " INTEGER NOT NULL DEFAULT '0' "
                + ");");
        insertAreaData(db);
    }
    
    /**
     * Runs area.sql as one statement per line inside one transaction. Reading stops at the first
     * empty line or end of file. SQL or IO errors are printed and the transaction is still marked
     * successful, so statements run before the error are kept. The asset is closed either way.
     */
    private void insertAreaData(SQLiteDatabase db){
        db.beginTransaction();
        BufferedReader bReader = null;
        InputStream in =null;
        try {
            in =mContext.getAssets().open("area.sql");
            bReader =new BufferedReader(new InputStreamReader(in));
            String sqlStr =bReader.readLine();
            System.out.println("sqlStr="+sqlStr);
            while(!TextUtils.isEmpty(sqlStr))
            {
                db.execSQL(sqlStr);
                sqlStr =bReader.readLine();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bReader != null) bReader.close();
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come first because the CREATE TABLE in onCreate has no IF NOT EXISTS and
        // would fail while the table is still present.
        db.execSQL("DROP TABLE IF EXISTS " + IArea.TABLE_NAME);  
        onCreate(db);
    }
}
