/*
 * Represents one search suggestion, made of id, key, display text and type, and moves it to and
 * from one row of the suggestions table, keyed by id. setTable and setColumns give the inherited
 * table and columns fields their values. insertRecord and updateRecord write all four columns, and
 * populateFromDb reads them back by id. SuggestionManager builds objects holding only an id, calls
 * populateFromDb, and uses equals to find duplicates.
 */
package com.quateto.data.objects;

import android.content.ContentValues;
import android.database.Cursor;

import com.quateto.data.storage.DBConstants;

/**
 * Class to manipulate suggestion object.
 * Could be of type
 *  * All/Suggest-text/store/service
 * More types can be added...
 *
 * Use SuggestionManager to manage this object.
 */
public class SuggestionObject extends GKDbObject {


    /**
     * Types are saved under their constant names, so a row holding the old name of a renamed
     * constant reads back as FREE_TEXT.
     */
    public enum SuggestionType{
        QUICK_SEARCH, STORE_NAME,SERVICE_NAME, FREE_TEXT,SERVICE_TYPE,
        ALL
    }



    private String id;
    private String text;
    private String key;
    private SuggestionType suggestionType;

    @Override
    protected void setTable() {
        table= DBConstants.TB_SUGGESTIONS;
    }


    @Override
    protected void setColumns() {
        // populateFromDb looks columns up by name, so their order here does not matter, but all
        // four must stay listed.
        this.columns=new String[]{
                DBConstants.COL_SUGG_KEY, DBConstants.COL_SUGG_TYPE, DBConstants.COL_SUGG_TEXT, DBConstants.COL_SUGG_ID};
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public SuggestionType getSuggestionType() {
        return suggestionType;
    }

    public void setSuggestionType(SuggestionType suggestionTypetype) {
        this.suggestionType = suggestionTypetype;
    }
    @Override
    protected void updateRecord() {
        ContentValues value=new ContentValues();
        value.put(DBConstants.COL_SUGG_ID, getId());
        value.put(DBConstants.COL_SUGG_KEY, getKey());
        value.put(DBConstants.COL_SUGG_TEXT, getText());
        // An enum's toString is its name, e.g. SERVICE_TYPE becomes "SERVICE_TYPE", which the
        // switch in populateFromDb matches; the type must be set before saving.
        value.put(DBConstants.COL_SUGG_TYPE, getSuggestionType().toString());
        db.update(table, value, getIdentifierKeys(), getDBIdentifierValues());
    }

    @Override
    protected void insertRecord() {
        ContentValues value=new ContentValues();
        value.put(DBConstants.COL_SUGG_ID, getId());
        value.put(DBConstants.COL_SUGG_KEY, getKey());
        value.put(DBConstants.COL_SUGG_TEXT, getText());
        value.put(DBConstants.COL_SUGG_TYPE, getSuggestionType().toString());
        db.insert(table, null, value);

    }

    @Override
    public void populateFromDb() {

        if(id==null)
            return;

        // id is the primary key, so at most one row matches; with none, the loop never runs and
        // the fields keep their values.
        Cursor cursor=db.query(table, columns, getIdentifierKeys(), getDBIdentifierValues(), null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            setId(cursor.getString(cursor.getColumnIndex(DBConstants.COL_SUGG_ID)));
            setKey(cursor.getString(cursor.getColumnIndex(DBConstants.COL_SUGG_KEY)));
            setText(cursor.getString(cursor.getColumnIndex(DBConstants.COL_SUGG_TEXT)));
            // Names outside the four cases, FREE_TEXT and ALL among them, fall to the default, so
            // a stored "ALL" reads back as FREE_TEXT.
            switch (cursor.getString(cursor.getColumnIndex(DBConstants.COL_SUGG_TYPE))){
                case "STORE_NAME" : setSuggestionType(SuggestionType.STORE_NAME);
                    break;
                case "SERVICE_NAME" : setSuggestionType(SuggestionType.SERVICE_NAME);
                    break;
                case "QUICK_SEARCH" : setSuggestionType(SuggestionType.QUICK_SEARCH);
                    break;
                case "SERVICE_TYPE" : setSuggestionType(SuggestionType.SERVICE_TYPE);
                    break;
                default: setSuggestionType(SuggestionType.FREE_TEXT);
            }

            super.populateFromDb();
            cursor.moveToNext();
        }
        cursor.close();
    }

    @Override
    protected String[] getDBIdentifierValues() {
        // Fills the id=? placeholder from getIdentifierKeys; populateFromDb checks id before its
        // query, so that path never throws here.
        if(id==null)
            throw new NullPointerException("ID for Suggestion is not defined");
        return new String[]{getId()};
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so two suggestions with equal ids but different text or type
        // count as equal; SuggestionManager.addSuggestion replaces entries on this test.
        if(o instanceof SuggestionObject)
            return ((SuggestionObject)o).getId().equals(getId());
        return super.equals(o);
    }

    @Override
    protected String getIdentifierKeys() {
        return DBConstants.COL_SUGG_ID+"=?";
    }
}
