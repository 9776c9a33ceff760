/*
 * Maps a store service group to a row of store_service_grp keyed by id, and keeps an in-memory
 * list of the group's store services. Those services' rows in store_service_item point back to the
 * group through service_group_id. populateFromDb reads the group row, then loads each linked item
 * by id, fills it from the database, and passes it through addStoreServices, which accepts only
 * services whose group equals this group's id. saveToDb writes the group and then every listed
 * service. removeFromDb deletes the linked item rows found in the database before deleting the
 * group row itself.
 */
package com.quateto.data.objects;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class GKStoreServiceGroup extends GKDbObject
{
	String groupName;
	String serviceGroupId;
	String storeId;
	String masterGroupId;
	/**
	 * Holds only services whose getServiceGroup equals serviceGroupId, because addStoreServices
	 * filters on that; the getter returns this same list rather than a copy.
	 */
	ArrayList<GKStoreServices> storeServices = new ArrayList<GKStoreServices>();

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public String getServiceGroupId()
	{
		return serviceGroupId;
	}

	public void setServiceGroupId(String serviceGroupId)
	{
		this.serviceGroupId = serviceGroupId;
	}

	public String getStoreId()
	{
		return storeId;
	}

	public void setStoreId(GkStoreObject store)
	{
		this.storeId = store.getId();
	}

	public void setStoreId(String storeId)
	{
		this.storeId = storeId;
	}

	public String getMasterGroupId()
	{
		return masterGroupId;
	}

	public void setMasterGroupId(String masterGroupId)
	{
		this.masterGroupId = masterGroupId;
	}

	public ArrayList<GKStoreServices> getStoreServices()
	{
		return storeServices;
	}
	/**
	 * Adds a service to the list, or replaces an equal service already listed. indexOf returns the
	 * first equal element, so with duplicates the index points at the earliest one.
	 */
	public void addStoreServices(GKStoreServices storeServices){
		int index = -1;
		for(GKStoreServices existingStoreServices :this.storeServices){
			if(storeServices.equals(existingStoreServices)){
				index = this.storeServices.indexOf(existingStoreServices);
			}
		}
		// Services without a group cannot belong to this group
		if(storeServices.getServiceGroup()== null) return;
		// A service belonging to a different group is ignored without any error.
		if(storeServices.getServiceGroup().equals(this.getServiceGroupId())){
			if(index< 0){
				this.storeServices.add(storeServices);
			}
			else{
				// On replacement the old row is deleted before the new service is saved, so the
				// stored row ends up holding the new values. The new service then goes back in at
				// the old position.
				this.storeServices.get(index).removeFromDb();
				this.storeServices.remove(storeServices);
				storeServices.saveToDb();
				this.storeServices.add(index, storeServices);
			}
		}
	}

	@Override
	public void populateFromDb()
	{
		Cursor cursor = db.query(table, columns, getIdentifierKeys(), getDBIdentifierValues(), null, null, null);
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			setServiceGroupId(cursor.getString(cursor.getColumnIndex("id")));
			setGroupName(cursor.getString(cursor.getColumnIndex("name")));
			setMasterGroupId(cursor.getString(cursor.getColumnIndex("master_id")));
			setStoreId(cursor.getString(cursor.getColumnIndex("store_id")));
			super.populateFromDb();
			cursor.moveToNext();
		}
		cursor.close();
		//Populate service Items
		ArrayList<GKStoreServices> storeServicesDbRecods = new ArrayList<GKStoreServices>();

		// Uses the serviceGroupId just read from the group row. Only the ids of the linked items
		// are fetched here; each item fills in its own fields through populateFromDb.
		cursor = db.query("store_service_item", new String[] { "id" }, "service_group_id=?", new String[] { getServiceGroupId() }, null, null, null);
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			GKStoreServices storeService = new GKStoreServices();
			storeService.setStoreServiceId(cursor.getString(cursor.getColumnIndex("id")));
			storeServicesDbRecods.add(storeService);
			cursor.moveToNext();
		}

		cursor.close();
		// The list is cleared before re-adding the items, so the result reflects only database
		// rows. Each item is then added normally rather than as a replacement, unless two loaded
		// items are equal.
		storeServices.clear();

		for (GKStoreServices serviceItem : storeServicesDbRecods)
		{
			serviceItem.populateFromDb();
			addStoreServices(serviceItem);
		}

	}

	@Override
	public void saveToDb()
	{
		super.saveToDb();

		// The group row is written first, then each service in list order.
		for(GKStoreServices sService : storeServices)
		{
			sService.saveToDb();
		}
	}

	@Override
	protected void insertRecord()
	{
		ContentValues values = new ContentValues();
		values.put("id", getServiceGroupId());
		values.put("name", getGroupName());
		values.put("store_id", getStoreId());
		values.put("master_id", getMasterGroupId());
		db.insert(table, null, values);
	}

	@Override
	protected void updateRecord()
	{
		ContentValues values = new ContentValues();
		values.put("id", getServiceGroupId());
		values.put("name", getGroupName());
		values.put("store_id", getStoreId());
		values.put("master_id", getMasterGroupId());
		db.update(table, values,getIdentifierKeys(),getDBIdentifierValues());
	}

	@Override
	protected void setTable()
	{
		table = "store_service_grp";
	}

	@Override
	protected void setColumns()
	{
		columns = new String[] { "id","name","store_id","master_id"};
		
	}

	@Override
	protected String[] getDBIdentifierValues()
	{
		String keys[] = {getServiceGroupId()};
		return keys;
	}

	@Override
	protected String getIdentifierKeys()
	{
		String keys = "id=?";
		return keys;
	}

	@Override
	public boolean equals(Object o)
	{
		// Groups are equal when their serviceGroupIds match. If the other object has a null id, or
		// is not a GKStoreServiceGroup, the result comes from the base class's equals.
		boolean isEqual = false;
		if (o instanceof GKStoreServiceGroup)
		{
			GKStoreServiceGroup g = (GKStoreServiceGroup) o;
			if (g.getServiceGroupId() != null)
			{
				if (g.getServiceGroupId().equals(this.getServiceGroupId()))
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
		// The items to delete come from the database by service_group_id, not from the in-memory
		// list, so stored items that were never loaded are removed too.
		Cursor cursor = db.query("store_service_item", new String[] { "id" }, "service_group_id=?", new String[] { getServiceGroupId() }, null, null, null);
		ArrayList<GKStoreServices> dbrecords = new ArrayList<GKStoreServices>();
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			GKStoreServices service = new GKStoreServices();
			service.setStoreServiceId(cursor.getString(cursor.getColumnIndex("id")));
			dbrecords.add(service);
			cursor.moveToNext();
		}
		cursor.close();

		for (GKStoreServices service : dbrecords)
		{
			service.removeFromDb();
		}
		storeServices.clear();
		super.removeFromDb();
	}
}
