/*
 * Place record in which an mId of -1 marks a place built from coordinates.
 */
package com.weather.evdetro;

public class searchData {
	public String city = "";
	public String country = "";
	public String additionalPlace = "";
	public int mId = 0;
}
