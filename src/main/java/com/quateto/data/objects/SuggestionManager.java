package com.quateto.data.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quateto.data.interfaces.DataSetListner;
import com.quateto.data.storage.DBConstants;
import com.quateto.data.storage.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is used to cache the search suggestions
 * This is a singleton class.
 */
public class SuggestionManager {

    /**
     * Copy-on-write, so a loop over the cache sees a snapshot and does not fail if a suggestion is
     * added meanwhile; each add copies the whole array.
     */
    List<SuggestionObject> suggestionObjects=new CopyOnWriteArrayList<>();
    ArrayList<String> suggestionId;
    private static SuggestionManager manager;
    private DataSetListner listner;
    private SuggestionManager(){

    }
    public static SuggestionManager getInstance(){
        if(manager==null)
            manager=new SuggestionManager();
        return manager;

    }

    public void setDataSetListner(DataSetListner listner){
        this.listner=listner;
    }

    /**
     * Get the list of suggestions based on type
     * @return the suggestions of the given type, or all of them for ALL
     */
    public List<SuggestionObject> getsuggestionList(SuggestionObject.SuggestionType suggestionType){
        List<SuggestionObject> temp;
        // ALL hands out the live cache itself, so callers see later additions and any change they
        // make reaches the cache.
        if(suggestionType.equals(SuggestionObject.SuggestionType.ALL))
            return suggestionObjects;

        // Other types get a fresh list built now; it is empty when nothing matches and does not
        // follow later additions.
        temp=new CopyOnWriteArrayList<>();
        for(SuggestionObject object: suggestionObjects){
            if(object.getSuggestionType().equals(suggestionType))
                temp.add(object);
        }
        return temp;
    }
    /**
     * Adds the suggestion at the end, replacing an existing one with the same id
     * @param object
     */
    public void addSuggestion(SuggestionObject object){
        int index=-1;

        // Matching is by id only, so a suggestion with a known id but new text replaces the old
        // one and moves to the end.
        for(int i=0;i<suggestionObjects.size();i++){
            SuggestionObject suggestionObject=suggestionObjects.get(i);
            if(suggestionObject.equals(object))
                index=i;
        }
        if(index>=0){
            suggestionObjects.remove(suggestionObjects.get(index));
            suggestionObjects.add(object);
        }
        else
            suggestionObjects.add(object);

        if(listner!=null){
            listner.onDataSetUpdated(getClass());
        }

    }

    /**
     * To load data cache on startup
     */
    public void populateSuggestionsFromDB(){
        // DBHelper.initDBHelps must have run first. The cache is emptied before reading, and the
        // listener is not told.
        suggestionObjects.clear();
        SQLiteDatabase db=DBHelper.getinstance().getReadableDatabase();

        Cursor cursor=db.query(DBConstants.TB_SUGGESTIONS, new String[]{DBConstants.COL_SUGG_ID}, null, null, null, null, null);
        // On an empty table the loop is skipped and the cache stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            SuggestionObject object=new SuggestionObject();
            object.setId(cursor.getString(0));
            object.populateFromDb();
            suggestionObjects.add(object);
            cursor.moveToNext();
        }
        cursor.close();
    }



}
