/*
 * Collects news items while a SAX parser walks the feed. An item start tag opens a new rssField,
 * and the text of each child element goes into that item's matching field. On the item's end tag
 * the item is appended to rssItems. Elements outside an item, such as the channel's own title, are
 * ignored. rssItems is read after parsing ends.
 */
package com.evdetro.markersoft;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for the news feed. Each item becomes one rssField: title, link, description and
 * pubDate from their text, enclosure from the enclosure's url attribute.
 */
public class newsRssParser extends DefaultHandler {
	List<rssField> rssItems = new ArrayList<rssField>();
	private rssField item = null;
	private StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = (localName.length() > 0) ? localName : qName;
		// The buffer is cleared at every start tag, so at an end tag it holds only the text since
		// the innermost start. For an element with markup inside, only the text after its last
		// child is kept.
		text.setLength(0);
		if (name.equals("item")) {
			item = new rssField();
		} else if (item != null && name.equals("enclosure")) {
			item.enclosure = attributes.getValue("url");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// A parser may deliver one element's text in several chunks, so chunks are appended.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (item == null) {
			return;
		}
		String name = (localName.length() > 0) ? localName : qName;
		String value = text.toString().trim();
		if (name.equals("title")) {
			item.title = value;
		} else if (name.equals("link")) {
			item.linkUrl = value;
		} else if (name.equals("description")) {
			item.description = value;
		} else if (name.equals("pubDate")) {
			item.date = value;
		} else if (name.equals("item")) {
			rssItems.add(item);
			item = null;
		}
	}
}
