/*
 * Keeps a process-wide set of remembered activity choices, each tied to an intent filter and match
 * value, and persists it as XML in the app's files directory. getInstance creates the one store,
 * which first restores any backup left by an interrupted save and then parses the store file.
 * findPackageFor reloads from disk on each call and returns the name of the first stored entry
 * that matches the requested filter. addEntry adds to the in-memory set and rewrites the whole
 * file only when the set changed. save moves the old file aside before writing and deletes that
 * backup only after a synced write, so a crash mid-write leaves a complete copy for restoreBackup.
 */
package com.pelvaro.common.activitylauncher;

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

public class PreferredActivityStore {
    private static final String TAG = PreferredActivityStore.class.getName();

    /**
     * Created on the first getInstance call, and the Context passed then is kept for the life of
     * the process, so an activity passed here would stay reachable.
     */
    private static PreferredActivityStore instance = null;

    public static synchronized PreferredActivityStore getInstance(Context context)
            throws IOException, XmlPullParserException {
        if (null == instance) {
            instance = new PreferredActivityStore(context);
        }
        return instance;
    }

    /**
     * Replaced on each successful load and cleared by reload, so an entry added whose save failed
     * is gone after the next findPackageFor.
     */
    private HashSet<PreferredActivity> entries = new HashSet<>();
    private Context context;

    private PreferredActivityStore(Context context) throws IOException, XmlPullParserException {
        this.context = context;

        // The restore must run before reading, so that a backup from an interrupted save replaces
        // a possibly partial store file.
        restoreBackup();
        File storeFile = getStoreFile();
        if (storeFile.exists()) {
            // A parse error here propagates out of getInstance before instance is assigned, so
            // nothing is cached and the next call tries again.
            final FileInputStream infile = new FileInputStream(storeFile);
            loadFromStream(infile);
        }
    }

    private synchronized void loadFromStream(InputStream infile)
            throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(infile, null);
            // Moves to the root element; readEntries then walks its children up to the root's end
            // tag.
            parser.nextTag();
            entries = readEntries(parser);
        } finally {
            // Closed in finally so that a parse error does not leave the file handle open.
            infile.close();
        }
    }

    // Re-reads the stored entries from the file.
    private void reload() {
        if (null != entries) {
            // Cleared first, so a missing or unparsable file leaves the store empty rather than
            // holding stale entries.
            entries.clear();
        }

        restoreBackup();
        File storeFile = getStoreFile();
        if (storeFile.exists()) {
            try {
                final FileInputStream infile = new FileInputStream(storeFile);
                loadFromStream(infile);
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred while refreshing preferred activity list: " + e.getMessage());
            }
        }
    }

    public String findPackageFor(ComparableIntentFilter filter) {
        // Pick up entries written to the stored file since the last load.
        reload();

        String activity = null;
        for (PreferredActivity item : entries) {
            // An entry matches when its actions and categories equal the request's, when its MIME
            // types also match if the stored match is a type match, and when matchesPreferred
            // accepts its schemes. The set has no defined order, so when several entries match,
            // which name is returned is not fixed.
            if (item.getFilter().equals(filter) && ((item.getMatch() & IntentFilter.MATCH_CATEGORY_MASK) != IntentFilter.MATCH_CATEGORY_TYPE || item.getFilter().matchesSection(filter, 3)) && matchesPreferred(item.getFilter(), filter, item.getMatch())) {
                    activity = item.getName();
                    break;

            }
        }

        return activity;
    }

    /**
     * For a type match, schemes are compared only when the request's first scheme is neither file
     * nor content; for any other match category they are always compared. Example: a type match
     * whose request has scheme http compares schemes, one with content or no scheme returns true
     * at once.
     */
    private boolean matchesPreferred(ComparableIntentFilter existingFilter, ComparableIntentFilter requiredFilter, int storedMatch) {
        // Only need to check that the preferred activity handles the scheme
        // matching the new intent
        return ((storedMatch & IntentFilter.MATCH_CATEGORY_MASK) != IntentFilter.MATCH_CATEGORY_TYPE ||
                 requiredFilter.countDataSchemes() > 0 &&
                 !"file".equals(requiredFilter.getDataScheme(0)) &&
                !"content".equals(requiredFilter.getDataScheme(0)))
                ? existingFilter.matchesSection(requiredFilter, 4) : true;
    }

    /**
     * Expects the parser on the root start tag. It stops at the first END_TAG it sees, which is
     * the root's own end because item and unknown children are read through their own end tags.
     */
    private HashSet<PreferredActivity> readEntries(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        HashSet<PreferredActivity> entries = new HashSet<>();

        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("item")) {
                    entries.add(readItem(parser));
                } else {
                    // Unknown elements are skipped whole, so their end tags cannot end the loop
                    // early.
                    skipElement(parser);
                }
            }
            eventType = parser.next();
        }
        return entries;
    }

    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();

        } else {
            // depth counts tags opened since the starting tag, so the loop leaves the parser on
            // that tag's matching end tag.
            int depth = 1;
            while (depth != 0) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
                    case XmlPullParser.END_TAG:
                        depth--;
                        break;
                }
            }

        }
    }

    private PreferredActivity readItem(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Children are read by tag name in any order. A missing match element leaves match null,
        // and Integer.parseInt then throws NumberFormatException; a missing filter element leaves
        // the filter null.
        parser.require(XmlPullParser.START_TAG, null, "item");
        String name = null;
        ComparableIntentFilter filter = null;
        String match = null;
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if ("name".equals(tagName)) {
                    name = readTagValue(parser, "name");
                } else if ("match".equals(tagName)) {
                    match = readTagValue(parser, "match");
                } else if ("filter".equals(tagName)) {
                    filter = readFilter(parser);
                }
            }
            eventType = parser.next();
        }
        // The match is parsed as a decimal int, the form writeEntries produces with
        // Integer.toString.
        return new PreferredActivity(name, filter, Integer.parseInt(match));
    }

    public void addEntry(PreferredActivity entry) {
        // HashSet.add returns false for an entry equal to an existing one, meaning same name, same
        // match, and filters with the same actions and categories, so no file write happens then.
        boolean hasChanged = entries.add(entry);
        if (hasChanged) {
            save();
        }
    }

    private ComparableIntentFilter readFilter(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "filter");
        int eventType = parser.next();
        ComparableIntentFilter filter = new ComparableIntentFilter();
        // Only action, category, type and scheme children are read, the same four sections that
        // writeEntries stores.
        while (eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if ("action".equals(tagName)) {
                    filter.addAction(readTagValue(parser, tagName));
                } else if ("category".equals(tagName)) {
                    filter.addCategory(readTagValue(parser, tagName));
                } else if ("type".equals(tagName)) {
                    try {
                        // A malformed MIME type is logged and dropped, so one bad value does not
                        // fail the whole load.
                        filter.addDataType(readTagValue(parser, tagName));
                    } catch (IntentFilter.MalformedMimeTypeException e) {
                        Log.w(TAG, e.getLocalizedMessage());
                    }
                } else if ("scheme".equals(tagName)) {
                    filter.addDataScheme(readTagValue(parser, tagName));
                }
            }
            eventType = parser.next();
        }
        return filter;
    }

    private String readTagValue(XmlPullParser parser, String tagName)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        // readTextContent leaves the parser on the end tag, which the second require checks; an
        // element with no text gives an empty string.
        String tagValue = readTextContent(parser);
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return tagValue;
    }

    private String readTextContent(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String content = "";
        int eventType = parser.next();
        if (eventType == XmlPullParser.TEXT) {
            content = parser.getText();
            parser.nextTag();
        }
        return content;
    }

    private File getStoreFile() {
        // Both files sit side by side in the app's private files directory, so the renames between
        // them stay within one directory.
        return new File(context.getFilesDir() + File.separator + "preferredPackage.xml");
    }

    private File getBackupFile() {
        return new File(context.getFilesDir() + File.separator + "preferredPackage-backup.xml");
    }

    // A backup left by an interrupted save replaces the possibly partial store file.
    private synchronized void restoreBackup() {
        File backupFile = getBackupFile();
        if (backupFile.exists()) {
            File storeFile = getStoreFile();
            // The store file is deleted first, since renameTo may refuse to replace an existing
            // file; if the rename still fails, the backup stays and is retried on the next
            // restore.
            storeFile.delete();
            if (!backupFile.renameTo(storeFile)) {
                Log.w(TAG, "Unable to restore preferred package backup");
            }
        }
    }

    public synchronized void save() {
        File file = getStoreFile();
        File backupFile = getBackupFile();

        // When no backup exists, the current file is renamed to become it. An existing backup
        // comes from an earlier save that did not finish, so it is kept as the last complete copy
        // and the current file is deleted instead.
        boolean cannotWrite = false;
        if (file.exists()) {
            if (!backupFile.exists()) {
                if (!file.renameTo(backupFile)) {
                    Log.d(TAG, "Unable to rename file to backup");
                    cannotWrite = true;
                }
            } else {
                if (!file.delete()) {
                    Log.d(TAG, "Failed to delete preferred package file");
                }
                Log.d(TAG, "Dropping earlier preferences and writing new");
            }
        }
        if (cannotWrite) {
            // Writing over the file without a backup could lose the only copy, so the save stops
            // and the entries stay in memory only.
            return;
        }

        FileOutputStream outfile = null;
        BufferedOutputStream buffer = null;
        try {
            outfile = new FileOutputStream(file);
            buffer = new BufferedOutputStream(outfile);

            XmlSerializer xmlWriter = Xml.newSerializer();
            xmlWriter.setOutput(buffer, "utf-8");
            xmlWriter.startDocument(null, true);
            xmlWriter.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // Write root tag
            xmlWriter.startTag(null, "preferred-activity");

            writeEntries(xmlWriter);

            xmlWriter.endTag(null, "preferred-activity");
            xmlWriter.endDocument();

            // Flushing and then syncing the file descriptor puts the data on disk before the
            // backup is deleted; otherwise a crash could leave a partial store file and no backup.
            buffer.flush();
            syncStream(outfile);
            buffer.close();

            // Writing was successful, delete the backup file if there is one.
            backupFile.delete();
        } catch (IOException e1) {
            Log.w(TAG, "Unable to write preferred package file", e1);
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {

                }
            }
            if (outfile != null) {
                try {
                    outfile.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Writes one item per entry with its name, match and filter actions, categories, types and
     * schemes, using the tags that readItem and readFilter read back.
     */
    private void writeEntries(XmlSerializer xmlWriter) throws IOException {
        for (PreferredActivity entry : entries) {
            xmlWriter.startTag(null, "item");
            {
                xmlWriter.startTag(null, "name");
                xmlWriter.text(entry.getName());
                xmlWriter.endTag(null, "name");

                xmlWriter.startTag(null, "match");
                xmlWriter.text(Integer.toString(entry.getMatch()));
                xmlWriter.endTag(null, "match");

                xmlWriter.startTag(null, "filter");
                {
                    IntentFilter filter = entry.getFilter();
                    Iterator<String> values = filter.actionsIterator();
                    if (null != values) {
                        while (values.hasNext()) {
                            String value = values.next();
                            // Empty strings are not written, so such values are lost after a save
                            // and reload.
                            if (!TextUtils.isEmpty(value)) {
                                xmlWriter.startTag(null, "action");
                                xmlWriter.text(value);
                                xmlWriter.endTag(null, "action");
                            }
                        }
                    }

                    values = filter.categoriesIterator();
                    if (null != values) {
                        while (values.hasNext()) {
                            String value = values.next();
                            if (!TextUtils.isEmpty(value)) {
                                xmlWriter.startTag(null, "category");
                                xmlWriter.text(value);
                                xmlWriter.endTag(null, "category");
                            }
                        }
                    }

                    values = filter.typesIterator();
                    if (null != values) {
                        while (values.hasNext()) {
                            String value = values.next();
                            if (!TextUtils.isEmpty(value)) {
                                xmlWriter.startTag(null, "type");
                                xmlWriter.text(value);
                                xmlWriter.endTag(null, "type");
                            }
                        }
                    }

                    values = filter.schemesIterator();
                    if (null != values) {
                        while (values.hasNext()) {
                            String value = values.next();
                            if (!TextUtils.isEmpty(value)) {
                                xmlWriter.startTag(null, "scheme");
                                xmlWriter.text(value);
                                xmlWriter.endTag(null, "scheme");
                            }
                        }
                    }
                }
                xmlWriter.endTag(null, "filter");
            }
            xmlWriter.endTag(null, "item");
        }
    }

    private boolean syncStream(FileOutputStream stream) {
        if (stream != null) {
            try {
                // The sync forces the written bytes to storage; an IOException is reported only
                // through the false return value.
                stream.getFD().sync();
            } catch (IOException ignored) {
                return false;
            }
        }
        return true;
    }
}
