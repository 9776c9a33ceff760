/*
 * Base for records stored one per SQLite table row: a subclass names its table and columns, builds
 * its row values and supplies the WHERE clause and arguments that identify its row. saveToDb
 * checks for an existing row with that clause, then updates or inserts, and the dbRecord flag
 * records whether a row is known to exist.
 */
package com.quateto.data.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quateto.data.storage.DBHelper;

public abstract class GKDbObject {

    protected String table = null;
    protected String[] columns = null;
    protected Boolean dbRecord = false;
    protected SQLiteDatabase db = DBHelper.getinstance().getWritableDatabase();

    /**
     * The subclass overrides run here, before the subclass's own field initializers, so they may
     * only assign table and columns.
     */
    public GKDbObject() {
        setTable();
        setColumns();
    }

    public void saveToDb() {
        if (table == null || columns == null) {
            throw new IllegalStateException("DB State is Undefined");
        }
        db = DBHelper.getinstance().getWritableDatabase();
        updateOrInsertRecord();
        dbRecord = true;
    }

    private void updateOrInsertRecord() {
        findDBRecord();
        if (dbRecord) {
            updateRecord();
        } else {
            insertRecord();
        }
    }

    private void findDBRecord() {
        Cursor c = db.query(
                table,
                columns,
                getIdentifierKeys(),
                getDBIdentifierValues(),
                null,
                null,
                null
        );
        c.moveToFirst();
        if (c.isAfterLast()) {
            dbRecord = false;
        } else {
            dbRecord = true;
        }
        c.close();
    }

    public void populateFromDb() {
        dbRecord = true;
    }

    /**
     * Deletes by the same identifier clause but leaves dbRecord as it was.
     */
    public void removeFromDb() {
        db.delete(
                table,
                getIdentifierKeys(),
                getDBIdentifierValues()
        );
    }

    public void setDbRecord(Boolean dbRecord) {
        this.dbRecord = dbRecord;
    }

    protected abstract void insertRecord();

    protected abstract void updateRecord();

    protected abstract void setTable();

    protected abstract void setColumns();

    protected abstract String[] getDBIdentifierValues();

    protected abstract String getIdentifierKeys();
}
