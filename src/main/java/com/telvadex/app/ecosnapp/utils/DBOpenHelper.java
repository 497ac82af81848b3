/*
 * Creates the SQLite table optioin, with id, name and value columns, and seeds it with three
 * name/value rows. On any version change onUpgrade drops the table and rebuilds it through
 * onCreate, so every stored row is replaced by the seed rows.
 */
package com.telvadex.app.ecosnapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{
    public DBOpenHelper(Context c,String name,SQLiteDatabase.CursorFactory factory,int version){
        super(c, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql="create table optioin(id integer primary key autoincrement, name text, value text);";

        db.execSQL(sql);

        createData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql="drop table if exists optioin;";

        db.execSQL(sql);

        onCreate(db);
    }

    public void createData(SQLiteDatabase db){
        // One ContentValues is reused for all three inserts. Each put overwrites the same two
        // keys, so each insert carries only the current name and value: phone "", password "",
        // remember_password "0".
        ContentValues cv = new ContentValues();

        cv.put("name", "phone");
        cv.put("value", "");
        db.insert("optioin", null, cv);

        cv.put("name", "password");
        cv.put("value", "");
        db.insert("optioin", null, cv);

        cv.put("name", "remember_password");
        cv.put("value", "0");
        db.insert("optioin", null, cv);
    }
}
