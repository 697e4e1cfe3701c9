/*
 * Creates and migrates the app's SQLite database, whose file sits in the directory given by
 * DataDirectoryProvider. A new database runs onCreate, which builds every table in its current
 * layout; an older one runs onUpgrade, which walks forward one version at a time from oldVersion,
 * each step raising oldVer and stopping early once newVersion is reached. Some steps create
 * storage folders before touching the schema. One shared instance is built on first request and
 * reused, so the database name and version are fixed for the life of the process.
 */
package com.bradarex.customworkflow.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.DataDirectoryProvider;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.encryption.EncryptionState;

import java.io.File;

public class FormsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Built once in getInstance; the context passed on that first call is the one kept, and
     * contexts from later calls are ignored.
     */
    private static FormsDatabaseHelper instance = null;
    private static final Object lock = new Object();
    /**
     * Must equal the version reached by the last upgrade step; fresh installs get the full layout
     * from onCreate, while existing databases only gain what onUpgrade adds.
     */
    private static final int DATABASE_VERSION = 9;
    private static final Logger logger = Logger.forClass(FormsDatabaseHelper.class);

    private FormsDatabaseHelper(final Context context) {
        super(context, getDatabaseFileName(), null, DATABASE_VERSION);
    }

    /**
     * Double-checked locking on lock so concurrent first callers build a single helper; once set,
     * calls return without locking.
     */
    public static FormsDatabaseHelper getInstance(final Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FormsDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Booleans such as signedOff and isSSOLogin are stored as integers; the column names here
        // must match those in AccountProviderDao's projection.
        final String accountSql = "create table if not exists Account(_id integer primary key autoincrement, "
                + "username text not null unique, password blob, domain text, apiControlPlane text, appControlPlane text, "
                + "accessToken text, refreshToken text, tokenType text, signedOff integer, firstname text, "
                + "lastname text, isSSOLogin integer, deviceToken text, sharefileUserId text, "
                + "sharefileAccountId text, sharefileIsAccountLocked integer, accountAliases text, "
				+ "loginType integer, workspaceStoreAddress text);";
        db.execSQL(accountSql);

        final String templatesSql = "create table if not exists Templates(_id integer primary key autoincrement, "
                + "creationTime text not null, url text, itemId text, streamId text, serverFileName text, "
                + "localFileName text, localFilePath text, syncState integer, errorCode integer, retryCount "
                + "integer, title text, description text, localFolderName text, version integer, serverEditDate integer, "
                + "formBodyId integer, serverId text not null unique, templateType integer, isFavorite integer, "
                + "deletedOnServer integer, templateFields text, encryptionState integer, shareFolderid text );";
        db.execSQL(templatesSql);

        final String templateFilesSql = TemplateFilesDao.getCreateTableSql();
        db.execSQL(templateFilesSql);

        // serverId is unique but may be null here, unlike in Templates, and SQLite allows several
        // null values under a unique constraint, so many forms can lack a server id.
        final String formsSql = "create table if not exists Forms("
                + "_id integer primary key autoincrement, "
                + "creationTime text, url text, itemId text, streamId text, "
                + "serverFileName text, localFileName text, localFilePath text, syncState integer, "
                + "errorCode integer, retryCount integer, "
                + "title text not null, description text, localFolderName text, version integer, "
                + "serverEditDate text, formBodyId integer, serverId text unique, "
                + "templateId integer, formType integer, markedForDelete integer, submitState integer, "
                + "localEditDate text, isEditing integer, workflowId text, approvalId text, "
                + "approvalStepId text, isApprovalLinkedToApprovalStep integer, approvalStatus text, "
                + "encryptionState integer, shareFolderid text, workflow_share_id text );";
        db.execSQL(formsSql);

        final String formFilesSql = "create table if not exists FormFiles(_id integer primary key autoincrement, "
                + "creationTime text, url text, itemId text unique, streamId text, "
                + "serverFileName text, syncState integer, errorCode integer, retryCount integer, "
                + "localFileName text, localFilePath text, parentId integer, hash text, markedForDelete integer, "
                + "fieldId text, attachmentType text, metadata text, encryptionState integer );";
        db.execSQL(formFilesSql);

        final String credentialsSql = "create table if not exists Credentials(_id integer primary key autoincrement,"
                + " username text not null, password blob, domain text, host text, port integer, scheme text);";
        db.execSQL(credentialsSql);

        final String formBodySql = "create table if not exists FormBody(_id integer primary key autoincrement,"
                + " formBody text not null );";
        db.execSQL(formBodySql);

        final String workflowsSql = "create table if not exists Workflows(_id integer primary key autoincrement,"
                + " title text not null, description text, serverId text not null unique,"
                + " workflowType integer, serverTemplateId text, isFavourite integer,"
                + " syncState integer, errorCode integer, retryCount integer, serverEditDate text,"
                + " streamId text, streamVersion integer );";
        db.execSQL(workflowsSql);

        // Both primaryEmail and userServerId are unique, so inserting a contact that repeats
        // either one fails with a constraint error unless the insert asks for a conflict policy.
        final String contactsSql = "create table if not exists Contacts("
                + "_id integer primary key autoincrement, firstname text, lastname text, "
                + "primaryEmail text not null unique, displayName text, userServerId text not null unique, "
                + "lastUpdatedAt text);";
        db.execSQL(contactsSql);

        final String serverConstantsSql = "create table if not exists ServerConstants(_id integer primary key autoincrement,"
              + " type integer, list text );";
        db.execSQL(serverConstantsSql);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        // oldVer is advanced after each step so the next if block picks up where the previous one
        // ended; a database at version 3 upgraded to 9 runs the 3, 4, 5, 6, 7 and 8 blocks in
        // turn.
        int oldVer = oldVersion;

        // Adds the deviceToken, sharefileUserId and sharefileAccountId columns to Account and the
        // four approval columns to Forms.
        if (oldVer == 1) {
            try {
                String accountSql = "alter table Account add column deviceToken text ;";
                db.execSQL(accountSql);

                accountSql = "alter table Account add column sharefileUserId text ;";
                db.execSQL(accountSql);

                accountSql = "alter table Account add column sharefileAccountId text ;";
                db.execSQL(accountSql);

                String formsSql = "alter table Forms add column approvalId text ;";
                db.execSQL(formsSql);

                formsSql = "alter table Forms add column approvalStepId text ;";
                db.execSQL(formsSql);

                formsSql = "alter table Forms add column isApprovalLinkedToApprovalStep integer ;";
                db.execSQL(formsSql);

                formsSql = "alter table Forms add column approvalStatus text ;";
                db.execSQL(formsSql);

            } catch (SQLException e) {
                logger.warning("DB", " Exception upgrading from v1 to v2");
                // Rethrowing lets the exception leave onUpgrade; SQLiteOpenHelper runs the upgrade
                // inside a transaction, so all schema changes are rolled back and the stored
                // version stays unchanged.
                throw e;
            }
            oldVer = 2;
            // Stops here when the caller only asked for version 2; otherwise falls through to the
            // next block. Each later step repeats this check.
            final boolean doUpdate = isVersionBelow(oldVer, newVersion);
            if (!doUpdate) {
                logger.error("DB", "Error upgrading from v1 to v2");
                return;
            }
        }

        if (oldVer == 2) {
            try {
                String tempSql = "alter table Templates add column templateFields text ;";
                db.execSQL(tempSql);

                // Same definition as in onCreate; "if not exists" makes it a no-op when the table
                // is already present.
                tempSql = "create table if not exists Contacts("
                        + "_id integer primary key autoincrement, firstname text, lastname text, "
                        + "primaryEmail text not null unique, displayName text, userServerId text not null unique, "
                        + "lastUpdatedAt text);";
                db.execSQL(tempSql);

            } catch (SQLException e) {
                logger.warning("DB", " Exception upgrading from v2 to v3");
                throw e;
            }

            oldVer = 3;
            final boolean  doUpdate = isVersionBelow(oldVer, newVersion);
            if (!doUpdate) {
                logger.error("DB", "Error upgrading from v2 to v3");
                return;
            }
        }

        if (oldVer == 3) {
            try {
                String tempSql = "create table if not exists ServerConstants(_id integer primary key autoincrement,"
                        + " type integer, list text );";
                db.execSQL(tempSql);

                tempSql = "alter table FormFiles add column attachmentType text ;";
                db.execSQL(tempSql);

            } catch (SQLException e) {
                logger.warning("DB", " Exception upgrading from v3 to v4");
                throw e;
            }

            oldVer = 4;
            final boolean doUpdate = isVersionBelow(oldVer, newVersion);
            if (!doUpdate) {
                logger.error("DB", "Error upgrading from v3 to v4");
                return;
            }

        }

        if (oldVer == 4) {
            try {
                // A folder that already exists counts as created.
                boolean resultFlag = hasFolder(StoragePaths.getEncryptedFilesPath());
                resultFlag = resultFlag && hasFolder(StoragePaths.getThumbsPath());
                resultFlag = resultFlag && hasFolder(StoragePaths.getTempFilesPath());
                resultFlag = resultFlag && hasFolder(StoragePaths.getMediaPath());

                if (!resultFlag) {
                    logger.error("DB", "Error upgrading from v4 to v5. Folder creation failed");
                    // Thrown as SQLException so the catch below logs and rethrows it, aborting the
                    // upgrade like a failed statement; folders already made stay on disk because
                    // they are outside the transaction.
                    throw new SQLException("Error upgrading from v4 to v5. Folder creation failed");
                }

                String tempSql;

                tempSql = "alter table FormFiles add column metadata text ;";
                db.execSQL(tempSql);

                // SQLite fills an added column's default into existing rows, so every existing
                // form gets PENDING's encryptionState value.
                tempSql = "alter table Forms add column encryptionState integer default "
                        + EncryptionState.PENDING.getEncryptionState() + ";";
                db.execSQL(tempSql);

                tempSql = "alter table Templates add column encryptionState integer default "
                        + EncryptionState.PENDING.getEncryptionState() + ";";
                db.execSQL(tempSql);

                tempSql = "alter table FormFiles add column encryptionState integer default "
                        + EncryptionState.PENDING.getEncryptionState() + ";";
                db.execSQL(tempSql);

                tempSql = "alter table TemplateFiles add column encryptionState integer default "
                        + EncryptionState.PENDING.getEncryptionState() + ";";
                db.execSQL(tempSql);

                tempSql = "alter table Account add column sharefileIsAccountLocked integer ;";
                db.execSQL(tempSql);

            } catch (SQLException e) {
                logger.warning("DB", " Exception upgrading from v4 to v5");
                throw e;
            }

            oldVer = 5;
            final boolean doUpdate = isVersionBelow(oldVer, newVersion);
            if (!doUpdate) {
                logger.error("DB", "Error upgrading from v4 to v5");
                return;
            }

        }

        //ver5 -> ver6 recreate the TemplateFiles table through a temporary copy
        if (oldVer  == 5) {

            // The copy uses select *, so the new definition must have the same number of columns
            // in the same order as the old table, or the insert fails. From this step on there is
            // no catch, so failures skip the warning log but still abort the upgrade.
            db.execSQL(TemplateFilesDao.createTableSql("TemplateFilesTemp"));
            db.execSQL("insert into TemplateFilesTemp select * from TemplateFiles");
            // The old table has to be dropped before the rename, since the temporary table cannot
            // take the name TemplateFiles while another table still holds it.
            db.execSQL("drop table TemplateFiles");
            db.execSQL("alter table TemplateFilesTemp rename to TemplateFiles");

            oldVer = 6;
            final boolean doUpdate = isVersionBelow(oldVer, newVersion);
            if (!doUpdate) {
                logger.error("DB", "Error upgrading from v5 to v6");
                return;
            }

        }

        //ver6 --> ver7 add stream id and version to workflow
        if (oldVer  == 6) {

            // Only the temp folder is needed for this step; failing to make it aborts the upgrade
            // before the Workflows columns are added.
            boolean resultFlag = hasFolder(StoragePaths.getTempPath());

            if (!resultFlag) {
                logger.error("DB", "Error upgrading from v6 to v7. Folder creation failed");
                throw new SQLException("Error upgrading from v6 to v7. Folder creation failed");
            }

            String tempSql = "alter table Workflows add column streamId text ;";
            db.execSQL(tempSql);

            tempSql = "alter table Workflows add column streamVersion integer ;";
            db.execSQL(tempSql);

            oldVer = 7;
            final boolean doUpdate = isVersionBelow(oldVer, newVersion);
            if (!doUpdate) {
                logger.error("DB", "Error upgrading from v6 to v7");
                return;
            }

        } //at this version add share ids to forms and templates and aliases to account

        // These columns are added with no default, so existing rows read them as null.
        if (oldVer  == 7) {

            String tempSql = "alter table Templates add column shareFolderid text ;";
            db.execSQL(tempSql);

            tempSql = "alter table Forms add column shareFolderid text ;";
            db.execSQL(tempSql);

            tempSql = "alter table Forms add column workflow_share_id text ;";
            db.execSQL(tempSql);

            tempSql = "alter table Account add column accountAliases text ;";
            db.execSQL(tempSql);

            oldVer = 8;
            final boolean doUpdate = isVersionBelow(oldVer, newVersion);

            if (!doUpdate) {
                logger.error("DB", "Error upgrading from v7 to v8");
                return;
            }

        }
//at this version add loginType and workspaceStoreAddress to Account
        if (oldVer  == 8) {

            String tempSql = "alter table Account add column loginType integer ;";
            db.execSQL(tempSql);

            tempSql = "alter table Account add column workspaceStoreAddress text ;";
            db.execSQL(tempSql);

            // Existing accounts get a loginType equal to their old isSSOLogin value, 0 or 1, which
            // AccountProviderDao later uses as an index into LoginType.values().
            tempSql = "update Account SET loginType = isSSOLogin ;";
            db.execSQL(tempSql);


            // Compares against the literal 9 because oldVer is not advanced in this step, so an if
            // block keyed on oldVer == 9 placed after it would not run; the method ends here
            // either way.
            final boolean doUpdate = isVersionBelow(9, newVersion);

            if (!doUpdate) {
                logger.error("DB", "Error upgrading from v8 to v9");
            }

        }
    }

    /**
     * Uses the application context from SecureForm rather than the constructor's context, and
     * joins directory and file name with no separator added, so getDataDirectory() must end with
     * one.
     */
    public static String getDatabaseFileName() {
        return DataDirectoryProvider.getInstance(SecureForm.getAppContext()).getDataDirectory()+"FormsDatabase.db";
    }

    /**
     * True when the path is already a directory or mkdirs creates it along with any missing
     * parents; false when a plain file sits at that path or creation fails.
     */
    private static boolean hasFolder(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * Example: after the 1 to 2 step, isVersionBelow(2, 9) is true and the upgrade continues,
     * while isVersionBelow(2, 2) is false and it stops.
     */
    private boolean isVersionBelow(final int oldVer, final int newVer) {
        if (oldVer < newVer) {
            return true;
        }
        return false;
    }
}
