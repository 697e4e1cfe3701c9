/*
 * Maps Account objects to and from rows served by a content provider at the account URI, leaving
 * the resolver calls to ContentProviderDao. Writes go through toContentValues for every field or
 * toContentValuesFor for named fields only, and reads turn each cursor row into an Account by
 * column position in the projection. One lazily created instance is shared, and it keeps no
 * per-call state.
 */
package com.bradarex.customworkflow.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.provider.ProviderAuthorities;

import java.util.ArrayList;
import java.util.List;

public class AccountProviderDao extends ContentProviderDao implements AccountDao {

    private static AccountProviderDao instance;
    private static final Uri contentUri = Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/account");
    /**
     * Column order here fixes the indexes toAccount reads, 0 for _id through 19 for
     * workspaceStoreAddress; adding or moving a column means changing both together, and each name
     * must exist in the Account table.
     */
    private static final String[] projection = new String[] { "_id", "username", "password", "domain",
            "apiControlPlane", "appControlPlane", "accessToken", "refreshToken", "tokenType",
            "signedOff", "firstname", "lastname", "isSSOLogin", "deviceToken",
            "sharefileUserId", "sharefileAccountId", "sharefileIsAccountLocked", "accountAliases",  "loginType", "workspaceStoreAddress" };

    private static final Object lock = new Object();

    @Override
    public Object fromCursor(Cursor cursor) {
        return toAccount(cursor);
    }

    private AccountProviderDao() {
    }

    /**
     * Double-checked locking so concurrent first calls build only one instance; later calls skip
     * the lock.
     */
    public static AccountDao getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AccountProviderDao();
                }
            }
        }
        return instance;
    }

    /**
     * Null string fields are left out rather than stored as null, so an update keeps the existing
     * column value and an insert gets the column default. Booleans are stored as 1 or 0.
     */
    private ContentValues toContentValues(Account account) {
        final ContentValues cv = new ContentValues();

        putString(cv, "username", account.getUsername(),false);
        putString(cv, "password", account.getPassword(),false);
        putString(cv, "domain", account.getDomain(),false);
        putString(cv, "apiControlPlane", account.getApiControlPlane(),false);
        putString(cv, "appControlPlane", account.getAppControlPlane(),false);
        putString(cv, "accessToken", account.getAccessToken(),false);
        putString(cv, "refreshToken", account.getRefreshToken(),false);
        putString(cv, "tokenType", account.getTokenType(),false);
        putLong(cv, "signedOff",(account.isSignedOff()?1:0),false);
        putString(cv, "firstname", account.getFirstname(),false);
        putString(cv, "lastname", account.getLastname(),false);
        putLong(cv, "isSSOLogin",(account.isSSOLogin()?1:0),false);
        putString(cv, "deviceToken", account.getDeviceToken(),false);
        putString(cv, "sharefileUserId", account.getSharefileUserId(),false);
        putString(cv, "sharefileAccountId", account.getSharefileAccountId(),false);
        putLong(cv, "sharefileIsAccountLocked", (account.isAccountLocked()?1:0),false);
        putString(cv, "accountAliases", account.getAccountAliases(),false);
        // Stores getValue() of the login type; toAccount reads the column back as an index into
        // LoginType.values(), so the stored number must be a valid position in that array.
        putLong(cv, "loginType", account.getLoginType().getValue(),false);
        putString(cv, "workspaceStoreAddress", account.getWorkspaceStoreAddress(),false);

        return cv;
    }

    /**
     * Builds values only for the listed column names; unknown names are skipped, and a null or
     * empty list gives an empty set. Null strings are skipped here too, so a field can't be
     * cleared to null this way.
     */
    private ContentValues toContentValuesFor(Account account, List<String> fields) {
        final ContentValues cv = new ContentValues();
        if (fields != null && !fields.isEmpty()) {
            for (final String field : fields) {
                if ("username".equals(field)) {
                    putString(cv, "username", account.getUsername(),false);
                } else if ("password".equals(field)) {
                    putString(cv, "password", account.getPassword(),false);
                } else if ("domain".equals(field)) {
                    putString(cv, "domain", account.getDomain(),false);
                } else if ("apiControlPlane".equals(field)) {
                    putString(cv, "apiControlPlane", account.getApiControlPlane(),false);
                } else if ("appControlPlane".equals(field)) {
                    putString(cv, "appControlPlane", account.getAppControlPlane(),false);
                } else if ("accessToken".equals(field)) {
                    putString(cv, "accessToken", account.getAccessToken(),false);
                } else if ("refreshToken".equals(field)) {
                    putString(cv, "refreshToken", account.getRefreshToken(),false);
                } else if ("tokenType".equals(field)) {
                    putString(cv, "tokenType", account.getTokenType(),false);
                } else if ("signedOff".equals(field)) {
                    putLong(cv, "signedOff", (account.isSignedOff() ? 1 : 0), false);
                } else if ("firstname".equals(field)) {
                    putString(cv, "firstname", account.getFirstname(),false);
                } else if ("lastname".equals(field)) {
                    putString(cv, "lastname", account.getLastname(),false);
                } else if ("isSSOLogin".equals(field)) {
                    putLong(cv, "isSSOLogin", (account.isSSOLogin() ? 1 : 0), false);
                } else if ("deviceToken".equals(field)) {
                    putString(cv, "deviceToken", account.getDeviceToken(),false);
                } else if ("sharefileUserId".equals(field)) {
                    putString(cv, "sharefileUserId", account.getSharefileUserId(),false);
                } else if ("sharefileAccountId".equals(field)) {
                    putString(cv, "sharefileAccountId", account.getSharefileAccountId(),false);
                } else if ("sharefileIsAccountLocked".equals(field)) {
                    putLong(cv, "sharefileIsAccountLocked", (account.isAccountLocked() ? 1 : 0), false);
                } else if ("accountAliases".equals(field)) {
                    putString(cv, "accountAliases", account.getAccountAliases(), false);
                } else if("loginType".equals(field)) {
                    putLong(cv, "loginType", account.getLoginType().getValue(), false);
                } else if("workspaceStoreAddress".equals(field)) {
                    putString(cv, "workspaceStoreAddress", account.getWorkspaceStoreAddress(), false);
                }

            }

        }
        return cv;
    }

    /**
     * Expects a cursor already positioned on a row whose columns are in projection order. Boolean
     * columns count as true only when they hold exactly 1; any other number gives false.
     */
    public Account toAccount(Cursor cursor) {
        final Account account = new Account();
        account.setId(cursor.getLong(0));
        account.setUsername(cursor.getString(1));
        account.setPassword(cursor.getString(2));
        account.setDomain(cursor.getString(3));
        account.setApiControlPlane(cursor.getString(4));
        account.setAppControlPlane(cursor.getString(5));
        account.setAccessToken(cursor.getString(6));
        account.setRefreshToken(cursor.getString(7));
        account.setTokenType(cursor.getString(8));
        account.setSignedOff(cursor.getInt(9) == 1 ? true : false);
        account.setFirstname(cursor.getString(10));
        account.setLastname(cursor.getString(11));
        account.setSSOLogin(cursor.getInt(12) == 1 ? true : false);
        account.setDeviceToken(cursor.getString(13));
        account.setSharefileUserId(cursor.getString(14));
        account.setSharefileAccountId(cursor.getString(15));
        account.setAccountLocked(cursor.getInt(16) == 1 ? true : false);
        account.setAccountAliases(cursor.getString(17));
        // The stored integer is used as an array index, so a value outside 0 to values().length -
        // 1 throws ArrayIndexOutOfBoundsException.
        account.setLoginType(Account.LoginType.values()[cursor.getInt(18)]);
        account.setStoreAddress(cursor.getString(19));

        return account;
    }
    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    @Override
    public String[] getProjection() {
        return projection;
    }

    @Override
    public List<Account> getAllAccounts() {

        // Returns an empty list when the provider gives back a null cursor; otherwise reads every
        // row and closes the cursor.
        final List<Account> accounts = new ArrayList<Account>();
        final Cursor cursor = queryAll();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                accounts.add(toAccount(cursor));
            }

            cursor.close();
        }

        return accounts;
    }

    @Override
    public long insertAccount(Account account) {
        // Returns the new row id parsed from the URI the provider returns, or -1 when that URI is
        // null.
        return insert(toContentValues(account));
    }

    @Override
    public int updateAccount(Account account) {
        // Matches by _id only, so the account must already carry its row id; returns the number of
        // rows changed, 0 when none matched.
        return update(toContentValues(account), account.getIdString());
    }

    @Override
    public int updateFields(Account account, List<String> fields) {

        // Example: fields ["accessToken", "refreshToken"] writes just those two columns, leaving
        // the rest of the row untouched.
        return update(toContentValuesFor(account, fields), account.getIdString());
    }

    @Override
    public boolean deleteAccount(Account account) {
        // True when the provider reports at least one deleted row.
        return deleteById(account.getIdString()) > 0 ? true : false;
    }
}
