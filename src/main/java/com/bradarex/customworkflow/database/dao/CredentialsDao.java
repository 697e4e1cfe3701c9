package com.bradarex.customworkflow.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bradarex.customworkflow.database.model.Credentials;
import com.bradarex.customworkflow.database.provider.ProviderAuthorities;

/**
 * Provides CRUD operations on table content. More specifically knows how to
 * fill ContentValues so we can store items in a database and knows which
 * columns of a cursor contain credentials data so we can retrieve them.
 */
public class CredentialsDao extends ContentProviderDao {

    private static final Object lock = new Object();
    private static CredentialsDao instance;

    private static final Uri contentUri =
            Uri.parse(ProviderAuthorities.AUTHORITY_URI + "/credentials");

    /**
     * List of all columns in the following order:
     * id
     * username
     * password
     * domain
     * host
     * port
     * scheme

     */
    private static final String[] projection = {
            "_id",
            "username",
            "password",
            "domain",
            "host",
            "port",
            "scheme"
    };

    private CredentialsDao() {
        super();
    }

    /**
     * There should be only one instance of this class. Creates if necessary.
     * @return CredentialsDao.
     */
    public static CredentialsDao getInstance() {
        if(null == instance) {
            synchronized (lock) {
                if(null == instance) {
                    instance = new CredentialsDao();
                }
            }
        }

        return instance;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    private ContentValues toContentValues(Credentials credentials) {
        ContentValues cv = new ContentValues();
        putString(cv, "username", credentials.getUserName(), false);
        putString(cv, "password", credentials.getPassword(), false);
        putString(cv, "domain", credentials.getDomain(), false);
        putString(cv, "host", credentials.getHost(), false);
        // The port is written as a string here but read back with getInt in fromCursor, so it must
        // hold digits to round-trip.
        putString(cv, "port", credentials.getPort(), false);
        putString(cv, "scheme", credentials.getScheme(), false);

        return cv;
    }

    /**
     * Creates a credentials object from the current cursor row.
     *
     * @param cursor query result.
     * @return credentials.
     */
    public Credentials fromCursor(Cursor cursor) {
        Credentials credentials = new Credentials();
        credentials.setId(cursor.getLong(0));
        credentials.setUserName(cursor.getString(1));
        credentials.setPassword(cursor.getString(2));
        credentials.setDomain(cursor.getString(3));
        credentials.setHost(cursor.getString(4));
        // An empty or null port column reads back as 0, giving "0".
        credentials.setPort(Integer.toString(cursor.getInt(5)));
        credentials.setScheme(cursor.getString(6));
        return credentials;
    }

    /**
     * Deletes a credentials record.
     *
     * @param credentials credentials to be deleted.
     * @return true if delete was successful, false otherwise.
     */
    public boolean delete(Credentials credentials) {
        return deleteById(credentials.getIdString()) > 0;
    }

    /**
     * The port is compared as text, so it must be formatted as stored, for example "443" and not "
     * 443". Returns the number of rows deleted.
     */
    public int deleteByEndpoint(String host, String port, String scheme) {
        return deleteWhere("host=? AND port=? AND scheme=?",
                        new String[] {host, port, scheme});

    }

    /**
     * Inserts new credentials.
     *
     * @return new record id.
     */
    public long insert(Credentials credentials) {
        return insert(toContentValues(credentials));
    }

    public Credentials findByEndpoint(String host, String port, String scheme) {
        Credentials credentials = null;

        // Several rows can match the same endpoint; only the first one the provider returns is
        // used.
        Cursor cursor = queryWhere("host=? AND port=? AND scheme=?",
                new String[] {host, port, scheme}, null);

        if(null != cursor) {
            if(cursor.moveToFirst()) {
                credentials = fromCursor(cursor);
            }
            cursor.close();
        }

        return credentials;
    }

}
