/*
 * Holds one local video entry from a channel feed and maps it to the LocalVideo table. The nested
 * SAX handler builds these entries: startElement sets a flag for the element being entered,
 * characters appends text to the current entry while item flags are set, and endElement clears the
 * flags and adds each finished item to a list. readFromCursor and getContentValues move the stored
 * fields between the table and an object. onCreate and drop manage the table, and unlike the two
 * live blog tables this one reports false from shouldDropOnUpgrade.
 */
package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocalVideoChannelItem implements AbcNewsDbHelper.DatabaseTable, Serializable {
	public final static String TABLE_NAME = "LocalVideo";
	public final static Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider
			.getContentURIString() + "/" + TABLE_NAME);
	public final static String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;
	public final static String NULL_COLUMN_HACK = "title";
	private static final String TAG = LocalVideoChannelItem.class
			.getCanonicalName();

	public static HashMap<String, String> sProjectionMap;

	private static final long serialVersionUID = 7872170303605213601L;
	public final static String COL_ID = "_id";
	public final static String COL_XML_DATA = "xml_data";
	public final static String COL_AFFILIATE_TITLE = "title";
	public final static String COL_MEDIA_THUMBNAIL = "media_thumnail";
	public final static String COL_DATALINK = "link";

	public final static String COL_GUID = "guid";
	public final static String COL_CITY = "city";

	/**
	 * Has a column for everything getContentValues writes. category has no column, so it exists
	 * only on parsed objects.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (" + COL_ID + " INTEGER PRIMARY KEY," + COL_AFFILIATE_TITLE
			+ " STRING," + COL_DATALINK + " STRING," + COL_GUID + " STRING,"
			+ COL_CITY + " STRING," + COL_MEDIA_THUMBNAIL + " STRING,"
			+ COL_XML_DATA + " STRING" + ");";

	/**
	 * Filled only from a cursor. getContentValues never writes it, so the database assigns _id.
	 */
	public long id;
	public String title;
	public String link;
	public String guid;
	/**
	 * Set by the XML handler only; it is neither stored nor read back.
	 */
	public String category;
	public String city;
	public String mediaThumbnail;
	public String xmlData;

	/*
	 * This method fills the given LocalVideoChannelItem (or a new one) from
	 * the current row of a Cursor.
	 */
	public static LocalVideoChannelItem readFromCursor(Cursor cursor,
			LocalVideoChannelItem item) {
		// A non-null argument is reused, so fields whose column is absent keep their old values. A
		// null argument yields a fresh object whose missing fields stay null, and whose id stays
		// 0.
		if (item == null) {
			item = new LocalVideoChannelItem();
		}
		// A cursor with no columns has nothing to read, so the item is returned unchanged after a
		// warning is logged.
		if (cursor.getColumnCount() == 0) {
			Log.w(TAG, "Column count is 0 for cursor object");
			return item;
		}
		// Each column sits in its own try, so a narrow projection such as title and link still
		// fills those two fields. IllegalArgumentException from getColumnIndexOrThrow marks an
		// absent column.
		try {
			item.id = cursor
					.getLong(cursor.getColumnIndexOrThrow(COL_ID));
		} catch (IllegalArgumentException e) {
			// No id in local video item
		}
		try {
			item.title = cursor.getString(cursor
					.getColumnIndexOrThrow(COL_AFFILIATE_TITLE));
		} catch (IllegalArgumentException e) {
			// No title in local video item
		}
		try {
			item.link = cursor.getString(cursor
					.getColumnIndexOrThrow(COL_DATALINK));
		} catch (IllegalArgumentException e) {
			// No link in local video item
		}
		try {
			item.guid = cursor.getString(cursor
					.getColumnIndexOrThrow(COL_GUID));
		} catch (IllegalArgumentException e) {
			// No guid in local video item
		}
		try {
			item.city = cursor.getString(cursor
					.getColumnIndexOrThrow(COL_CITY));
		} catch (IllegalArgumentException e) {
			// No city in local video item
		}
		try {
			item.mediaThumbnail = cursor.getString(cursor
					.getColumnIndexOrThrow(COL_MEDIA_THUMBNAIL));
		} catch (IllegalArgumentException e) {
			// No thumbnail in local video item
		}
		try {
			item.xmlData = cursor.getString(cursor
					.getColumnIndexOrThrow(COL_XML_DATA));
		} catch (IllegalArgumentException e) {
			// No xml data in local video item
		}
		return item;
	}

	@Override
	public void drop(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * Writes six text columns and leaves out id and category.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(COL_AFFILIATE_TITLE, title);
		values.put(COL_DATALINK, link);
		values.put(COL_CITY, city);
		values.put(COL_GUID, guid);
		values.put(COL_XML_DATA, xmlData);
		values.put(COL_MEDIA_THUMBNAIL, mediaThumbnail);
		return values;
	}

	@Override
	public boolean shouldDropOnUpgrade() {
		return false;
	}

	/**
	 * One handler shared across the process. Its flags, current item and list live on this
	 * instance, so parses that use it must not overlap. Nothing here clears
	 * mLocalVideoChannelItems, so a second parse appends to the first parse's items.
	 */
	public static ChannelXmlHandler mChannelXmlHandler = new ChannelXmlHandler();

	/**
	 * Tracks position with one boolean per element instead of a stack. Matching uses the SAX
	 * localName, which parsers fill only when namespace aware, so media:thumbnail arrives as
	 * thumbnail.
	 */
	public static class ChannelXmlHandler extends DefaultHandler {
		/*
		 * <channel>
		 * 
		 * <title>
		 * <link>
		 * <description>
		 * 
		 * <image>
		 * <title>
		 * <url>
		 * <link>
		 * 
		 */
		private boolean hanldingTitle = false;
		private boolean handlingLink = false;
		private boolean handlingDescription = false;
		private boolean handlingImageRoot = false;
		private boolean handlingImageTitle = false;
		private boolean handlingImageUrl = false;
		private boolean handlingImageLink = false;

		/*
		 * <item>
		 * 
		 * <title>
		 * <city>
		 * <link>
		 * <guid>
		 * <category>
		 * <media:thumbnail>
		 * 
		 * </item>
		 */
		private boolean handlingItem = false;
		/**
		 * Item flags count only while handlingItem is true. startElement sets them only inside an
		 * item, and characters checks both.
		 */
		private boolean handlingItemTitle = false;
		private boolean handlingItemCity = false;
		private boolean handlingItemLink = false;
		private boolean handlingItemGuid = false;
		private boolean handlingItemCategory = false;
		private boolean handlingItemMedia = false;

		/**
		 * Names repeat: title and link serve the channel, the image and items. The handlingItem
		 * test is what tells an item's title from the channel's.
		 */
		private static final String NODE_TITLE = "title";
		private static final String NODE_LINK = "link";
		private static final String NODE_DESCRIPTION = "description";

		private static final String NODE_IMAGE = "image";
		private static final String NODE_IMAGE_TITLE = "title";
		private static final String NODE_IMAGE_URL = "url";
		private static final String NODE_IMAGE_LINK = "link";

		private static final String NODE_ITEM = "item";
		private static final String NODE_ITEM_TITLE = "title";
		private static final String NODE_ITEM_CITY = "city";
		private static final String NODE_ITEM_LINK = "link";
		private static final String NODE_ITEM_GUID = "guid";
		private static final String NODE_ITEM_CATEGORY = "category";
		private static final String NODE_ITEM_MEDIA = "thumbnail";

		// parsed items, one per <item> element
		public ArrayList<LocalVideoChannelItem> mLocalVideoChannelItems;

		/**
		 * The item being built. It is replaced at each item start and added to the list when that
		 * item ends.
		 */
		LocalVideoChannelItem localVideoChannelItem;

		public ChannelXmlHandler() {

		}

		/**
		 * SAX may deliver one element's text over several characters calls, so the pieces are
		 * joined. Null plus "Fire" gives "Fire", then "Fire" plus " crews" gives "Fire crews".
		 */
		private static String appendText(String current, String value) {
			return current == null ? value : current + value;
		}

		/*
		 * Called with the text content of the current element.
		 * 
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		@Override
		public void characters(char ch[], int start, int length)
				throws SAXException {
			// Only ch[start..start+length) belongs to this call, so just that slice is copied.
			String value = String.valueOf(ch, start, length);
			if (hanldingTitle) {
			}
			if (handlingLink) {
			}
			if (handlingDescription) {
			}
			if (handlingImageUrl) {
			}
			if (handlingImageLink) {
			}
			if (handlingImageRoot) {
			}
			if (handlingImageTitle) {
			}
			if (handlingItem) {
			}
			// Text is stored only for item children. For media:thumbnail, any text inside the
			// element is appended after the url attribute set in startElement.
			if (handlingItemTitle && handlingItem) {
				localVideoChannelItem.title = appendText(localVideoChannelItem.title, value);
			}
			if (handlingItemCity && handlingItem) {
				localVideoChannelItem.city = appendText(localVideoChannelItem.city, value);
			}
			if (handlingItemLink && handlingItem) {
				localVideoChannelItem.link = appendText(localVideoChannelItem.link, value);
			}
			if (handlingItemGuid && handlingItem) {
				localVideoChannelItem.guid = appendText(localVideoChannelItem.guid, value);
			}
			if (handlingItemCategory && handlingItem) {
				localVideoChannelItem.category = appendText(localVideoChannelItem.category, value);
			}
			if (handlingItemMedia && handlingItem) {
				localVideoChannelItem.mediaThumbnail = appendText(localVideoChannelItem.mediaThumbnail, value);
			}

		}

		/*
		 * Called at the end of an element; a closing <item> adds the current
		 * item to the list.
		 * 
		 * @see
		 * org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
		 * java.lang.String, java.lang.String)
		 */
		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// Outside an item, a closing title clears hanldingTitle. An image title also sets that
			// same flag, because startElement matches the channel title first.
			if (NODE_TITLE.equals(localName) && !handlingItem) {
				hanldingTitle = false;
			}
			if (NODE_LINK.equals(localName) && !handlingItem) {
				handlingLink = false;
			}
			if (NODE_DESCRIPTION.equals(localName) && !handlingItem) {
				handlingDescription = false;
			}
			if (NODE_IMAGE.equals(localName) && !handlingItem) {
				handlingImageRoot = false;
			}
			if (NODE_IMAGE_TITLE.equals(localName) && !handlingItem) {
				handlingImageTitle = false;
			}
			if (NODE_IMAGE_URL.equals(localName) && !handlingItem) {
				handlingImageUrl = false;
			}
			if (NODE_IMAGE_LINK.equals(localName) && !handlingItem) {
				handlingImageLink = false;
			}
			// The list is created on the first finished item, so it stays null when a feed has no
			// items.
			if (NODE_ITEM.equals(localName) && handlingItem) {
				handlingItem = false;
				if (mLocalVideoChannelItems == null) {
					mLocalVideoChannelItems = new ArrayList<LocalVideoChannelItem>();
				}
				mLocalVideoChannelItems.add(localVideoChannelItem);
			}
			// Inside an item, a closing title fails the channel check above because handlingItem
			// is true, so it is cleared here instead.
			if (NODE_ITEM_TITLE.equals(localName) && handlingItem) {
				handlingItemTitle = false;
			}
			if (NODE_ITEM_CITY.equals(localName) && handlingItem) {
				handlingItemCity = false;
			}
			if (NODE_ITEM_LINK.equals(localName) && handlingItem) {
				handlingItemLink = false;
			}
			if (NODE_ITEM_GUID.equals(localName) && handlingItem) {
				handlingItemGuid = false;
			}
			if (NODE_ITEM_CATEGORY.equals(localName) && handlingItem) {
				handlingItemCategory = false;
			}
			if (NODE_ITEM_MEDIA.equals(localName) && handlingItem) {
				handlingItemMedia = false;
			}

		}

		/*
		 * Called at the beginning of an element
		 * 
		 * @see
		 * org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
		 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Order matters: the first branch whose name and handlingItem state fit wins. Outside
			// an item, title and link take the channel branches before the image ones with the
			// same names.
			if (NODE_TITLE.equals(localName) && !handlingItem) {
				hanldingTitle = true;
			} else if (NODE_LINK.equals(localName) && !handlingItem) {
				handlingLink = true;
			} else if (NODE_DESCRIPTION.equals(localName) && !handlingItem) {
				handlingDescription = true;
			} else if (NODE_IMAGE.equals(localName) && !handlingItem) {
				handlingImageRoot = true;
			} else if (NODE_IMAGE_TITLE.equals(localName) && !handlingItem) {
				handlingImageTitle = true;
			} else if (NODE_IMAGE_URL.equals(localName) && !handlingItem) {
				handlingImageUrl = true;
			} else if (NODE_IMAGE_LINK.equals(localName) && !handlingItem) {
				handlingImageLink = true;
			} else if (NODE_ITEM.equals(localName)) {
				handlingItem = true;
				localVideoChannelItem = new LocalVideoChannelItem();
			} else if (NODE_ITEM_TITLE.equals(localName) && handlingItem) {
				handlingItemTitle = true;
			} else if (NODE_ITEM_CITY.equals(localName) && handlingItem) {
				handlingItemCity = true;
			} else if (NODE_ITEM_LINK.equals(localName) && handlingItem) {
				handlingItemLink = true;
			} else if (NODE_ITEM_GUID.equals(localName) && handlingItem) {
				handlingItemGuid = true;
			} else if (NODE_ITEM_CATEGORY.equals(localName) && handlingItem) {
				handlingItemCategory = true;
			} else if (NODE_ITEM_MEDIA.equals(localName) && handlingItem) {
				handlingItemMedia = true;
				// Attributes.getValue returns null when there is no url attribute, which leaves
				// mediaThumbnail null. Text inside the element is appended afterwards.
				String mediaUrl = atts.getValue("url");
				localVideoChannelItem.mediaThumbnail = mediaUrl;
			} else {
				// Unmatched elements, such as a description inside an item, are only logged.
				Log.d(TAG, "no match: " + localName);
			}

		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS in CREATE_SQL lets this run on an existing table without error.
		db.execSQL(CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
	}

}
