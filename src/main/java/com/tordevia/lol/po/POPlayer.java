/*
 * Player record with its ids, timestamps and profile values. Most values are Strings, but
 * totalScore is an int and binded a boolean.
 */
package com.tordevia.lol.po;

import java.io.Serializable;

public class POPlayer implements Serializable {

	/**
	 * Static name shared by all instances; serialization skips it.
	 */
	public static transient String className = "lol_player";

	public String playerName;
	public String serverName;
	public String objectId;
	public String createdAt;
	public String updatedAt;
	public String icon;
	public String level;
	public String lat;
	public String blocked;
	public String good;
	public int totalScore;
	public boolean binded;
}
