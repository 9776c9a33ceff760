/*
 * Holds the table and column names that the data objects use to build SQLite queries and
 * ContentValues. The strings must match, character for character, the literal names in the CREATE
 * TABLE statements of DBHelper.onCreate, because that schema is spelled out there rather than
 * built from these constants. Changing a value here without the matching SQL makes queries name a
 * column or table that does not exist.
 */
package com.quateto.data.storage;

public class DBConstants {

    //suggessions table
    public static final String COL_SUGG_ID="id";
    public static final String COL_SUGG_KEY="key";
    public static final String COL_SUGG_TEXT="text";
    public static final String COL_SUGG_TYPE="type";

    /**
     * Spelled with a double s to match the table created in DBHelper.onCreate; SuggestionObject
     * and SuggestionManager both query through this name.
     */
    public static final String TB_SUGGESTIONS="suggesstions";



    // user table
    public static final String TB_USER="user";
    /**
     * Primary key of the user table; the other user columns below are plain TEXT except the two
     * verified flags and the temporary-password flag.
     */
    public static final String COL_USER_ID="userId";
    public static final String COL_USER_AUTH_TOKEN="user_auth_token";
    public static final String COL_USER_USER_NAME="user_name";
    public static final String COL_USER_PASSWORD="password";
    public static final String COL_USER_GRANT_TYPE="grant_type";
    public static final String COL_USER_SCOPE="scope";
    public static final String COL_USER_EMAIL="email";
    public static final String COL_USER_FNAME="firstname";
    public static final String COL_USER_LNAME="lastname";
    public static final String COL_USER_PHONE="phone";
    public static final String COL_USER_BIRTHDAY="birthday";
    public static final String COL_USER_GENDER="gender";
    public static final String COL_USER_PROFILE_PIC="picture";
    public static final String COL_USER_REFERRAL_ID="referral_id";
    /**
     * This flag and the two below are INTEGER columns in the schema, so they hold numbers rather
     * than text.
     */
    public static final String COL_USER_IS_EMAIL_VERIFIED="email_verified";
    public static final String COL_USER_IS_PHONE_VERIFIED="phone_verified";
    public static final String COL_USER_IS_TEMP_PASS="temppass";
    public static final String COL_USER_INTERCOM_ID="intercomid";
    public static final String COL_USER_FACEBOOK_ID="fb_id";
    public static final String COL_USER_FACEBOOK_TOKEN="fb_token";

    //user appointment table
    public static final String TB_USER_APPT="user_appt";
    /**
     * Primary key of user_appt; user_id and store_id below are plain TEXT with no foreign key in
     * the schema.
     */
    public static final String COL_APPT_ID="appointmentId";
    public static final String COL_APPT_START="appt_start";
    public static final String COL_APPT_END="appt_end";
    public static final String COL_APPT_USER_ID="user_id";
    public static final String COL_APPT_STORE_ID="store_id";
    public static final String COL_APPT_STORE_NAME="store_name";
    public static final String COL_APPT_CLAIM_CREDITS="claim";
    public static final String COL_APPT_PROMO_ID="promo_id";
    /**
     * service_price is TEXT in user_appt, while the price of a store_service_item is an INTEGER
     * column.
     */
    public static final String COL_APPT_PRICE="service_price";
    public static final String COL_APPT_SERVICE_ID="service_id";
    public static final String COL_APPT_SERVICE_NAME="service_name";
    public static final String COL_APPT_SERVICE_CURRENCY="service_currency";
    /**
     * This flag and the status flags below are INTEGER columns in user_appt.
     */
    public static final String COL_APPT_MERCHANT_CREATED="merchant_created";

    public static final String COL_APPT_CANCELLED="cancelled";
    public static final String COL_APPT_ACCEPTED="accepted";
    public static final String COL_APPT_REJECTED="rejected";
    public static final String COL_APPT_RESCHEDULED="rescheduled";
    public static final String COL_APPT_DURATION_EDITABLE="duration_editable";
    public static final String COL_APPT_PENDING="pending";
    public static final String COL_APPT_COMPLETED="completed";

    //category tables
    public static final String TB_CATEGORY_GROUP="category_group";
    /**
     * Several tables share the column name "id", so a constant only identifies a column together
     * with its table constant.
     */
    public static final String COL_CATEGORY_GROUP_ID="id";
    public static final String COL_CATEGORY_GROUP_NAME="name";
    public static final String COL_CATEGORY_GROUP_TAG="tag";

    public static final String TB_CATEGORY_ITEM="category_item";
    public static final String COL_CATEGORY_ITEM_ID="id";
    /**
     * References category_group's id in the schema, linking each item to its group.
     */
    public static final String COL_CATEGORY_ITEM_GROUP_ID="group_id";
    public static final String COL_CATEGORY_ITEM_NAME="name";
    public static final String COL_CATEGORY_ITEM_TAG="tag";

    //store tables
    public static final String TB_STORE="store";
    public static final String COL_STORE_ITEM_ID="id";
    public static final String COL_STORE_ITEM_NAME="name";
    public static final String COL_STORE_ITEM_DESC="desc";
    public static final String COL_STORE_ITEM_URL="url_tag";
    public static final String COL_STORE_ITEM_TEAM_ID="team_id";
    public static final String COL_STORE_ITEM_PHOTOS="photos";

    /**
     * store_address has no primary key; its id column references store's id, so a store may have
     * more than one address row.
     */
    public static final String TB_STORE_ADDRESS="store_address";
    public static final String COL_STORE_ADDRESS_ID="id";
    public static final String COL_STORE_ADDRESS_AREA="area";
    public static final String COL_STORE_ADDRESS_COUNTRY="country";
    public static final String COL_STORE_ADDRESS_STREET="street_name";
    public static final String COL_STORE_ADDRESS_UNIT_NO="unit_no";
    public static final String COL_STORE_ADDRESS_PINCODE="pincode";
    public static final String COL_STORE_ADDRESS_REGION="region";
    /**
     * lat and lon are REAL columns, so they hold floating-point values.
     */
    public static final String COL_STORE_ADDRESS_LAT="lat";
    public static final String COL_STORE_ADDRESS_LONG="lon";

    public static final String TB_STORE_HRS="store_operating_hrs";
    /**
     * In this table the store link is named store_id, not id; rows carry no key of their own, and
     * nothing in the schema limits how many rows one store has.
     */
    public static final String COL_STORE_HRS_ID="store_id";
    public static final String COL_STORE_HRS_OPEN_HRS="open_hrs";
    public static final String COL_STORE_HRS_CLOSE_HRS="close_hrs";
    /**
     * Declared BOOLEAN in the schema; SQLite stores such values as numbers.
     */
    public static final String COL_STORE_HRS_OPEN="isOpen";
    public static final String COL_STORE_HRS_DAY="day";


    //store promo
    public static final String TB_STORE_PROMO="store_promo";
    /**
     * Primary key of store_promo; store_service_id references store_service_item's id and
     * primary_service_id references master_services' id.
     */
    public static final String COL_STORE_PROMO_ID="promo_id";
    public static final String COL_STORE_PROMO_STORE_SERVICE_ID="store_service_id";
    public static final String COL_STORE_PROMO_TITLE="title";
    public static final String COL_STORE_PROMO_DESC="description";
    /**
     * Dates are DATETIME columns, while startTime and endTime below are INTEGER.
     */
    public static final String COL_STORE_PROMO_START_DATE="startDate";
    public static final String COL_STORE_PROMO_END_DATE="endDate";
    public static final String COL_STORE_PROMO_START_TIME="startTime";
    public static final String COL_STORE_PROMO_END_TIME="endTime";
    public static final String COL_STORE_PROMO_DISCOUNT="discount";
    public static final String COL_STORE_PROMO_PRIMARY_SERVICE_ID="primary_service_id";

    //Master services
    public static final String TB_MASTER_SERVICE="master_services";
    public static final String COL_MASTER_SERVICE_ID="id";
    public static final String COL_MASTER_SERVICE_NAME="name";
    public static final String COL_MASTER_SERVICE_DESC="description";
    public static final String COL_MASTER_SERVICE_DURATION="duration";

    //store service group
    public static final String TB_STORE_SERVICE_GRP="store_service_grp";
    public static final String COL_STORE_SERVICE_GRP_ID="id";
    public static final String COL_STORE_SERVICE_GRP_STORE_ID="store_id";
    public static final String COL_STORE_SERVICE_GRP_NAME="name";
    /**
     * master_id is plain TEXT with no foreign key in the schema, unlike store_id, which references
     * store's id.
     */
    public static final String COL_STORE_SERVICE_GRP_MASTER_ID="master_id";

    //store service item
    public static final String TB_STORE_SERVICE_ITEM="store_service_item";
    /**
     * Primary key of store_service_item, the table that store_promo's store_service_id points at.
     */
    public static final String COL_STORE_SERVICE_ID="id";
    /**
     * service_group_id references store_service_grp's id, and store_id references store's id.
     */
    public static final String COL_STORE_SERVICE_GOURP_ID="service_group_id";
    public static final String COL_STORE_SERVICE_STORE_ID="store_id";
    public static final String COL_STORE_SERVICE_SUB_CATEGORY_ID="subcategory_id";
    public static final String COL_STORE_SERVICE_SUB_CATEGORY_NAME="subcategory_name";
    public static final String COL_STORE_SERVICE_SUB_CATEGORY_MASTER_ID="master_service_id";
    public static final String COL_STORE_SERVICE_NAME="name";
    public static final String COL_STORE_SERVICE_DESC="description";
    /**
     * price and duration are INTEGER columns; currency is stored beside the price as TEXT.
     */
    public static final String COL_STORE_SERVICE_PRICE="price";
    public static final String COL_STORE_SERVICE_DURATION="duration";
    public static final String COL_STORE_SERVICE_GROUP_NAME="group_name";
    public static final String COL_STORE_SERVICE_CURRENCY="currency";

    //addittional service promo
    public static final String TB_ADDITIONAL_SERVICE="additional_service_promo";
    public static final String COL_ADD_SERVICE_MASTER_SERVICE_ID="master_service_id";
    /**
     * additional_service_promo has no primary key; each row ties a master service id and a
     * discount to a promo through promo_id, which references store_promo.
     */
    public static final String COL_ADD_SERVICE_PROMO_ID="promo_id";
    public static final String COL_ADD_SERVICE_DISCOUNT="discount";


}
