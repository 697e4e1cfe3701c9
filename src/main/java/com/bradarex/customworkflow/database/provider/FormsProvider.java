/*
 * Exposes the app's forms database tables through a content provider. Each request URI is matched
 * to a code whose upper bits (code >> 12) pick a table slot and whose low bit separates
 * whole-table requests from single-row requests. getTableIndex turns that slot into a TABLE_NAMES
 * entry. Writes go through getDatabase, which opens one writable database lazily, and every
 * insert, update and delete sends change notifications through a ChangeNotifier. applyBatch runs
 * its operations in one transaction and puts a batching notifier in a thread-local, so the nested
 * insert, update and delete calls queue their URIs and the whole set is sent once after the
 * transaction ends.
 */
package com.bradarex.customworkflow.database.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.DataDirectoryProvider;
import com.bradarex.customworkflow.database.FormsDatabaseHelper;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;

import java.util.ArrayList;
import java.util.HashSet;

public class FormsProvider extends ContentProvider{
    private static final Logger LOGGER = Logger.forClass(FormsProvider.class);
    /**
     * Order matters: getTableIndex returns indexes into this array, so slots below 7 must match
     * code slots one to one, and from slot 7 on each entry serves the code slot one higher. For
     * example, Contacts at index 8 serves code 9 and ServerConstants at index 9 serves code 10.
     * The account wipe in delete also walks every entry here.
     */
    private static final String[] TABLE_NAMES = {"Account", "Templates", "TemplateFiles", "Forms", "FormFiles", "FormBody",
                                                "Credentials", "Workflows", "Contacts", "ServerConstants"};
    /**
     * Set in onCreate; getDatabase assumes it is already non-null.
     */
    private FormsDatabaseHelper dbHelper;

    private static final UriMatcher URI_MATCHER;
    static {
        // Codes are slot << 12 for a whole table and slot << 12 plus 1 for a single row, and slot
        // 8 (workflowsForms) has no table of its own. "#" matches only digit segments, so a
        // single-row URI's second path segment is numeric. URIs that match nothing yield NO_MATCH
        // (-1), which matchUri rejects.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "account", 0 << 12);
        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "account/#", (0 << 12) + 1);

        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "templates", 1 << 12);
        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "templates/#", (1 << 12) + 1);

        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "forms", 3 << 12);
        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "forms/#", (3 << 12) + 1);

        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "templateFiles", 2 << 12);
        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "templateFiles/#", (2 << 12) + 1);

        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "formFiles", 4 << 12);
        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "formFiles/#", (4 << 12) + 1);

        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "formBody", 5 << 12);
        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "formBody/#", (5 << 12) + 1);

        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "credentials", 6 << 12);
        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "credentials/#", (6 << 12) + 1);

        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "workflows", 7 << 12);
        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "workflows/#", (7 << 12) + 1);

        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "workflowsForms", 8 << 12);
        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "workflowsForms/#", (8 << 12) + 1);

        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "contacts", 9 << 12);
        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "contacts/#", (9 << 12) + 1);

        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "serverConstants", 10 << 12);
        URI_MATCHER.addURI("com.pelvaro.workflows.provider", "serverConstants/#", (10 << 12) + 1);

    }

    /**
     * Gets the match code for a given URI in this authority.
     *
     * @param uri The URI to match.
     *
     * @return An integer indicating the match.
     * @throws IllegalArgumentException if no match found
     */
    public static int matchUri(Uri uri) {
        int match = URI_MATCHER.match(uri);
        // Every registered code is zero or more, so only NO_MATCH gives a negative result.
        if (match < 0) {
            final String error = "Unknown uri: " + uri;
            LOGGER.secureLow("Forms", error);
            throw new IllegalArgumentException(error);
        }
        return match;
    }

    @Override
    public boolean onCreate() {
        // Providers start before Application.onCreate, so the data directory is set up with this
        // provider's context before the database helper asks for it.
        DataDirectoryProvider.getInstance(getContext());
        dbHelper = FormsDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final int matchCode = matchUri(uri);

        // For workflowsForms this gives 7, so that verb works against the Workflows table.
        final int tableIndex = getTableIndex(matchCode);

        final SQLiteDatabase database = getDatabase();
        Uri returnUri = null;

        final ChangeNotifier notifier = getNotifier();

        // Only whole-table codes other than workflowsForms write anything; for the other codes
        // returnUri stays null and the notification calls below still run.
        switch(matchCode) {
            case (0 << 12):
            case (1 << 12):
            case (2 << 12):
            case (3 << 12):
            case (4 << 12):
            case (5 << 12):
            case (6 << 12):
            case (7 << 12):
            case (9 << 12):
            case (10 << 12):
                {
                // CONFLICT_REPLACE removes a row that clashes on a unique or primary key and then
                // inserts the new one, so inserting an existing id overwrites that row. The insert
                // call returns -1 on failure, which would give a URI ending in /-1.
                final long rowId = database.insertWithOnConflict(TABLE_NAMES[tableIndex],
                        null, values, SQLiteDatabase.CONFLICT_REPLACE);
                returnUri = ContentUris.withAppendedId(uri, rowId);
                break;
                }
        }

        // The new row's URI is notified first, then notifyListeners adds the joined workflow forms
        // URI, so observers of that join hear of every insert.
        notifier.notifyOrQueue(getContext(), matchCode, returnUri);
        notifyListeners(uri, matchCode, notifier);

        return returnUri;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                               String sortOrder) {
        final int matchCode = matchUri(uri);

        final int tableIndex = getTableIndex(matchCode);

        final SQLiteDatabase database = getDatabase();
        Cursor cursor = null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        String rowId;

        switch (matchCode){
            case (0 << 12):
            case (1 << 12):
            case (2 << 12):
            case (3 << 12):
            case (4 << 12):
            case (5 << 12):
            case (6 << 12):
            case (7 << 12):
            case (9 << 12):
            case (10 << 12):
            {
                cursor = database.query(TABLE_NAMES[tableIndex], projection, selection, selectionArgs, null,
                        null, sortOrder, null);
                break;
            }
            case (0 << 12) + 1:
            case (1 << 12) + 1:
            case (2 << 12) + 1:
            case (3 << 12) + 1:
            case (4 << 12) + 1:
            case (5 << 12) + 1:
            case (6 << 12) + 1:
            case (7 << 12) + 1:
            // Unlike the other verbs, a single-row query on workflowsForms reads directly from
            // the "Workflows" table. A workflowsForms row id therefore refers to a
            // Workflows row.
            case (8 << 12) + 1:
            case (9 << 12) + 1:
            case (10 << 12) + 1: {
                // Segment 0 is the table path and segment 1 holds the digits matched by "#". For
                // example, "forms/42" gives "42", and the selection becomes _id=42 AND (caller
                // selection).
                rowId = uri.getPathSegments().get(1);
                cursor = database.query(TABLE_NAMES[tableIndex], projection, buildSelection(rowId, selection),
                        selectionArgs, null, null, sortOrder, null);
                break;
            }
            case (8 << 12):
            {
                // The join keeps only workflows whose template is present and has a title. The
                // projection map translates the DAO's joined column names into their underlying
                // columns, and grouping by Workflows.streamId returns one row per stream.
                queryBuilder.setTables("Workflows, Templates");
                queryBuilder.appendWhere("Workflows.serverTemplateId = Templates.serverId");
                queryBuilder.appendWhere(" AND Templates.title IS NOT NULL");

                queryBuilder.setProjectionMap(WorkflowsDao.getInstance().getJoinedColumnMap());

                cursor = queryBuilder.query(database, WorkflowsDao.getInstance().getJoinedColumns(), selection, selectionArgs,
                        "Workflows.streamId", null, sortOrder);
                break;
            }
        }
        return cursor;
    }


    /**
     * Turns a match code into a TABLE_NAMES index. Example: contacts is 9 << 12, which shifts down
     * to 9, and then 9 - 1 = 8, giving "Contacts". Codes 0 to 7 map to themselves, and code 8
     * (workflowsForms) maps to 7, giving "Workflows".
     */
    private int getTableIndex(int matchCode) {
        // The shift drops the low bit, so (9 << 12) + 1 also gives 9.
        int tableIndex = matchCode >> 12;
        // Slot 8 has no entry in TABLE_NAMES, so slots from 8 up move down by one.
        if(tableIndex >= 8){
            tableIndex -= 1;
        }
        return tableIndex;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int matchCode = matchUri(uri);

        final int tableIndex = getTableIndex(matchCode);

        final SQLiteDatabase database = getDatabase();
        int rowsUpdated = 0;

        final ChangeNotifier notifier = getNotifier();

        // workflowsForms codes match no case here, so rowsUpdated stays 0, but the notifications
        // below still go out.
        switch (matchCode) {
            case (0 << 12):
            case (1 << 12):
            case (2 << 12):
            case (3 << 12):
            case (4 << 12):
            case (5 << 12):
            case (6 << 12):
            case (7 << 12):
            case (9 << 12):
            case (10 << 12):
                {
                rowsUpdated = database.update(TABLE_NAMES[tableIndex], values, selection, selectionArgs);
                break;
                }
            case (0 << 12) + 1:
            case (1 << 12) + 1:
            case (2 << 12) + 1:
            case (3 << 12) + 1:
            case (4 << 12) + 1:
            case (5 << 12) + 1:
            case (6 << 12) + 1:
            case (7 << 12) + 1:
            case (9 << 12) + 1:
            case (10 << 12) + 1:
                {
                final String rowId = uri.getPathSegments().get(1);
                rowsUpdated = database.update(
                        TABLE_NAMES[tableIndex],
                        values,
                        buildSelection(rowId, selection),
                        selectionArgs);
                break;
                }
        }

        // The request URI itself is notified here, not a per-row URI as in insert.
        notifier.notifyOrQueue(getContext(), matchCode, uri);
        notifyListeners(uri, matchCode, notifier);

        return rowsUpdated;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        final int matchCode = matchUri(uri);

        final int tableIndex = getTableIndex(matchCode);

        final SQLiteDatabase database = getDatabase();

        int rowsDeleted = 0;

        final ChangeNotifier notifier = getNotifier();

        switch (matchCode) {
            case (0 << 12):
            case (1 << 12):
            case (2 << 12):
            case (3 << 12):
            case (4 << 12):
            case (5 << 12):
            case (6 << 12):
            case (7 << 12):
            case (9 << 12):
            case (10 << 12):
                {
                rowsDeleted = database.delete(TABLE_NAMES[tableIndex], selection, selectionArgs);
                break;

                }
            case (0 << 12) + 1:
                {
                final String rowId = uri.getPathSegments().get(1);
                // An id of Long.MAX_VALUE (9223372036854775807) acts as a wildcard. For account it
                // empties every table in TABLE_NAMES and ignores the caller's selection. The "#"
                // match guarantees digits, but a value beyond the long range makes parseLong throw
                // NumberFormatException.
                if(Long.parseLong(rowId) == Long.MAX_VALUE) {
                  for(int i = 0; i < TABLE_NAMES.length; i++){
                      // Counts add up across tables, so the result is the total number of rows
                      // removed from all of them.
                      rowsDeleted += database.delete(TABLE_NAMES[i], null, null);
                  }
                  break;
                }
                rowsDeleted = database.delete(
                        TABLE_NAMES[tableIndex],
                        buildSelection(rowId, selection),
                        selectionArgs);
                break;
                }
            case (1 << 12) + 1:
            case (2 << 12) + 1:
            case (3 << 12) + 1:
            case (4 << 12) + 1:
            case (5 << 12) + 1:
            case (6 << 12) + 1:
            case (7 << 12) + 1:
            case (9 << 12) + 1:
            case (10 << 12) + 1:{
                final String rowId = uri.getPathSegments().get(1);
                // Same wildcard as for account, but it only empties this one table, again ignoring
                // the selection.
                if(Long.parseLong(rowId) == Long.MAX_VALUE){
                rowsDeleted = database.delete(TABLE_NAMES[tableIndex], null, null);
                break;
                }
                rowsDeleted = database.delete(
                        TABLE_NAMES[tableIndex],
                        buildSelection(rowId, selection),
                        selectionArgs);
                break;
            }
        }

        notifier.notifyOrQueue(getContext(), matchCode, uri);
        notifyListeners(uri, matchCode, notifier);

        return rowsDeleted;
    }
    /**
     * Notify listeners of the joined workflow forms content that a change has occurred.
     */
    private void notifyListeners(Uri baseUri, int matchCode, ChangeNotifier notifier) {
      // Goes through the caller's notifier, so inside applyBatch this URI is queued with the rest
      // and sent only once.
      notifier.notifyOrQueue(getContext(), matchCode, WorkflowsDao.getInstance().getFormsContentUri());
    }


    @Override
    @NonNull
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
                                                                        throws OperationApplicationException {
        final Context context = getContext();
        final SQLiteDatabase database = getDatabase();
        // The notifier for this batch; its HashSet removes duplicates, so many operations on one
        // table produce a single notification per URI.
        final ChangeNotifier notifier = new ChangeNotifier(true);

        // One transaction covers all operations. If any apply throws, setTransactionSuccessful is
        // skipped and endTransaction rolls every change back.
        database.beginTransaction();
        try {
            // Set before any operation runs, so insert, update and delete on this thread get this
            // notifier from getNotifier instead of notifying at once.
            pendingNotifier.set(notifier);

            final int operationCount = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[operationCount];
            for (int i = 0; i < operationCount; i++) {
                final ContentProviderOperation operation = operations.get(i);

                // Passing results and i lets an operation use back-references to earlier results,
                // such as a row id inserted by a previous step.
                results[i] = operation.apply(this, results, i);
                notifier.notifyOrQueue(getContext(), -1, operation.getUri());
            }
            database.setTransactionSuccessful();
            return results;
        }
        finally {
            // The transaction ends first. Clearing the thread-local then makes later calls on this
            // thread notify directly again, and the queued URIs are flushed last, even when an
            // operation threw.
            database.endTransaction();
            pendingNotifier.remove();

            notifier.flushPending(context);
        }
    }

    /**
     * Demand-create and return a {@link SQLiteDatabase} for this provider which is synchronized on.
     */
    private SQLiteDatabase database;
    private SQLiteDatabase getDatabase() {
        // Locks on the class object, so concurrent first calls ask the helper for a writable
        // database only once; after that the cached handle is returned.
        synchronized (FormsProvider.class) {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            return database;
        }
    }

    /**
     * Build a selection matching the given _id, combined with the original selection if present.
     */
    private String buildSelection(String extraWhere, String selection) {
        // For example, extraWhere "42" and selection "status=?" give "_id=42 AND (status=?)". The
        // parentheses keep an OR in the caller's selection from escaping the id test, and
        // selectionArgs stay aligned because only a literal is added.
        final StringBuilder selectionBuilder = new StringBuilder(256);
        selectionBuilder.append(BaseColumns._ID + "=").append(extraWhere);
        if (selection != null) {
            selectionBuilder.append(" AND (").append(selection).append(')');
        }
        return selectionBuilder.toString();
    }


    /**
     * Static but per thread, so a batch on one thread does not switch writes on other threads into
     * queued mode.
     */
    private static final ThreadLocal<ChangeNotifier> pendingNotifier = new ThreadLocal<ChangeNotifier>();

    /**
     * Simple helper class that collects notifications to be dispatched through a
     * {@link ContentResolver} at a later point, usually during {@link ContentProvider#applyBatch}.
     */
    public static class ChangeNotifier {
        /**
         * URIs collected while batching; flushPending sends each one once.
         */
        private final HashSet<Uri> pendingUris = new HashSet<Uri>();
        private boolean batching = false;
        public ChangeNotifier(boolean batching) {
            this.batching = batching;
        }
        /**
         * Return true if notifications on this <code>notifier</code> should be batched.
         */
        private boolean isBatching() {
            return batching;
        }

        /**
         * Leaves pendingUris as it is; applyBatch creates a new notifier for every batch.
         */
        public void flushPending(Context context) {
            final ContentResolver resolver = context.getContentResolver();
            for (Uri uri : pendingUris) {
                // A null observer and syncToNetwork false: every registered observer is told, and
                // no sync is requested.
                resolver.notifyChange(uri, null, false);
            }
        }

        /**
         * Notify the given {@link Uri} immediately, or batch for later delivery if requested by
         * current {@link ContentProvider#applyBatch}.
         */
        public void notifyOrQueue(Context context, int code, Uri uri) {
            // A batching notifier only collects URIs, and nothing is sent until flushPending.
            if (isBatching()) {
                pendingUris.add(uri);
            } else {
                // Non-batched case, send this notification now
                context.getContentResolver().notifyChange(uri, null, false);
            }
        }
    }

    /**
     * Obtain {@link ChangeNotifier} for the currently active thread. Usually used to schedule
     * {@link Uri} change notifications. If {@link ContentProvider#applyBatch} is currently active,
     * then a batchable {@link ChangeNotifier} is returned.
     */
    private ChangeNotifier getNotifier() {
        // Outside applyBatch the thread-local is empty, so each call gets a new non-batching
        // notifier that sends at once.
        final ChangeNotifier notifier = pendingNotifier.get();
        if (notifier != null) {
            return notifier;
        }
        return new ChangeNotifier(false);
    }
}
