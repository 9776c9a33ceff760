/*
 * Opens the app's SQLite database through a single shared SQLiteOpenHelper and defines its whole
 * schema. initDBHelps must run once with a Context before getinstance, since until then the shared
 * instance is null. Callers such as SuggestionManager then take a database from
 * getReadableDatabase or getWritableDatabase. The first time a database is opened on a device,
 * SQLiteOpenHelper runs onCreate, which creates the tables whose names DBConstants repeats.
 */
package com.quateto.data.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DB Helper class. Should be singleton
 * Use getinstance for getting readable and writeable object
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name of the database; changing it makes the helper open a new, empty database.
     */
    public static final String DB_NAME="dna_gk_data";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it calls
     * onUpgrade, which is empty, so changes to onCreate reach only newly created databases.
     */
    public static final Integer DB_VERSION= 1;
    /**
     * Shared instance, set only by initDBHelps.
     */
    private static DBHelper helper;


    /**
     * Private so that instances come only from initDBHelps; a null cursor factory gives SQLite's
     * default cursors.
     */
    private DBHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Only the first call creates the helper; later calls, whatever Context they pass, keep the
     * existing one.
     */
    public static void initDBHelps(Context context){

        if(helper==null)
            helper=new DBHelper(context);
    }

    /**
     * Returns null if initDBHelps has not run yet.
     */
    public static DBHelper getinstance(){

        return helper;
    }

    /**
     * Each statement uses IF NOT EXISTS, so running it against a file that already has a table
     * leaves that table and its rows unchanged. The literal table and column names must match
     * DBConstants. SQLite checks FOREIGN KEY clauses only when foreign-key enforcement is on for
     * the connection, and this class does not turn it on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //suggestions table
        db.execSQL("CREATE TABLE IF NOT EXISTS suggesstions (" +
                        "id TEXT PRIMARY KEY NOT NULL UNIQUE, " +
                        "text TEXT, " +
                        "key TEXT, " +
                        "type TEXT)");


        //user table
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS user (" +
                        "userId TEXT PRIMARY KEY NOT NULL UNIQUE, " +
                        "user_auth_token TEXT, " +
                        "user_name TEXT, " +
                        "password TEXT, " +
                        "grant_type TEXT, " +
                        "scope TEXT, " +
                        "email TEXT, " +
                        "firstname TEXT, " +
                        "lastname TEXT, " +
                        "phone TEXT, " +
                        "birthday TEXT, " +
                        "gender TEXT, " +
                        "picture TEXT, " +
                        "referral_id TEXT, " +
                        "email_verified INTEGER, " +
                        "phone_verified INTEGER, " +
                        "temppass INTEGER, " +
                        "intercomid TEXT, " +
                        "fb_id TEXT, " +
                        "fb_token TEXT)"
        );

        //user appointment table
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS user_appt (" +
                        "appointmentId TEXT PRIMARY KEY NOT NULL UNIQUE, " +
                        "appt_start TEXT, " +
                        "appt_end TEXT, " +
                        "user_id TEXT, " +
                        "store_id TEXT, " +
                        "store_name TEXT, " +
                        "claim TEXT, " +
                        "promo_id TEXT, " +
                        "service_price TEXT, " +
                        "service_id TEXT, " +
                        "service_name TEXT, " +
                        "service_currency TEXT, " +
                        "merchant_created INTEGER, " +
                        "cancelled INTEGER, " +
                        "accepted INTEGER, " +
                        "rejected INTEGER, " +
                        "rescheduled INTEGER, " +
                        "duration_editable INTEGER, " +
                        "pending INTEGER, " +
                        "completed INTEGER)"
        );

        //category table
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS category_group (" +
                        "id TEXT PRIMARY KEY NOT NULL UNIQUE, " +
                        "name TEXT, " +
                        "tag TEXT)"
        );

        // Each item points at its group through group_id; category_group is created just above.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS category_item (" +
                        "id TEXT PRIMARY KEY NOT NULL UNIQUE, " +
                        "group_id TEXT, " +
                        "name TEXT, " +
                        "tag TEXT, " +
                        "FOREIGN KEY (group_id) REFERENCES category_group (id)) "
        );

        //store resource
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS store (" +
                        "id TEXT PRIMARY KEY NOT NULL UNIQUE, " +
                        "name TEXT, " +
                        "desc TEXT, " +
                        "group_name TEXT, " +
                        "url_tag TEXT, " +
                        "team_id TEXT, " +
                        "photos TEXT)"
        );

        // No primary key here: id is the store's id, so several address rows may share one store.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS store_address (" +
                        "id TEXT," +
                        "area TEXT, " +
                        "country TEXT, " +
                        "unit_no TEXT, " +
                        "region TEXT, " +
                        "pincode TEXT, " +
                        "street_name TEXT, " +
                        "lat REAL, " +
                        "lon REAL, " +
                        "FOREIGN KEY (id) REFERENCES store (id))"
        );

        // One store may have several rows; open_hrs and close_hrs are INTEGER and isOpen is
        // BOOLEAN, which SQLite stores as a number.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS store_operating_hrs (" +
                        "store_id TEXT, " +
                        "open_hrs INTEGER, " +
                        "close_hrs INTEGER, " +
                        "isOpen BOOLEAN, " +
                        "day TEXT, " +
                        "FOREIGN KEY (store_id) REFERENCES store (id))"
        );

        // Service groups belong to a store; master_id carries no foreign key.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS store_service_grp (" +
                        "id TEXT PRIMARY KEY NOT NULL UNIQUE, " +
                        "store_id TEXT, " +
                        "name TEXT, " +
                        "master_id TEXT, " +
                        "FOREIGN KEY (store_id) REFERENCES store (id))"
        );
        // Master services are referenced by store_promo's primary_service_id and by the master
        // service ids in store_service_item and additional_service_promo, though only the first is
        // a declared foreign key.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS master_services (" +
                        "id TEXT PRIMARY KEY NOT NULL UNIQUE, " +
                        "name TEXT, " +
                        "description TEXT, " +
                        "duration INTEGER)"
        );
        // Each service item links to its store and its service group; subcategory and master
        // service ids are plain TEXT.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS store_service_item (" +
                        "id TEXT PRIMARY KEY NOT NULL UNIQUE, " +
                        "store_id TEXT, " +
                        "service_group_id TEXT, " +
                        "subcategory_name TEXT, " +
                        "subcategory_id TEXT, " +
                        "master_service_id TEXT, " +
                        "name TEXT, " +
                        "description TEXT, " +
                        "price INTEGER, " +
                        "duration INTEGER, " +
                        "currency TEXT, " +
                        "FOREIGN KEY (store_id) REFERENCES store (id), " +
                        "FOREIGN KEY (service_group_id) REFERENCES store_service_grp (id))"
        );

        // A promo ties to one store service item and one master service; dates are DATETIME and
        // times are INTEGER.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS store_promo (" +
                        "promo_id TEXT PRIMARY KEY NOT NULL UNIQUE, " +
                        "store_service_id TEXT, " +
                        "title TEXT, " +
                        "description TEXT, " +
                        "startDate DATETIME, " +
                        "endDate DATETIME, " +
                        "startTime INTEGER, " +
                        "endTime INTEGER, " +
                        "discount INTEGER, " +
                        "primary_service_id TEXT, " +
                        "FOREIGN KEY (store_service_id) REFERENCES store_service_item (id), " +
                        "FOREIGN KEY (primary_service_id) REFERENCES master_services (id))"
        );

        // Extra discounts per master service for a promo; without a primary key the same pair can
        // appear more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS additional_service_promo (" +
                        "master_service_id TEXT, " +
                        "promo_id TEXT, " +
                        "discount INTEGER, " +
                        "FOREIGN KEY (promo_id) REFERENCES store_promo (promo_id))"
        );

    }

    /**
     * Runs when DB_VERSION exceeds the stored version; with no statements, no schema change
     * happens on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Both overrides only pass through to SQLiteOpenHelper, which opens or creates the file and
     * runs onCreate or onUpgrade when needed.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }


}
