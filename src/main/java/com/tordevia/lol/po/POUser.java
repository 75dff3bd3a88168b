/*
 * Row of the nmbb_user table, mapped by ORMLite, holding the account, profile and last known
 * location of one user.
 */
package com.tordevia.lol.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "nmbb_user")
public class POUser implements Serializable {
	/**
	 * Static and thus not a column or serialized state.
	 */
	public static transient String className = "lol_user";

	@DatabaseField(generatedId = true)
	public long _id;
	@DatabaseField
	public String objectId;
	@DatabaseField
	public String account;
	/**
	 * ORMLite uses width as the string column's size, 60 here and 100 for email.
	 */
	@DatabaseField(width = 60)
	public String nickname;
	@DatabaseField(width = 100)
	public String email;
	@DatabaseField
	public String icon;
	@DatabaseField
	public int gender;
	@DatabaseField
	public int age;
	@DatabaseField
	public String createdAt;
	@DatabaseField
	public String updatedAt;
	@DatabaseField
	public String description;
	@DatabaseField
	public String profession;
	/**
	 * Doubles default to 0.0, which is also a real coordinate, so an unset location cannot be told
	 * from one at 0,0.
	 */
	@DatabaseField
	public double locationLongitude;
	@DatabaseField
	public double locationLatitude;
	/**
	 * Kept as text, unlike the long updatetime fields of other tables.
	 */
	@DatabaseField
	public String locationUpdatetime;
	@DatabaseField
	public String locationGeohash;
}
