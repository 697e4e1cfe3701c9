/*
 * Implements the server API for the workflow app on top of a session-manager SDK client. It wraps
 * SDK calls and turns SDK exceptions into the app's ServerException, or into null or false
 * results. Item listing builds a feed request carrying $select and optional $filter and $expand
 * options plus a skip token, then runs it through ApiCallWrapper. Contact queries map their feeds
 * through ContactMapper. Device registration, status checks and wipe reports build their own
 * internal clients instead of using the session client, and status is read from two host roots and
 * merged. ODataOption and ShareScope are small value types.
 */
package com.bradarex.customworkflow.backend;

import android.content.Context;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.sharefile.api.exceptions.InvalidOrMissingParameterException;
import com.pelvaro.sharefile.api.exceptions.SFInvalidStateException;
import com.pelvaro.sharefile.api.exceptions.SFNotAuthorizedException;
import com.pelvaro.sharefile.api.exceptions.SFOAuthTokenRenewException;
import com.pelvaro.sharefile.api.exceptions.SFOtherException;
import com.pelvaro.sharefile.api.exceptions.SFSDKException;
import com.pelvaro.sharefile.api.exceptions.SFServerException;
import com.pelvaro.sharefile.api.models.SFAccount;
import com.pelvaro.sharefile.api.models.SFContact;
import com.pelvaro.sharefile.api.models.SFDevice;
import com.pelvaro.sharefile.api.models.SFDeviceStatus;
import com.pelvaro.sharefile.api.models.SFDeviceUser;
import com.pelvaro.sharefile.api.models.SFDeviceUserWipe;
import com.pelvaro.sharefile.api.models.SFDeviceWipeReport;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFUploadRequestParams;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.customworkflow.controller.Sharefile.SharefileSessionManager;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.ContactEntity;
import com.bradarex.customworkflow.exception.AuthenticationException;
import com.bradarex.customworkflow.exception.ServerException;
import com.bradarex.customworkflow.utils.DeviceInfo;
import com.bradarex.customworkflow.utils.UserUriBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements {@link SharefileApi}, giving access to the ShareFile server backend.
 */
public class ShareFileBackend implements SharefileApi {
    private static final Logger LOG = Logger.forClass(ShareFileBackend.class);
    /**
     * The only instance state. Most request methods reach the SDK through it, so they act within
     * the session picked in the constructor.
     */
    private SharefileSessionManager client;

    /**
     * The session manager is looked up by ShareFile host URL. It is a singleton, so only the first
     * URL it is given configures the SDK.
     */
    public ShareFileBackend(String sharefileHostUrl) {
        client = SharefileSessionManager.getInstance(sharefileHostUrl);
    }


    @Override
    public com.pelvaro.sharefile.api.https.h downloadFile(SFFile file, OutputStream stream, final com.pelvaro.sharefile.api.https.h.a callback) throws ServerException {
        try {
            // run() is called directly on this thread, so the returned object is handed back only
            // after run() has returned. Only SFOtherException is caught and wrapped here.
            final com.pelvaro.sharefile.api.https.e dm = client.getSdkClient().a(file, stream, callback);
            dm.run();
            return dm;
        } catch (SFOtherException e) {
            throw new ServerException(e);
        }
    }

    @Override
    public boolean streamFileContent(String url, String oauthToken, OutputStream outStream, String toolName, String toolVersion, String mediaType, String mediaSubtype) throws ServerException {
        try {
            // The tool version and media type are sent joined by one space; for example
            // toolVersion "x" and mediaType "image" become "x image". Any exception in this block,
            // including I/O errors while copying, is rethrown as ServerException.
            InputStream inputStream =
                    client.getSdkClient().h()
                            .a(URI.create(url), oauthToken,
                                    toolVersion + " " + mediaType, toolName, mediaSubtype, Boolean.TRUE)
                            .j();

            // copy the response stream into the output stream
            int read = 0;
            // Copies in 1024-byte chunks until read() returns -1, so the whole response is written
            // to outStream. Only the input stream is closed here.
            byte[] bytes = new byte[1024];
            long size = 0;

            try {
                while ((read = inputStream.read(bytes)) != -1) {
                    outStream.write(bytes, 0, read);
                    size += read;
                }
            } finally {
                inputStream.close();
            }

            // Success is always reported as true; failure is never reported through the return
            // value but by throwing.
            return true;
        } catch (Exception e) {
            throw new ServerException(e);
        }
    }

    @Override
    public SFAccount getAccount() {
        SFAccount account;
        try {
            account = this.client.getSdkClient().f().a().j();
        } catch (SFInvalidStateException | SFServerException | SFNotAuthorizedException | SFOAuthTokenRenewException | SFOtherException e) {
            // Each of the listed SDK exceptions is logged and turned into a null account, so
            // callers must check for null rather than catch.
            LOG.error("Sharefile", "Unable to fetch account details: " + e.getMessage(), new String[0]);
            account = null;
        }
        return account;
    }

    @Override
    public Object executeRequest(URI url) throws AuthenticationException, ServerException {
        com.pelvaro.sharefile.api.interfaces.l feedReq = new com.pelvaro.sharefile.api.entities.f(client.getSdkClient()).a(url,
                Boolean.FALSE, Boolean.FALSE);
        // The wrapper is raw, so the result comes back as an untyped Object that callers must
        // cast.
        ApiCallWrapper apiCall = new ApiCallWrapper<>(feedReq);
        return apiCall.execute();

    }

    /**
     * The file size sent is taken from the fileSize argument.
     */
    @Override
    public void uploadFile(URI uploadPoint, final String fileName, String hashCode, long fileSize, InputStream is, com.pelvaro.sharefile.api.https.upload.f.a callback) throws ServerException {
        SFUploadRequestParams params = new SFUploadRequestParams();
        try {
            params.setFileName(fileName);
            params.setDetails(hashCode);
            params.setFileSize(fileSize);
            params.seturl(uploadPoint);
            client.getSdkClient().a(params, is, callback).run();
        } catch (SFInvalidStateException | SFServerException exception) {
            throw new ServerException(exception);
        } catch (Exception e) {
            LOG.error("Server", "upload exception - " + e.getMessage(), e);
            throw new ServerException(e);
        }

    }

    @Override
    public SFODataFeed<SFItem> listItems(URI feedUri, final String queryString,
                                         final String folderName, final boolean getExpand) throws AuthenticationException, ServerException{

        // For example, folderName "a.pdf" with getExpand true gives $filter, then $select with
        // nine plain and nine "Children/" fields, then $expand=Children. queryString becomes the
        // skip token.
        com.pelvaro.sharefile.api.interfaces.l<SFODataFeed<SFItem>> feedRequest = buildFeedQuery(feedUri, queryString, folderName, getExpand);

        feedRequest.a(true);

        ApiCallWrapper<SFODataFeed<SFItem>> w = new ApiCallWrapper<>(feedRequest);
        // Failures while running the request are left to ApiCallWrapper and reach the caller as
        // the AuthenticationException or ServerException this method declares.
        return w.execute();
    }

    @Override
    public List<ContactEntity> searchContacts(String userId, String searchStr, int startFrom, int count) {
        List<ContactEntity> contacts = null;
        try {
            com.pelvaro.sharefile.api.entities.b contactsFeedOperation = new com.pelvaro.sharefile.api.entities.b(this.client.getSdkClient());
            com.pelvaro.sharefile.api.interfaces.l<SFODataFeed<SFContact>> contactsRequest = contactsFeedOperation.a(userId, searchStr);
            contactsRequest.a(startFrom);
            contactsRequest.b(count);
            SFODataFeed<SFContact> feed = contactsRequest.j();
            // A null feed also maps to null, so callers cannot tell an empty server answer from a
            // failure.
            contacts = ContactMapper.toContactEntities(feed);

        } catch (SFOtherException | SFServerException | SFInvalidStateException | SFNotAuthorizedException | SFOAuthTokenRenewException | InvalidOrMissingParameterException e) {
            // Any of the listed exceptions is logged and turned into a null result instead of
            // being propagated.
            LOG.error("Server", e.getMessage(), e);
            contacts = null;
        }
        return contacts;
    }

    @Override
    public List<ContactEntity> getContacts(String userId, int startFrom, int count) {
        List<ContactEntity> contacts = null;
        try {
            com.pelvaro.sharefile.api.entities.b contactsFeedOperation = new com.pelvaro.sharefile.api.entities.b(this.client.getSdkClient());
            // Same flow as searchContacts, but the request is built from the user id alone, with
            // no search string.
            com.pelvaro.sharefile.api.interfaces.l<SFODataFeed<SFContact>> contactsRequest = contactsFeedOperation.a(userId);
            contactsRequest.a(startFrom);
            contactsRequest.b(count);
            SFODataFeed<SFContact> feed = contactsRequest.j();
            contacts = ContactMapper.toContactEntities(feed);

        } catch (SFOtherException | SFServerException | SFInvalidStateException | SFNotAuthorizedException | SFOAuthTokenRenewException | InvalidOrMissingParameterException e) {
            LOG.error("Server", e.getMessage(), e);
            contacts = null;
        }
        return contacts;
    }

    @Override
    public DeviceWipeState registerDevice(String deviceStreamId, Context context, Account active) {
        SFDevice device = new SFDevice();
        device.setToolRaw(DeviceInfo.getPlatformTag(context));
        device.setToolVersion(DeviceInfo.getAppVersion(context, ShareFileBackend.class));
        // A null or empty deviceStreamId leaves the device id unset.
        if (!TextUtils.isEmpty(deviceStreamId)) {
            device.setId(deviceStreamId);
        }

        SFDeviceUser deviceUser = new SFDeviceUser();
        deviceUser.setDevice(device);
        deviceUser.setFriendlyName("Workflows-" + DeviceInfo.getDeviceName());

        com.pelvaro.sharefile.api.internal.a apiClientNew = null;
        DeviceWipeState deviceWipeState = null;
        try {
            // Uses the given account's own OAuth token and user URI instead of the session client,
            // so registration is tied to that account whatever session is active.
            apiClientNew = new com.pelvaro.sharefile.api.internal.a(active.getSFOAuthToken());
            URI uri = UserUriBuilder.buildUserUri(active.getDomain(), active.getApiControlPlane(), active.getSharefileUserId());
            SFDeviceUser response = new com.pelvaro.sharefile.api.internal.entities.b(apiClientNew).a(uri, deviceUser).j();
            // A wipe state is built only when the response carries a device id. Every caught error
            // also leaves it null, so null means "not registered" for callers.
            if (response != null && response.getDevice() != null && response.getDevice().getId() != null) {
                deviceWipeState = new DeviceWipeState();
                deviceWipeState.setServerUserId(response.getDevice().getId());
                deviceWipeState.setWiped(response.getIsLocked());
                deviceWipeState.setLocked(response.getWipe());
            }
        } catch (URISyntaxException e) {
            LOG.error("Forms", "Unable to create correct uri", new String[0]);
        } catch (SFOtherException | SFServerException | SFInvalidStateException | SFNotAuthorizedException | SFOAuthTokenRenewException exe) {
            LOG.error("Server", exe.getMessage(), exe);
        } catch (SFSDKException sfExe) {
            LOG.error("Server", "Unable to create internal api client ", sfExe);
        }
        return deviceWipeState;
    }

    @Override
    public SFDeviceStatus getDeviceStatus(String id) {
        // Both roots are queried one after the other. The result is null only when both return
        // null, whether from a null id or from a logged error.
        SFDeviceStatus stCom = null;
        SFDeviceStatus stEu = null;
        SFDeviceStatus deviceStatus = null;

        UniqueItemList usersToWipeMerged = new UniqueItemList<>();
        UniqueItemList lockedUsersMerged = new UniqueItemList<>();

        stCom = fetchDeviceStatus(".bradarex.com", id);
        stEu = fetchDeviceStatus(".sharefile.eu", id);
        // A root that answers with null lists still produces a status: for example, if one root
        // returns a status with no lists and the other returns null, the result holds two empty
        // lists.
        if (stCom != null || stEu != null) {
            deviceStatus = new SFDeviceStatus();
            if (stCom != null) {
                if (stCom.getLockedUsers() != null) lockedUsersMerged.addAll(stCom.getLockedUsers());
                if (stCom.getUsersToWipe() != null) usersToWipeMerged.addAll(stCom.getUsersToWipe());
            }
            if (stEu != null) {
                if (stEu.getUsersToWipe() != null) usersToWipeMerged.addAll(stEu.getUsersToWipe());
                if (stEu.getLockedUsers() != null) lockedUsersMerged.addAll(stEu.getLockedUsers());
            }
            // The merged lists are copied into new ArrayLists before being set on the status.
            deviceStatus.setLockedUsers(new ArrayList<>(lockedUsersMerged));
            deviceStatus.setUsersToWipe(new ArrayList<>(usersToWipeMerged));
        }

        return deviceStatus;
    }

    private com.pelvaro.sharefile.api.interfaces.l<SFODataFeed<SFItem>> buildFeedQuery(URI feedUri, final String queryString,
                                                     final String folderName, final boolean getExpand) {


        ArrayList<ODataOption> options = new ArrayList<>();
        if (!TextUtils.isEmpty(folderName)) {
            options.add(buildFilterOption(folderName));
        }
        // The empty prefix gives the plain field names.
        ODataOption selectOption = buildSelectOption("");
        options.add(selectOption);

        if (getExpand) {
            // selectOption is already in the list, so adding "Children/" fields to its values here
            // still reaches the request. The one $select option then carries both field sets.
            selectOption.values.addAll(buildSelectFields("Children/"));
            ArrayList<String> values = new ArrayList<String>();
            values.add("Children");
            ODataOption expand = new ODataOption();
            expand.name = "$expand";
            expand.values = values;
            options.add(expand);

        }
        // The caller's queryString is passed in the skip-token slot; dataOnly is always false from
        // here.
        return createFeedRequest(feedUri, false, options, queryString);
    }

    /**
     * Matches only files whose Name equals folderName (the uploaded file looked up by
     * FileUploadTask); for example O'Brien becomes 'O''Brien' in the filter.
     */
    private ODataOption buildFilterOption(final String folderName) {
        ODataOption filterOption = new ODataOption();
        ArrayList<String> values = new ArrayList<>();
        // single quotes inside an OData string literal are escaped by doubling them
        values.add("Name eq '" + folderName.replace("'", "''") + "' and isof(ShareFile.Api.Models.File)");
        filterOption.name = "$filter";
        filterOption.values = values;
        return filterOption;
    }

    private ODataOption buildSelectOption(String val) {
        ODataOption selectOption = new ODataOption();
        selectOption.name = "$select";
        selectOption.values = buildSelectFields(val);
        return selectOption;
    }

    /**
     * Always nine fields, each with the same prefix; for example "Children/" gives
     * "Children/Name", "Children/CreationDate" and so on.
     */
    private ArrayList<String> buildSelectFields(final String prepend) {
        ArrayList<String> values = new ArrayList<>();
        values.add(prepend + "Name");
        values.add(prepend + "CreationDate");
        values.add(prepend + "Description");
        values.add(prepend + "url");
        values.add(prepend + "ProgenyEditDate");
        values.add(prepend + "Id");
        values.add(prepend + "StreamID");
        values.add(prepend + ItemFields.HASH);
        values.add(prepend + "odata.type");
        return values;
    }

    private com.pelvaro.sharefile.api.interfaces.l<SFODataFeed<SFItem>> createFeedRequest(URI url, boolean dataOnly, ArrayList<ODataOption> options, String skipToken) {
        com.pelvaro.sharefile.api.interfaces.l<SFODataFeed<SFItem>> itemsReq = new com.pelvaro.sharefile.api.entities.f(client.getSdkClient()).a(url, Boolean.valueOf(dataOnly));
        itemsReq.a(true);
        // The skip token is applied only when it is non-empty and the request is an instance of
        // the cast type; otherwise it is dropped with no error.
        if (!TextUtils.isEmpty(skipToken) && itemsReq instanceof com.pelvaro.sharefile.api.c) {
            ((com.pelvaro.sharefile.api.c) itemsReq).c(skipToken);
        }

        // Options are added in list order. A null list adds none.
        if (options != null) {
            for (ODataOption opt : options) {
                itemsReq.a(opt.name, opt.values);
            }
        }

        return itemsReq;
    }

    private SFDeviceStatus fetchDeviceStatus(String rootUrl, String deviceId) {
        SFDeviceStatus stObj = null;

        // A null id makes no request and returns null. Any listed error is logged and also gives
        // null.
        if(deviceId != null) {
            try {
                com.pelvaro.sharefile.api.internal.b apiClient = new com.pelvaro.sharefile.api.internal.b("g", rootUrl);
                stObj = apiClient.a(apiClient.j().a(apiClient.a(deviceId), Boolean.FALSE));
            } catch (SFInvalidStateException | SFNotAuthorizedException | SFServerException | SFOAuthTokenRenewException | SFOtherException |
                    URISyntaxException sfe) {
                LOG.error("Sharefile", sfe.getMessage(), sfe);
            }
        }
        return stObj;

    }

    /**
     * True when the signed-in ShareFile user is the given user (same id and user name); false on
     * any error.
     */
    @Override
    public boolean verifyAccount(String username, String domain, String sharefileUserId) {
        try {
            SFUser user = new com.pelvaro.sharefile.api.entities.h(client.getSdkClient()).a().j();
            return user != null && user.getId() != null && user.getId().equals(sharefileUserId)
                    && (TextUtils.isEmpty(username) || username.equalsIgnoreCase(user.getUsername()));
        } catch (SFInvalidStateException | SFServerException | SFNotAuthorizedException | SFOAuthTokenRenewException | SFOtherException e) {
            LOG.error("Sharefile", "Unable to verify account: " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean sendWipeReport(String wipeUrl, String token, String id) {
        // Starts true and flips to false only in the catch, so any exception while building or
        // sending the report yields false.
        boolean result = true;
        try {
            SFDeviceWipeReport wipeReport = new SFDeviceWipeReport();
            ArrayList<SFDeviceUserWipe> wipeResults = new ArrayList<>();
            SFDeviceUserWipe userWipe = new SFDeviceUserWipe();
            userWipe.setId(id);
            // The report always claims one successful wipe, with success passed as the string
            // "true", together with an empty log list.
            userWipe.setSuccess("true");
            userWipe.setWipeToken(token);
            wipeResults.add(userWipe);
            wipeReport.setWipeResults(wipeResults);
            wipeReport.setLogs(new ArrayList<>());
            // The report is sent through the .bradarex.com root only.
            com.pelvaro.sharefile.api.internal.b apiClient = new com.pelvaro.sharefile.api.internal.b("g", ".bradarex.com");
            apiClient.a(apiClient.j().a(apiClient.a(wipeUrl), wipeReport, Boolean.FALSE));
            LOG.info("Sharefile", "Sent wipe report successfully");
        } catch (Exception ex) {
            result = false;
            LOG.error("Sharefile", "Error sending wipe report", ex);
        }

        return result;
    }


    /**
     * Plain holder with package-private fields that the query builders fill in directly. name is
     * the query option, such as "$select", and values are the entries added with it in
     * createFeedRequest.
     */
    public static class ODataOption {
        String name;
        ArrayList<String> values;
    }

    /**
     * toString returns the lowercase string, not the constant name, so ALL.toString() is "all"
     * while ALL.name() is "ALL".
     */
    public enum ShareScope {
        PERSONAL("personal"),
        GROUP("group"),
        SHARED("shared"),
        ALL("all");

        private String mStr;

        /**
         * Constructor
         *
         * @param strValue String value
         */
        ShareScope(String strValue) {
            mStr = strValue;
        }

        /**
         * get String value
         *
         * @return String value
         */
        public String toString() {
            return mStr;
        }
    }
}
