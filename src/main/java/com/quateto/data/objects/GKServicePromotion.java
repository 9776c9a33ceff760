/*
 * Maps a store promotion to a row of the store_promo table keyed by promo_id, and maps its child
 * discounts to rows of additional_service_promo that share that promo_id. populateFromDb fills the
 * fields from the parent row and then rebuilds the child list. Rebuilding that list also sets the
 * promotion type: COMPLIMENTARY when any child row exists, otherwise TIME_BASED. insertRecord and
 * updateRecord write the parent columns and then save each child, and removeFromDb deletes the
 * child rows before the parent. Dates are held as Date objects but go to and from the database as
 * text in the yyyy-MM-dd HH:mm:ss pattern, and every query and delete is keyed on offerId.
 */
package com.quateto.data.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GKServicePromotion extends GKDbObject
{
	private String promotionTitle;
	private String offerId;
	private int discountPercentage;
	private String promoDescription;

	public String getStoreService()
	{
		return storeServiceId;
	}

	public void setStoreService(GKStoreServices storeService)
	{
		this.storeServiceId = storeService.getStoreServiceId();
	}

	public void setStoreService(String storeServiceId)
	{
		this.storeServiceId = storeServiceId;
	}

	/**
	 * Attaches a child discount to this promotion, replacing any equal child already in the list.
	 * The child is first stamped with this promotion's offerId, so the TextUtils check below
	 * compares the id it was just given.
	 */
	public void addAditionalServicePromos(GKAdditionalServicePromo aditionalServicePromos)
	{
		// The list can be null after setAdditionalServicePromos(null), so it is recreated before
		// use.
		if(additionalServicePromos == null)
		{
			additionalServicePromos = new ArrayList<GKAdditionalServicePromo>();
		}
		aditionalServicePromos.setPromoId(getOfferId());
		int index = -1;
		// The loop does not stop at the first match, so index ends at the last equal element, or
		// stays -1 when none match.
		for(int i = 0; i < additionalServicePromos.size(); i++)
		{
			if(additionalServicePromos.get(i).equals(aditionalServicePromos))
			{
				index = i;
			}
		}
		if(TextUtils.equals(aditionalServicePromos.getPromoId(), getOfferId()))
		{
			if(index<0)
			{
				additionalServicePromos.add(aditionalServicePromos);
			}
			else
			{
				// The old child's row is deleted, and the new child takes the same position so
				// list order is kept. The new child is not written here; that happens on the next
				// saveToDb of this promotion.
				additionalServicePromos.get(index).removeFromDb();
				additionalServicePromos.remove(index);
				additionalServicePromos.add(index, aditionalServicePromos);
			}
		}
	}

	public String getPromotionTitle()
	{
		return promotionTitle;
	}

	public void setPromotionTitle(String promotionTitle)
	{
		this.promotionTitle = promotionTitle;
	}

	public String getOfferId()
	{
		return offerId;
	}

	public void setOfferId(String offerId)
	{
		this.offerId = offerId;
	}

	public int getDiscountPercentage()
	{
		return discountPercentage;
	}

	public String getStartDate()
	{
		// A new formatter is built on each call, using the device's default locale. When no start
		// date is set, the result is an empty string rather than null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String startDate = "";
		if(this.startDate!=null){
			startDate = sdf.format(this.startDate);
		}
		return startDate;
	}

	/**
	 * Parses the pattern that getStartDate writes. If parsing fails, the previous date is kept and
	 * no exception reaches the caller.
	 */
	public void setStartDate(String startDate)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			this.startDate = df.parse(startDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public String getEndDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String endDate = "";
		if(this.endDate!=null){
			endDate = sdf.format(this.endDate);
		}
		return endDate;
	}

	/**
	 * Same pattern and failure behaviour as setStartDate: on a ParseException the earlier endDate
	 * is kept and only a stack trace is printed.
	 */
	public void setEndDate(String endDate)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			this.endDate = df.parse(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public int getStartTime()
	{
		return startTime;
	}

	public void setStartTime(int startTime)
	{
		this.startTime = startTime;
	}

	public int getEndTime()
	{
		return endTime;
	}

	public void setEndTime(int endTime)
	{
		this.endTime = endTime;
	}

	public String getPrimaryService()
	{
		return primaryServiceId;
	}

	public void setPrimaryService(GKMasterService primaryService)
	{
		this.primaryServiceId = primaryService.getMasterServiceId();
	}

	public void setPrimaryService(String primaryService)
	{
		this.primaryServiceId = primaryService;
	}

	public ArrayList<GKAdditionalServicePromo> getAdditionalServicePromos()
	{
		return additionalServicePromos;
	}

	public void setAdditionalServicePromos(ArrayList<GKAdditionalServicePromo> additionalServicePromos)
	{
		this.additionalServicePromos = additionalServicePromos;
	}

	public PromotionType getPromotionType()
	{
		return promotionType;
	}

	public void setPromotionType(PromotionType promotionType)
	{
		this.promotionType = promotionType;
	}

	public String getPromoDescription()
	{
		return promoDescription;
	}

	public void setPromoDescription(String promoDescription)
	{
		this.promoDescription = promoDescription;
	}

	/**
	 * No column holds this value; populateAdditionalServices derives it from whether any child
	 * discount rows exist.
	 */
	public enum PromotionType
	{
		TIME_BASED, COMPLIMENTARY
	}

	private String storeServiceId;
	private int startTime;
	private int endTime;
	private String primaryServiceId;
	private PromotionType promotionType;

	/**
	 * Starts empty, and the setter can swap it for a caller's list, which this object then shares.
	 */
	private ArrayList<GKAdditionalServicePromo> additionalServicePromos = new ArrayList<GKAdditionalServicePromo>();
	private Date startDate;
	private Date endDate;


	public void setDiscountPercentage(int discountPercentage)
	{
		this.discountPercentage = discountPercentage;
	}

	@Override
	public void populateFromDb()
	{
		// Selects by promo_id, so offerId must be set before this call. If several rows match,
		// each row overwrites the fields and the last row wins.
		Cursor cursor = db.query(table, columns, getIdentifierKeys(), getDBIdentifierValues(), null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			setDiscountPercentage(cursor.getInt(cursor.getColumnIndex("discount")));

			setEndDate(cursor.getString(cursor.getColumnIndex("endDate")));

			setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));

			setOfferId(cursor.getString(cursor.getColumnIndex("promo_id")));

			setEndTime(cursor.getInt(cursor.getColumnIndex("endTime")));

			setPrimaryService(cursor.getString(cursor.getColumnIndex("primary_service_id")));

			setPromoDescription(cursor.getString(cursor.getColumnIndex("description")));

			setPromotionTitle(cursor.getString(cursor.getColumnIndex("title")));

			setStartTime(cursor.getInt(cursor.getColumnIndex("startTime")));

			setStoreService(cursor.getString(cursor.getColumnIndex("store_service_id")));

			// The base class is populated once per row read, after this class's own fields are set
			// from that row.
			super.populateFromDb();
			cursor.moveToNext();
		}
		cursor.close();

		// Children are loaded only when the base class's dbRecord flag is set. That load also
		// resets promotionType, so a promotion never read from the database keeps whatever type
		// was set by hand.
		if (dbRecord)
		{
			additionalServicePromos = populateAdditionalServices();

		}
	}

	@Override
	public void saveToDb()
	{
		super.saveToDb();
		// The parent is saved before its children, and each child is saved in list order.
		for(GKAdditionalServicePromo addServicePromo : additionalServicePromos)
		{
			addServicePromo.saveToDb();
		}
	}

	@Override
	protected void insertRecord()
	{
		ContentValues values = new ContentValues();

		values.put("promo_id", getOfferId());

		values.put("title", getPromotionTitle());

		values.put("description", getPromoDescription());

		values.put("startDate",getStartDate());

		values.put("endDate", getEndDate());

		values.put("startTime", getStartTime());

		values.put("endTime", getEndTime());

		values.put("store_service_id", getStoreService());

		values.put("primary_service_id", getPrimaryService());

		values.put("discount", getDiscountPercentage());

		db.insert(table, null, values);

		// After inserting the parent row, the children are matched against the child rows already
		// stored under this offerId.
		if (additionalServicePromos != null && additionalServicePromos.size() > 0)
		{
			ArrayList<GKAdditionalServicePromo> dbBeanList = populateAdditionalServices();
			for (GKAdditionalServicePromo serviceItem : additionalServicePromos)
			{
				for (GKAdditionalServicePromo dbBean : dbBeanList)
				{
					// A child equal to a stored row gets setDbRecord(true) before its own
					// saveToDb. populateAdditionalServices also resets promotionType from the
					// stored rows as a side effect.
					if (dbBean.equals(serviceItem))
					{
						serviceItem.setDbRecord(true);
					}
				}

				serviceItem.saveToDb();
			}
		}
	}

	@Override
	protected void updateRecord()
	{
		ContentValues values = new ContentValues();

		values.put("promo_id", getOfferId());

		values.put("title", getPromotionTitle());

		values.put("description", getPromoDescription());

		values.put("startDate",getStartDate());

		values.put("endDate", getEndDate());

		values.put("startTime", getStartTime());

		values.put("endTime", getEndTime());

		values.put("store_service_id", getStoreService());

		values.put("primary_service_id", getPrimaryService());

		values.put("discount", getDiscountPercentage());


		// The WHERE clause uses the current offerId, so the row updated is the one whose promo_id
		// equals the id held now.
		db.update(table, values, getIdentifierKeys(), getDBIdentifierValues());

		if (additionalServicePromos != null && additionalServicePromos.size() > 0)
		{
			ArrayList<GKAdditionalServicePromo> dbBeanList = populateAdditionalServices();
			for (GKAdditionalServicePromo serviceItem : additionalServicePromos)
			{
				for (GKAdditionalServicePromo dbBean : dbBeanList)
				{
					if (dbBean.equals(serviceItem))
					{
						serviceItem.setDbRecord(true);
					}
				}

				serviceItem.saveToDb();
			}
		}
	}

	@Override
	protected void setTable()
	{
		table = "store_promo";
	}

	@Override
	protected void setColumns()
	{
		columns = new String[] { "promo_id", "title", "description", "startDate", "endDate", "startTime", "endTime", "store_service_id", "discount", "primary_service_id" };

	}

	@Override
	protected String[] getDBIdentifierValues()
	{
		String[] values = { getOfferId() };
		return values;
	}

	@Override
	protected String getIdentifierKeys()
	{
		String keys = "promo_id=?";
		return keys;
	}

	private ArrayList<GKAdditionalServicePromo> populateAdditionalServices()
	{
		Cursor serviceCursor;
		GKAdditionalServicePromo additionalServicePromo;
		// Reads every additional_service_promo row whose promo_id equals this offerId and turns
		// each row into a new child object.
		serviceCursor = db.query("additional_service_promo", new String[] { "master_service_id", "discount", "promo_id" }, "promo_id=?", new String[] { getOfferId() }, null, null, null);

		serviceCursor.moveToFirst();
		ArrayList<GKAdditionalServicePromo> beanList = new ArrayList<GKAdditionalServicePromo>();
		while (!serviceCursor.isAfterLast())
		{
			additionalServicePromo = new GKAdditionalServicePromo();
			additionalServicePromo.setPromoId(serviceCursor.getString(serviceCursor.getColumnIndex("promo_id")));
			additionalServicePromo.setMasterService(serviceCursor.getString(serviceCursor.getColumnIndex("master_service_id")));
			additionalServicePromo.setDiscountPercentage(serviceCursor.getInt(serviceCursor.getColumnIndex("discount")));
			beanList.add(additionalServicePromo);
			serviceCursor.moveToNext();
		}
		// The type follows the row count. For example, zero rows gives TIME_BASED and two rows
		// give COMPLIMENTARY.
		if (beanList.size() > 0)
		{
			setPromotionType(PromotionType.COMPLIMENTARY);
		}
		else
		{
			setPromotionType(PromotionType.TIME_BASED);
		}
		serviceCursor.close();
		return beanList;
	}

	/**
	 * Two promotions are equal when their offerIds match. If the other object has a null offerId,
	 * or is not a GKServicePromotion, the result comes from the base class's equals.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean isEqual = false;

		if (o instanceof GKServicePromotion)
		{
			GKServicePromotion p = (GKServicePromotion) o;
			if (p.getOfferId() != null)
			{
				if (p.getOfferId().equals(this.getOfferId()))
				{
					isEqual = true;
				}
			}
			else
			{
				isEqual = super.equals(o);
			}
		}
		else
		{
			isEqual = super.equals(o);
		}

		return isEqual;
	}

	@Override
	public void removeFromDb()
	{
		// Child rows are deleted by promo_id before the parent record is removed, so no child rows
		// remain under this offerId.
		db.delete("additional_service_promo", "promo_id=?", new String[] { getOfferId() });
		super.removeFromDb();
	}
}
