/*
 * Plain holder for one news item; newsMain reads its fields directly.
 */
package com.evdetro.markersoft;

public class rssField 
{
	String date;
	String description;
	String title;
	String enclosure2;
	String linkUrl;
	String enclosure;
}
