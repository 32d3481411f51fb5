/*
 * SQLite helper for database "weather_all", version 1, which holds one latlng table of saved
 * places with coordinates, timezone and cached weather text.
 */
package com.miralio.ankush.allweather.GlobalAppData

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class MyDataBase(context: Context) : SQLiteOpenHelper(context, "weather_all", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("create table latlng (id integer primary key," +
                "city text,address text,latitude double,longitude double,timezone text,weatherData text)")
    }

    /**
     * Any version change drops the table and recreates it, so all stored rows are lost.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("drop table if exists latlng")
        onCreate(db)
    }

}
