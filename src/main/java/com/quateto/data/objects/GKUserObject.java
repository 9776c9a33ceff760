/*
 * Keeps the logged-in user's profile and flags in memory and maps them to and from one row of the
 * user table, selected by userId. The table name and column list come from the overrides setTable
 * and setColumns. insertRecord and updateRecord write the values built by getContentValues, and
 * populateFromDb reads the row back through the same selection from getIdentifierKeys and
 * getDBIdentifierValues. getInstance hands every caller the same object until removeFromDb drops
 * it, so all screens share these fields. userId must be set before any read, update or delete,
 * because it is the only selection value.
 */
package com.quateto.data.objects;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import static com.quateto.data.storage.DBConstants.*;

/**
 * The logged-in user, one row of the user table keyed by userId. The single instance is made on the
 * first getInstance(), which must come after DBHelper.initDBHelps.
 */
public class GKUserObject extends GKDbObject {

    /**
     * The shared user; null until the first getInstance call, and null again after removeFromDb.
     */
    private static GKUserObject instance;

    private String userId;
    private String authToken;
    private String username;
    private String password;
    private String email;
    private String firstname;
    private String lastname;
    private String phoneNumber;
    private String bithday;
    private String gender;
    private String picture;
    private String referreId;
    /**
     * The three flags are stored as 1 or 0, and populateFromDb reads a flag back as true only when
     * the stored value is exactly 1.
     */
    private boolean isEmailVerified;
    private boolean isPhoneVerified;
    private boolean isTempPass;
    private String intercomId;
    private String facbookId;
    private String facebookToken;
    /**
     * referralCode is neither written by getContentValues nor read by populateFromDb, so it lives
     * only in memory and is lost when the instance is replaced.
     */
    private String referralCode;

    /**
     * The method is synchronized, so two threads calling at once cannot each create an instance
     * and then be handed different objects.
     */
    public static synchronized GKUserObject getInstance() {
        if (instance == null) {
            instance = new GKUserObject();
        }
        return instance;
    }

    /**
     * The linked Facebook account as the registration and profile requests send it, or null when no
     * Facebook account is linked.
     */
    public JSONObject getFacebook() {
        // A null id and an empty id both count as no link. The token is not checked here, so a
        // linked id with no token still gives an object.
        if (facbookId == null || facbookId.length() == 0) {
            return null;
        }
        try {
            return new JSONObject().put("id", facbookId).put("token", facebookToken);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * One value per stored field, used for both insert and update. userId is included so that an
     * insert creates the row under its key, and each boolean becomes 1 or 0.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_USER_ID, userId);
        values.put(COL_USER_AUTH_TOKEN, authToken);
        values.put(COL_USER_USER_NAME, username);
        values.put(COL_USER_PASSWORD, password);
        values.put(COL_USER_EMAIL, email);
        values.put(COL_USER_FNAME, firstname);
        values.put(COL_USER_LNAME, lastname);
        values.put(COL_USER_PHONE, phoneNumber);
        values.put(COL_USER_BIRTHDAY, bithday);
        values.put(COL_USER_GENDER, gender);
        values.put(COL_USER_PROFILE_PIC, picture);
        values.put(COL_USER_REFERRAL_ID, referreId);
        values.put(COL_USER_IS_EMAIL_VERIFIED, isEmailVerified ? 1 : 0);
        values.put(COL_USER_IS_PHONE_VERIFIED, isPhoneVerified ? 1 : 0);
        values.put(COL_USER_IS_TEMP_PASS, isTempPass ? 1 : 0);
        values.put(COL_USER_INTERCOM_ID, intercomId);
        values.put(COL_USER_FACEBOOK_ID, facbookId);
        values.put(COL_USER_FACEBOOK_TOKEN, facebookToken);
        return values;
    }

    @Override
    protected void insertRecord() {
        db.insert(table, null, getContentValues());
    }

    @Override
    protected void updateRecord() {
        // The update changes only the row whose user id column equals the current userId.
        db.update(table, getContentValues(), getIdentifierKeys(), getDBIdentifierValues());
    }

    /**
     * The user's row goes, and with it this instance: the next getInstance() is a fresh user.
     */
    @Override
    public void removeFromDb() {
        // The base class deletes the row first. The instance is then cleared under the same class
        // lock that getInstance synchronizes on, so the reset cannot interleave with an instance
        // being created.
        super.removeFromDb();
        synchronized (GKUserObject.class) {
            instance = null;
        }
    }

    @Override
    public void populateFromDb() {
        // The query selects by userId, so userId must already be set; it is not read back from the
        // cursor.
        Cursor c = db.query(table, columns, getIdentifierKeys(), getDBIdentifierValues(), null, null, null);
        // With no matching row, moveToFirst leaves the cursor after the end, the loop body never
        // runs, and the fields keep their current values. With several rows, each row overwrites
        // the fields in turn and the last one wins.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            authToken = c.getString(c.getColumnIndex(COL_USER_AUTH_TOKEN));
            username = c.getString(c.getColumnIndex(COL_USER_USER_NAME));
            password = c.getString(c.getColumnIndex(COL_USER_PASSWORD));
            email = c.getString(c.getColumnIndex(COL_USER_EMAIL));
            firstname = c.getString(c.getColumnIndex(COL_USER_FNAME));
            lastname = c.getString(c.getColumnIndex(COL_USER_LNAME));
            phoneNumber = c.getString(c.getColumnIndex(COL_USER_PHONE));
            bithday = c.getString(c.getColumnIndex(COL_USER_BIRTHDAY));
            gender = c.getString(c.getColumnIndex(COL_USER_GENDER));
            picture = c.getString(c.getColumnIndex(COL_USER_PROFILE_PIC));
            referreId = c.getString(c.getColumnIndex(COL_USER_REFERRAL_ID));
            isEmailVerified = c.getInt(c.getColumnIndex(COL_USER_IS_EMAIL_VERIFIED)) == 1;
            isPhoneVerified = c.getInt(c.getColumnIndex(COL_USER_IS_PHONE_VERIFIED)) == 1;
            isTempPass = c.getInt(c.getColumnIndex(COL_USER_IS_TEMP_PASS)) == 1;
            intercomId = c.getString(c.getColumnIndex(COL_USER_INTERCOM_ID));
            facbookId = c.getString(c.getColumnIndex(COL_USER_FACEBOOK_ID));
            facebookToken = c.getString(c.getColumnIndex(COL_USER_FACEBOOK_TOKEN));
            // The base class's populateFromDb runs once per row read, after this row's fields are
            // set.
            super.populateFromDb();
            c.moveToNext();
        }
        c.close();
    }

    @Override
    protected void setTable() {
        this.table = TB_USER;
    }

    @Override
    protected void setColumns() {
        // This is the projection of the query in populateFromDb. Every column read there must be
        // listed here, or getColumnIndex returns -1 and the read fails.
        this.columns = new String[]{COL_USER_ID, COL_USER_AUTH_TOKEN, COL_USER_USER_NAME, COL_USER_PASSWORD,
                COL_USER_GRANT_TYPE, COL_USER_SCOPE, COL_USER_EMAIL, COL_USER_FNAME, COL_USER_LNAME, COL_USER_PHONE,
                COL_USER_BIRTHDAY, COL_USER_GENDER, COL_USER_PROFILE_PIC, COL_USER_REFERRAL_ID,
                COL_USER_IS_EMAIL_VERIFIED, COL_USER_IS_PHONE_VERIFIED, COL_USER_IS_TEMP_PASS, COL_USER_INTERCOM_ID,
                COL_USER_FACEBOOK_ID, COL_USER_FACEBOOK_TOKEN};
    }

    @Override
    protected String[] getDBIdentifierValues() {
        // Fills the single "?" placeholder of getIdentifierKeys, so the two methods must stay in
        // step.
        return new String[]{userId};
    }

    @Override
    protected String getIdentifierKeys() {
        return COL_USER_ID + "=?";
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBithday() {
        return bithday;
    }

    public void setBithday(String bithday) {
        this.bithday = bithday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getReferreId() {
        return referreId;
    }

    public void setReferreId(String referreId) {
        this.referreId = referreId;
    }

    public void setIsEmailVerified(boolean isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    public void setIsPhoneVerified(boolean isPhoneVerified) {
        this.isPhoneVerified = isPhoneVerified;
    }

    public void setIsTempPass(boolean isTempPass) {
        this.isTempPass = isTempPass;
    }

    public void setIntercomId(String intercomId) {
        this.intercomId = intercomId;
    }

    public String getFacbookId() {
        return facbookId;
    }

    public void setFacbookId(String facbookId) {
        this.facbookId = facbookId;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }
}
