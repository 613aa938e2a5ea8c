/*
 * Plain mutable record of integer forecast values for one period: date and hour fields, plus min
 * and max ranges for temperature, wind, pressure and related conditions; it has no behavior.
 */
package com.weather.evdetro;

public class forecastCell {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int tod;
	public int weekday;
	public int predict;
	public int tempMax;
	public int tempMin;
	public int windMin;
	public int windMax;
	public int pressMin;
	public int pressMax;
	public int wetMax;
	public int wetMin;
	public int heatMax;
	public int heatMin;
	public int windDirection;
	public int cloudiness;
	public int ice;
	public int magn;
	public int storm;
	public int fog;
	public int iceground;
	public int type;
	public int precipitation;
	public int count;
	public forecastCell() {
		
	}
}
