/*
 * Groups contacts under one index title. setData fills the group by parsing a JSON array, and each
 * object in it becomes a ContactsModel through its setDatas.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactsListModel extends AbsModel {
	
	private String                  indexTitle;
	private ArrayList<ContactsModel>contactsModelList;
	public String getIndexTitle() {
		return indexTitle;
	}
	public void setIndexTitle(String indexTitle) {
		this.indexTitle = indexTitle;
	}
	public ArrayList<ContactsModel> getContactsModelList() {
		return contactsModelList;
	}
	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setContactsModelList(
			ArrayList<ContactsModel> contactsModelList) {
		this.contactsModelList = contactsModelList;
	}
	
	/**
	 * The list is replaced with an empty one first, so a null or empty string leaves it empty.
	 * Because the catch sits outside the loop, a JSONException on any element ends parsing and
	 * keeps only the contacts added before it.
	 */
	public void setData(String str) {
		this.contactsModelList = new ArrayList<ContactsModel>();
		if (!StringUtil.isEmpty(str)) {
			try {
				JSONArray array = new JSONArray(str);
				
				//先拿到这组数组
				ArrayList<ContactsModel> tt = new ArrayList<ContactsModel>();
				for (int i = 0; i < array.length(); i++) {
					ContactsModel model = new ContactsModel();
					model.setDatas(array.getJSONObject(i));
					tt.add(model);
					this.contactsModelList.add(model);
				}
			} catch (JSONException e) {
				LogUtil.e("", e.getMessage());
			}
		}
	}
	
}
