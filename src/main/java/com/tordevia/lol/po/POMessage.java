/*
 * Message record with the parent, sender and target ids, text and poster details. Only four fields
 * carry ORMLite @DatabaseField; the rest are held in memory.
 */
package com.tordevia.lol.po;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class POMessage implements Serializable {
	/**
	 * Static, so neither Java serialization nor ORMLite touches it; transient has no effect on a
	 * static field.
	 */
	public static transient String className = "lol_message";
	@DatabaseField
	public String parentObjectId;
	public String createdAt;
	public String fromObjectId;
	public String updatedAt;
	@DatabaseField
	public String message;
	@DatabaseField
	public boolean anonymous;
	@DatabaseField
	public int category;
	public String objectId;
	public int commentCount;
	public String userIcon;
	public String targetObjectId;
	public int gender;
	public String nickname;
	public String locationGeohash;
}
