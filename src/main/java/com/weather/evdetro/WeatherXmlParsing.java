/*
 * Builds forecastList in document order as a SAX parser walks the forecast. A FORECAST start tag
 * creates a cell and appends it at once. The child elements that follow write into that same cell
 * until the FORECAST end tag closes it. Elements outside an open FORECAST are skipped, apart from
 * TOWN, whose sname sets cityName.
 */
package com.weather.evdetro;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for the forecast XML. Each FORECAST element becomes one forecastCell, filled from its
 * own attributes and those of its child elements. indices holds the position in forecastList where
 * each new day begins.
 */
public class WeatherXmlParsing extends DefaultHandler {
	public List<forecastCell> forecastList = new ArrayList<forecastCell>();
	public List<Integer> indices = new ArrayList<Integer>();
	public String cityName = "";
	private forecastCell cell = null;

	private static int value(Attributes attributes, String name) {
		String s = attributes.getValue(name);
		// A missing attribute reads as 0. Non-numeric text throws NumberFormatException, which
		// ends the whole parse.
		return (s == null) ? 0 : Integer.parseInt(s.trim());
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes a) {
		// A parser that is not namespace aware passes an empty localName, so qName is used
		// instead.
		String name = (localName.length() > 0) ? localName : qName;
		if (name.equals("TOWN")) {
			String s = a.getValue("sname");
			cityName = (s == null) ? "" : s;
		} else if (name.equals("FORECAST")) {
			cell = new forecastCell();
			cell.day = value(a, "day");
			cell.month = value(a, "month");
			cell.year = value(a, "year");
			cell.hour = value(a, "hour");
			cell.tod = value(a, "tod");
			cell.predict = value(a, "predict");
			cell.weekday = value(a, "weekday");
			int last = forecastList.size() - 1;
			// A new day starts whenever the day number differs from the previous cell's. Cells
			// with days 5, 5, 5, 6, 6 give indices [0, 3].
			if (last < 0 || forecastList.get(last).day != cell.day) {
				indices.add(forecastList.size());
			}
			forecastList.add(cell);
		} else if (cell == null) {
			return;
		} else if (name.equals("PHENOMENA")) {
			cell.cloudiness = value(a, "cloudiness");
			cell.precipitation = value(a, "precipitation");
			cell.type = value(a, "type");
			cell.storm = value(a, "storm");
			cell.fog = value(a, "fog");
			cell.ice = value(a, "ice");
			cell.iceground = value(a, "iceground");
		} else if (name.equals("PRESSURE")) {
			cell.pressMax = value(a, "max");
			cell.pressMin = value(a, "min");
		} else if (name.equals("TEMPERATURE")) {
			cell.tempMax = value(a, "max");
			cell.tempMin = value(a, "min");
		} else if (name.equals("WIND")) {
			cell.windMin = value(a, "min");
			cell.windMax = value(a, "max");
			cell.windDirection = value(a, "direction");
		} else if (name.equals("RELWET")) {
			cell.wetMax = value(a, "max");
			cell.wetMin = value(a, "min");
		} else if (name.equals("HEAT")) {
			cell.heatMin = value(a, "min");
			cell.heatMax = value(a, "max");
		} else if (name.equals("MAGN")) {
			cell.magn = value(a, "value");
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = (localName.length() > 0) ? localName : qName;
		if (name.equals("FORECAST")) {
			// Closing the cell makes child elements that appear after it ignored.
			cell = null;
		}
	}
}
