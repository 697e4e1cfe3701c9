package com.bradarex.customworkflow.backend;

import android.content.Context;

import com.pelvaro.sharefile.api.models.SFAccount;
import com.pelvaro.sharefile.api.models.SFDeviceStatus;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.ContactEntity;
import com.bradarex.customworkflow.exception.AuthenticationException;
import com.bradarex.customworkflow.exception.ServerException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;

/**
 * The starting interface for the ShareFile API.
 */
public interface SharefileApi {

    /**
     * Gets the current ShareFile account.
     */
    SFAccount getAccount();

    /**
     * Checks with the server that the signed-in user is the given user of the given subdomain.
     */
    boolean verifyAccount(String username, String domain, String sharefileUserId);

    /**
     * Reports to the server that the user's data was wiped from this device.
     */
    boolean sendWipeReport(String wipeUrl, String wipeToken, String userId);

    /**
     * Fetches all contacts of the user from ShareFile
     *
     * @param userId the user whose contacts are fetched
     * @param offset the offset the request should started at
     * @param limit  the limit to set on the request
     * @return the list (which may be empty depending on the server response)
     */
    List<ContactEntity> getContacts(String userId, int offset, int limit);

    /**
     * Searches the user's ShareFile contacts for a text
     *
     * @param userId the user whose contacts are searched
     * @param searchText the text a contact's name or e-mail address contains
     * @param limit  the limit to set on the request
     * @return the list (which may be empty depending on the server response)
     */
    List<ContactEntity> searchContacts(String userId, String searchText, int offset, int limit);

    com.pelvaro.sharefile.api.https.h downloadFile(final SFFile file, OutputStream outputStream, com.pelvaro.sharefile.api.https.h.a stream)
            throws ServerException;

    void uploadFile(URI uploadUri, String parentId, String fileName, long fileSize, final InputStream inputStream,
                    com.pelvaro.sharefile.api.https.upload.f.a listener) throws ServerException;

    /**
     * Downloads the item with the given id from a share link, for the named visitor.
     *
     * @param outputStream the outputstream to download to
     * @return result true when download was succesful
     * @throws ServerException
     */
    boolean streamFileContent(String shareUrl, String itemId, OutputStream outputStream,
                             String username, String firstname, String lastname, String domain) throws ServerException;

    /**
     * Generic method for getting JSON object.
     *
     * @param uri url to query
     * @return NULL if there is an error
     *
     * @throws AuthenticationException
     * @throws ServerException
     */
    Object executeRequest(URI uri) throws AuthenticationException, ServerException;

    /**
     * Fetch items in a folder. The order will be as provided by the server
     * (typically sorted by name, folders first)
     * @param folderUrl URL of the folder
     * @param skipToken skip token of the next page, or null for the first
     * @param fileName name of the file to find, or null for all items
     * @param expandChildren whether each item's children are included
     * @return list of items
     * @throws AuthenticationException
     * @throws ServerException
     */
    SFODataFeed<SFItem> listItems(URI folderUrl, String skipToken, String fileName, boolean expandChildren) throws AuthenticationException, ServerException;

    /**
     * Registers this device for the account and returns its wipe state.
     *
     * @param deviceId     the id the device was registered under before, or empty
     * @param appContext   the application context to read device information
     * @param account
     * @return the registered device id with its lock and wipe flags, or null on failure
     */
    public DeviceWipeState registerDevice(String deviceId, Context appContext, Account account);

    /**
     * This returns the device status for the registered device id. DeviceStatusManager treats a
     * null result as a failed fetch.
     */
    public SFDeviceStatus getDeviceStatus(String deviceId);
}
