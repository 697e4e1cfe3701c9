package com.pelvaro.commons.activitylauncher;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Process-wide singleton that caches entries from preferredPackage.xml in the app files directory.
 * Lookups reload the file, and adding an entry rewrites the whole file.
 */
public class PreferredActivityStore {
	
	private static final String TAG = PreferredActivityStore.class.getName();
	private static PreferredActivityStore instance = null;
	private Context context;
	private HashSet<PreferredActivity> entries = new HashSet<PreferredActivity>();
	private static final Object LOCK = new Object();
	
	private PreferredActivityStore (Context context_) throws IOException, XmlPullParserException {
		context = context_;
		restoreBackup();
		File storeFile = getStoreFile();
		
		if (storeFile.exists()) {
			// A read or parse failure here propagates out of getInstance. No instance is stored,
			// so the next call tries the file again.
			load(new FileInputStream(storeFile));
		}
	}
	
	/**
	 * This get the singleton instance of the PreferredActivityStore
	 *
	 * @param context Application context.
	 * @return PreferredActivityStore Instance of the singleton PreferredActivityStore
	 * @throws XmlPullParserException Exception thrown when loading of xml fails
	 * @throws IOException IOException thrown if a read error occurs
	 */
	public static PreferredActivityStore getInstance(Context context) throws IOException, XmlPullParserException {
		if (instance == null) {
			synchronized (LOCK) {
				// The context from the first successful call is kept, and contexts passed later
				// are ignored.
				if (instance == null) {
					instance = new PreferredActivityStore(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Reads the xmlStream and populates the preferred activity list from the stream.
	 * @param inputStream to be xmlparsed
	 * @throws XmlPullParserException Exception thrown when loading of xml fails.
	 * @throws IOException IOException thrown if a read error occurs
	 */
	private synchronized void load(InputStream inputStream) throws IOException, XmlPullParserException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, null);
			// Moves onto the root element, so that readItems reads its children up to the root's
			// end tag.
			parser.nextTag();
			entries = readItems(parser);
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * This is to refresh and repopulate the cache from the store file.
	 */
	private void refresh() {
		// Cleared before reloading. If the file is missing or fails to parse, entries stays empty,
		// and entries whose save failed are dropped as well.
		if (null != entries) { entries.clear(); }
		restoreBackup();
		File storeFile = getStoreFile();
		if (storeFile.exists()) {			
			try {
				load(new FileInputStream(storeFile));
			} catch (Exception e) {
				Log.e(TAG, "Exception occurred while refreshing preferred activity list: "+e.getMessage());
			}
		}
	}
	
	/**
	 * Gets the preferred activity from the persistent preferredActivity list.
	 * @param filter filter for which the preferred activity to be returned
	 * @return Activity class name to launch for the filter if itexists in the persistent store.
	 */
	public String getPreferredActivity(ComparableIntentFilter filter) {
		// Reloads on every lookup so the result reflects the file last written by save. Each call
		// costs a file read and parse.
		refresh();
		String preferredActivity = null;
		for (PreferredActivity prefActivity : entries) {
			// First gate: actions and categories must be equal as sets.
			if (!prefActivity.getFilter().equals(filter)) { continue; }
			// For type-category matches the MIME types must also be equal as sets. When several
			// entries pass, the HashSet iteration order decides which name is returned.
			if ((prefActivity.getMatch() & IntentFilter.MATCH_CATEGORY_MASK) == IntentFilter.MATCH_CATEGORY_TYPE &&
					!prefActivity.getFilter().matchesKind(filter, 3)) { continue; }
			if (matchesFilter(prefActivity.getFilter(), filter, prefActivity.getMatch())) {
				preferredActivity = prefActivity.getName();
				break;
			}
		}
		return preferredActivity;
	}
	
	/**
	 * Checks if the filter matches for activity.
	 * 
	 * @param predicted Predicted {@link IntentFilter}
	 * @param observed {@link IntentFilter} to compare against
	 * @param match Match instance for {@link IntentFilter}
	 * @return true if {@link ComparableIntentFilter} matches the given {@link IntentFilter} object.
	 */
	private boolean matchesFilter(ComparableIntentFilter predicted, ComparableIntentFilter observed, int match) {
		boolean filterMatched = true;
		// Only the first observed scheme is checked. With no schemes, or a file or content first
		// scheme, a type match skips scheme comparison.
		if ((match & IntentFilter.MATCH_CATEGORY_MASK) == IntentFilter.MATCH_CATEGORY_TYPE) {
			// Type matches only need a scheme check for schemes other than file and content
			if ((observed.countDataSchemes() > 0) && 
					!"file".equals(observed.getDataScheme(0)) && 
							!"content".equals(observed.getDataScheme(0))) {
				filterMatched = predicted.matchesKind(observed, 4);
			}
		} else {
			// All other match categories require equal scheme sets.
			filterMatched = predicted.matchesKind(observed, 4);
		}
		return filterMatched;
	}

	/**
	 * Get the list of the items that are specified in xmlparser stream.
	 * 
	 * @param parser The XmlPullParser to be used.
	 * @return List of the items those are read from the parse.
	 * @throws IOException      Exception thrown for any I/O errors while parsing
	 * @throws XmlPullParserException   Exception thrown while parsing xml.
	 */
	private HashSet<PreferredActivity> readItems(XmlPullParser parser) throws IOException, XmlPullParserException {
		HashSet<PreferredActivity> items = new HashSet<PreferredActivity>();

		// Stops at the first end tag at this level, which is the parent's own end tag. Children
		// are consumed fully by readItem or skipElement.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("item")) {
				items.add(readItem(parser));
			} else {
				skipElement(parser);
			}
		}
		return items;
	}
	
	/**
	 * This method skips over the elements that are not of interest while parsing the xml file.
	 * @param parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Depth starts at 1 for the current start tag. The method returns with the parser on the
		// matching end tag, so nested content is skipped whole.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			default: break;
			}
		}
	}

	/**
	 * Reads an item and returns a new PreferredActivity.
	 * 
	 * @param parser The XmlPullParser to be used.
	 * @return The item contained within this tag.
	 */
	private PreferredActivity readItem(XmlPullParser parser) throws IOException, XmlPullParserException {
		String match = null;
		String name = null;
		ComparableIntentFilter comparableIntentFilter = null;
		parser.require(XmlPullParser.START_TAG, null, "item");

		while (parser.next() != XmlPullParser.END_TAG) {

			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String elementName = parser.getName();
			if ("name".equals(elementName)) {
				name = readTagText(parser, "name");
			} else if ("match".equals(elementName)) {
				match = readTagText(parser, "match");
			} else if ("filter".equals(elementName)) {
				comparableIntentFilter = readFilter(parser);
			}
		}
		
		// A missing match element makes parseInt throw NumberFormatException and aborts the whole
		// load. A missing name or filter leaves that field null.
		return new PreferredActivity(name, comparableIntentFilter, Integer.parseInt(match));
	}
	
	/**
	 * This adds the given preferredActivity to the persistent list and saves the stored list.
	 * @param preferredActivity entry to be added
	 */
	public void addEntry(PreferredActivity preferredActivity) {
		// Writes only when the set changed, so adding an equal entry (same name, match and filter)
		// does not touch the file.
		if (entries.add(preferredActivity)) {
			save();
		}
	}
	
	/**
	 * Reads the intent filter from the xml.
	 * 
	 * @param parser The XmlPullParser to be used.
	 * @return The intent read from the xml file.
	 */
	private ComparableIntentFilter readFilter(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "filter");

		// Only action, category, type and scheme are read. Authorities and paths are also never
		// written, so they do not survive a save and reload.
		ComparableIntentFilter comparableIntentFilter = new ComparableIntentFilter();
		while (parser.next() != XmlPullParser.END_TAG) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("action".equals(name)) {
				comparableIntentFilter.addAction(readTagText(parser, name));
			} else if ("category".equals(name)) {
				comparableIntentFilter.addCategory(readTagText(parser, name));
			} else if ("type".equals(name)) {
				try {
					comparableIntentFilter.addDataType(readTagText(parser,
							name));
				} catch (IntentFilter.MalformedMimeTypeException e) {
					// A malformed MIME type is logged and dropped, and the rest of the filter
					// still loads.
					Log.w(TAG, e.getLocalizedMessage());
				}
			} else if ("scheme".equals(name)) {
				comparableIntentFilter.addDataScheme(readTagText(parser, name));
			}
		}
		return comparableIntentFilter;
	}
	
	/**
	 * Reads the text of the given tag.
	 * @param parser parser used for reading the tag
	 * @param tag which is to be read
	 * @return string which is read for the tag
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private String readTagText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {		
		parser.require(XmlPullParser.START_TAG, null, tag);
        String data = readText(parser);
        parser.require(XmlPullParser.END_TAG, null,tag);
        return data;
    }
	
	/**
	 * Read the text associated with a tag node.
	 * @param parser instance of the parser to be used.
	 * @return String text from the tag node
	 * @throws XmlPullParserException Exception thrown when loading of xml fails.
	 * @throws IOException IOException thrown if a read error occurs
	 */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element such as an empty name tag yields "". After text, nextTag moves onto the
        // end tag that readTagText requires.
        int eventType = parser.next();
        if (eventType == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
	
	/**
	 * This method returns the name of preferredPackage XML file
	 * @return File File where preferredPackage is stored
	 */
	 private File getStoreFile() {
		 return new File(context.getFilesDir() + File.separator + "preferredPackage.xml");
	 }

	/**
	 * This method returns the name of the backup file where backup copy of preferredPackage is stored
	 * @return File File where backup preferredPackage is stored
	 */
	private File getBackupFile() {
		return new File(context.getFilesDir() + File.separator + "preferredPackage-backup.xml");
	}
	
	// A backup left by an unfinished save is the last good copy, so it replaces the store file.
	private synchronized void restoreBackup() {
		File backupFile = getBackupFile();
		if (backupFile.exists()) {
			File storeFile = getStoreFile();
			storeFile.delete();
			if (!backupFile.renameTo(storeFile)) {
				Log.d(TAG, "Unable to restore preferred package backup");
			}
		}
	}
	
	/**
	 * The main method for writing a preferredPackage XML.
	 * This must be synchronized.
	 */
	public synchronized void save() {
		FileOutputStream storeFileStream;
		final File storeFile = getStoreFile();
		final File backupFile = getBackupFile();
		// Rename the old file if it's not already a backup,
		// if it is, delete the old file and use that.
		if (storeFile.exists()) {
			if (!backupFile.exists()) {
				// If the rename fails, the save is abandoned and both files are left as they were.
				if (!storeFile.renameTo(backupFile)) {
					Log.d(TAG, "Unable to rename file to backup");
					return;
				}
			} else {
				// An existing backup means an earlier save did not finish. That backup is kept as
				// the last good copy instead of the current file.
				if (!storeFile.delete()) {
					Log.d(TAG, "Failed to delete preferred package file");
				}
				Log.d(TAG, "Dropping earlier preferences and writing new");
			}
		}

		FileOutputStream stream = null;
		BufferedOutputStream outputStream = null;
		try {
			storeFileStream = new FileOutputStream(storeFile);
			stream = storeFileStream;
			outputStream = new BufferedOutputStream(stream);

			XmlSerializer out = Xml.newSerializer();
			out.setOutput(outputStream, "utf-8");
			out.startDocument(null, true);
			out.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			out.startTag(null, "preferred-activity");
			// This writes all entries to the store file
			writeItems(out);
			out.endTag(null, "preferred-activity");

			out.endDocument();
			// Flush first so the buffered bytes are in the file before the descriptor sync.
			outputStream.flush();
			syncStream(storeFileStream);
			outputStream.close();
			// After the new file has been successfully written, remove the
			// backup.
			backupFile.delete();
		} catch (IOException e) {
			Log.w(TAG, "Unable to write preferred package file", e);
		} finally {
			// Closing again here covers the exception path, where the close in the try block was
			// never reached.
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					// No point trying again.
				}
			}
			if (null != stream) {
				try {
					stream.close();
				} catch (IOException e) {
					// No point trying again.
				}
			}
		}
	}
	
	/**
	 * Writes all items in entries collection to output stream.
	 * @param output Serializer instance
	 * @throws IOException Exception thrown if a write error occurs.
	 */
	private void writeItems(XmlSerializer output) throws IOException {
		for (PreferredActivity prefActivity : entries) {
			output.startTag(null, "item");

			output.startTag(null, "name");
			output.text(prefActivity.getName());
			output.endTag(null, "name");

			output.startTag(null, "match");
			output.text(Integer.toString(prefActivity.getMatch()));
			output.endTag(null, "match");
			
			output.startTag(null, "filter");
			
			IntentFilter filter = prefActivity.getFilter();
			Iterator<String> iterator = filter.actionsIterator();
			if (null != iterator) {
				while (iterator.hasNext()) {
					String action = iterator.next();
					// Empty values are skipped, so an empty action, category, type or scheme is
					// not written to the file.
					if (!TextUtils.isEmpty(action)) {
						output.startTag(null, "action");
						output.text(action);
						output.endTag(null, "action");
					}
				}
			}
			
			iterator = filter.categoriesIterator();
			if (null != iterator) {
				while (iterator.hasNext()) {
					String category = iterator.next();
					if (!TextUtils.isEmpty(category)) {
						output.startTag(null, "category");
						output.text(category);
						output.endTag(null, "category");
					}
				}
			}
			
			iterator = filter.typesIterator();
			if (null != iterator) {
				while (iterator.hasNext()) {
					String type = iterator.next();
					if (!TextUtils.isEmpty(type)) {
						output.startTag(null, "type");
						output.text(type);
						output.endTag(null, "type");
					}
				}
			}
			
			iterator = filter.schemesIterator();
			if (null != iterator) {
				while (iterator.hasNext()) {
					String scheme = iterator.next();
					if (!TextUtils.isEmpty(scheme)) {
						output.startTag(null, "scheme");
						output.text(scheme);
						output.endTag(null, "scheme");
					}
				}
			}
			
			output.endTag(null, "filter");
			output.endTag(null, "item");
		}
	}
	
	/**
	 * Syncs the file descriptor so that the written data reaches the storage device.
	 * @param stream FileOutputStream to be sync
	 * @return Returns true if file sync is successful, otherwise false
	 */
	private boolean syncStream(FileOutputStream stream) {
		if (stream != null) {
			try {
				// Forces the file's data out of OS buffers to the storage device before the backup
				// is deleted.
				stream.getFD().sync();
			} catch (IOException e) {
			    return false;
			}
		}
		return true;
	}
}
