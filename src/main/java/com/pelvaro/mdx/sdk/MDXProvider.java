package com.pelvaro.mdx.sdk;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import com.pelvaro.mdx.sdk.common.MDXDiscovery;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is responsible for calling into the Citrix implementation of the MDX
 * Provider, which is looked up via reflection.
 */

public class MDXProvider
{
    private static final String TAG = "MDXSDKProvider";
    /**
     * Column names must match the columns of the cursors returned by the implementation. An
     * unknown name makes getColumnIndex return -1.
     */
    private static final String MANAGED_APP_COLUMN_KEY = "key";
    /**
     * Kept by wipeData wherever it sits in the data directory.
     */
    private static final String SHARED_PREFERENCES_FILENAME = "ctxmdx_preferences.xml";
    private static final String COLUMN_KEY = "pinnedPublicKey";
    private static final String COLUMN_HOST = "host";
    /**
     * Sent to the implementation's getPinnedPublicKeys to select the pinning data format.
     */
    private static final String CERT_PINNING_VERSION = "2";
    private static final String COLUMN_PINNING_REQUIRED = "pinningRequired";
    private static final String COLUMN_POLICIES_XML = "PoliciesXML";
    private static final String COLUMN_ACCOUNT_TYPE = "AccountType";
    private static final String COLUMN_ACCOUNT_AUTH_TYPE = "AccountAuthType";
    private static final String COLUMN_DATA_SAML_TOKEN = "DataSAMLToken";
    private static final String COLUMN_DATA_SAML_RESULT = "DataSAMLResult";
    private static final String COLUMN_USERNAME = "userName";
    private static final String COLUMN_VAULT_STATUS = "VaultStatus";

    /**
     * Whether the app is wrapped, whether that has already been checked, and
     * handles to the methods of the managed application class, filled in by initialize.
     */
    static boolean bIsWrapped = false;
    static boolean bWrappedChecked = false;

    /**
     * Filled in only by initialize. They are invoked with a null receiver, so each must be a
     * static method of the loaded class.
     */
    static Method mGetStaTicketBackground = null;
    static Method mGetStaTicketForeground = null;
    static Method mCreateWorxHomeLogonNotification = null;
    static Method mSetPolicies = null;
    static Method mSetPolicy = null;
    static Method mRefreshPolicies = null;
    static Method mGetClientCertForeground= null;
    static Method mSetUserAgent = null;
    static Method mHasRequiredKeys = null;
    static Method mGetPoliciesXML = null;
    static Method mGetFeatureFlags = null;
    static Method mGetAccountInfo= null;
    static Method mGetDataSAMLTokenXMLImpl = null;

    static Method mIsCertPinningRequired = null;
    static Method mGetPinnedPublicKeys = null;
    static Method mGetMDMPoliciesXML = null;

    static Method mGetEncryptionKey = null;
    static Method mGetUEVaultStatus = null;
    static Method mGetUserName = null;
    static Method mIsSBEnabled = null;
	static Method mGetXMSupportEmailAddress = null;
    /**
     * getSTATicket
     *
     * Calls into the implementation of the Class do get the STA Ticket. This function
     * operates in the background
     *
     * @return - String containing STA Ticket
     */
    public static String getSTATicket(Context context)
    {
        // An empty string is returned when the app is not wrapped or the call fails. Errors are
        // only logged.
        String staTicket = "";

        if (isThisAppWrapped(context))
        {
            if(null != mGetStaTicketBackground)
            {
                try
                {
                    staTicket = (String) mGetStaTicketBackground.invoke(null,context);
                }
                catch (IllegalArgumentException e)
                {
                    Log.e(TAG, "Invalid argument",e);
                }
                catch (IllegalAccessException e)
                {
                    Log.e(TAG, "Illegal access",e);
                }
                catch (InvocationTargetException e)
                {
                    Log.e(TAG, "Invalid target",e);
                }
            }
        }

        return staTicket;

    }

    /**
     * getDataSAMLTokenXML
     *
     * Get the data SAML token.
     *
     * For more detail on the query result, use getDataSAMLTokenXMLImpl or getDataSAMLTokenXML2.
     *
     * @return - String containing the token, or null if token not found.
     */

    public static String getDataSAMLTokenXML(Context context,String resource)
    {
        String staTicket = null;

        if (isThisAppWrapped(context))
        {
            Cursor cursor = null;
            // A NullPointerException from the lookup is ignored here, so the token is reported as
            // not found.
            try
            {
                cursor = getDataSAMLTokenXMLImpl(context, resource);
            }
            catch (NullPointerException e)
            {
            }

            if( null != cursor)
            {
                // Only the first row is read. Any further rows are ignored.
                if(cursor.moveToFirst())
                {
                    staTicket = cursor.getString(cursor.getColumnIndex(COLUMN_DATA_SAML_TOKEN));
                }
            }
        }

        return staTicket;
    }

    /**
     * getDataSAMLTokenXML2
     *
     * Returns a class relating to the result of a query to the content provider, which will
     * be empty if unsuccessful, otherwise also containing the token.
     *
     * @return - Object relating to result of the query.
     */
    public static DataSAMLTokenResult getDataSAMLTokenXML2(Context context)
    {
        DataSAMLTokenResult result = new DataSAMLTokenResult();

        if (isThisAppWrapped(context))
        {
            Cursor cursor = null;
            try
            {
                // Passes a null resource, which the implementation receives as is.
                cursor = getDataSAMLTokenXMLImpl(context, null);
                // Marks success as soon as the call returns without throwing. The cursor checks
                // below then downgrade this to NoCursor or EmptyCursor. Because the Impl method
                // logs and swallows its own invocation errors, a failed call shows up here as
                // NoCursor.
                result.localResult = DataSAMLTokenResult.LocalResult.Success;
            }
            catch (NullPointerException e)
            {
                result.localResult = DataSAMLTokenResult.LocalResult.LocalException;
            }

            if( null != cursor)
            {
                if(cursor.moveToFirst())
                {
                    result.token = cursor.getString(cursor.getColumnIndex(COLUMN_DATA_SAML_TOKEN));

                    //If the result column exists, retrieve the value. Otherwise leave the remoteResult blank.
                    final int ResultColumn = cursor.getColumnIndex(COLUMN_DATA_SAML_RESULT);
                    // getColumnIndex returns -1 when the provider has no result column, so
                    // remoteResult stays unset in that case.
                    if (ResultColumn >= 0)
                        result.remoteResult = cursor.getString(ResultColumn);
                }
                else
                    result.localResult = DataSAMLTokenResult.LocalResult.EmptyCursor;
            }
            else
                result.localResult = DataSAMLTokenResult.LocalResult.NoCursor;
        }
        else
            result.localResult = DataSAMLTokenResult.LocalResult.LocalException;

        return result;
    }

    /**
     * wipeData
     *
     * Wipes all app data in the app's data directory, except the "lib" directory
     * and the MDX preferences file.
     *
     * @return - nothing
     */
    static public void wipeData(Context context)
    {
        File fileNews = context.getCacheDir();
        // The parent of the cache directory is the app's data directory, so everything in it is a
        // candidate for deletion.
        File dir = new File(fileNews.getParent());
        boolean success = false;

        if (dir.exists())
        {
            String[] children = dir.list();
            for (String child : children)
            {
                // Only a top-level entry named "lib" is skipped. A "lib" directory deeper in the
                // tree is still deleted.
                if(!child.equals("lib"))
                {
                    // A failure on one entry is logged and the loop carries on with the remaining
                    // entries.
                    success = delRecur(new File(dir, child));

                    if(!success)
                    {
                        Log.w(TAG, "Failed to clear "  +  dir.getPath() + File.separator + child);
                    }
                }
            }
        }
    }

    /**
     * delRecur
     *
     * Private - delete files from recursive directories.
     *
     * @return - whether deletion succeeded
     */
    static private boolean delRecur(File f)
    {
        boolean success = true;

        if(!f.exists())
        {
            success = false;
        }
        else if (f.isFile() && !f.getName().equals(SHARED_PREFERENCES_FILENAME))
        {
            success = f.delete();
        }
        else if (f.isDirectory())
        {
            File[] files = f.listFiles();

            // listFiles returns null on an I/O error. The children are then skipped, but deleting
            // the directory is still attempted.
            if (files != null)
            {
                for (File kid : files)
                {
                    // &= keeps going after a failed child, so later siblings are still deleted
                    // while the overall result stays false.
                    success &= delRecur(kid);
                }
            }

            // The result of deleting the directory itself is not reported
            f.delete();
        }
        else
        {
            success = false;
        }

        return success;
    }

    /**
     * getDataSAMLTokenXMLImpl
     *
     * Call into the content provider to get the data SAML token cursor.
     *
     * @return - Cursor to allow query of the token.
     */
    static public Cursor getDataSAMLTokenXMLImpl(Context context, String resource)
    {
        Cursor cursor = null;
        // The provider is confirmed or migrated only for wrapped apps, because && stops on the
        // first false. Every content-provider lookup in this class follows this order.
        if (isThisAppWrapped(context) && MDXDiscovery.confirmOrMigrateProvider(context))
        {
            if(null != mGetDataSAMLTokenXMLImpl)
            {
                try
                {
                    cursor = (Cursor) mGetDataSAMLTokenXMLImpl.invoke(null,context,resource);
                }
                catch (Exception e)
                {
                    Log.i(TAG, "Failed to get data SAML token.", e);
                }
            }
        }
        return cursor;
    }
    
    /**
     * getPinnedPublicKeys
     *
     * Call into the content provider to get the pinned public keys.
     *
     * Builds a mapping of public keys to the hosts they are pinned for.
     *
     * @return - map containing key-value pairs of public keys and list of hosts
     */
    static public HashMap<String, ArrayList<String>> getPinnedPublicKeys(Context context)
    {
        HashMap<String, ArrayList<String>> mapCertPins = new HashMap<String, ArrayList<String>>();
        Cursor pinningCursor = null;
        if (isThisAppWrapped(context) && MDXDiscovery.confirmOrMigrateProvider(context))
        {
            if(null != mGetPinnedPublicKeys)
            {
                try
                {
                    // The pinning format version is passed to the implementation with every query.
                    pinningCursor = (Cursor) mGetPinnedPublicKeys.invoke(null, context, CERT_PINNING_VERSION);
                }
                catch (Exception e)
                {
                    Log.i(TAG, "Failed to get pinned public keys.", e);
                }

                if (pinningCursor != null)
                {
                    // Build a map of public key hashes to hosts
                    while(pinningCursor.moveToNext())
                    {
                        String keyHash = pinningCursor.getString(pinningCursor.getColumnIndex(COLUMN_KEY));
                        String hostValue = pinningCursor.getString(pinningCursor.getColumnIndex(COLUMN_HOST));

                        // One key can be pinned for several hosts. Rows with the same key append
                        // to one list, so a repeated key and host pair appears twice in that list.
                        ArrayList<String> hostsList = mapCertPins.get(keyHash);

                        if (hostsList == null)
                        {
                            hostsList = new ArrayList<String>();
                        }
                        hostsList.add(hostValue);

                        // Needed when the list was just created. For an existing key it stores the
                        // same list again.
                        mapCertPins.put(keyHash, hostsList);
                    }
                }
            }
        }
        // An empty map is returned when the app is not wrapped, the provider cannot be confirmed,
        // or the query fails.
        return mapCertPins;
    }
    
    /**
     * isCertPinningRequired
     *
     * Call into the content provider to get whether certificate pinning is required.
     *
     * Defaults to true if the implementation fails, forcing certificate pinning verification
     *
     * @return - Whether certificate pinning is required
     */
    static public boolean isCertPinningRequired(Context context)
    {
        // Starts as true so that a missing implementation, a failed call or an empty cursor all
        // leave pinning required.
        boolean certPinningRequired = true;
        Cursor cursor = null;
        if (isThisAppWrapped(context) && MDXDiscovery.confirmOrMigrateProvider(context))
        {
            if(null != mIsCertPinningRequired)
            {
                try
                {
                    cursor = (Cursor) mIsCertPinningRequired.invoke(null, context);
                }
                catch (Exception e)
                {
                    Log.i(TAG, "Failed to check if cert pinning is required. " +
                            "Defaulting to true to require check.", e);
                }
                
                if (cursor != null && cursor.moveToFirst())
                {
                    // Boolean.parseBoolean yields true only for "true", ignoring case. So a row
                    // whose value is null, "yes" or "1" turns pinning off. The default of true is
                    // kept only when no row came back.
                    certPinningRequired = 
                            Boolean.parseBoolean(
                                    cursor.getString(cursor.getColumnIndex(COLUMN_PINNING_REQUIRED)));
                }
            }
        }
        return certPinningRequired;
    }


    /**
     * getPoliciesXML
     *
     * Calls into the implementation of the Class to fetch managed
     * app configuration and policies in XML form.
     *
     * @return - XML string containing managed configuration and policies
     */
    static public String getPoliciesXML(Context context)
    {
        // An empty string is returned when the app is not wrapped or the call fails. Unlike the
        // cursor-based queries, this one does not go through the provider check.
        String strPoliciesXML = new String();

        if (isThisAppWrapped(context))
        {

            if(null != mGetPoliciesXML)
            {
                try
                {
                    // Casting null to Object[] passes no arguments to the zero-argument method.
                    strPoliciesXML = (String) mGetPoliciesXML.invoke(null, (Object[])null);
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }

            }
        }

        return strPoliciesXML;

    }

    /**
     * getMDMPoliciesXML
     *
     * Get the MDM policies.
     *
     * @return -  String containing MDM policies, or empty string if not found.
     */
    static public String getMDMPoliciesXML( Context context )
    {
        // Stays empty unless the provider returns at least one row.
        String strPoliciesXML = "";

        if (isThisAppWrapped(context) && MDXDiscovery.confirmOrMigrateProvider(context))
        {
            if( mGetMDMPoliciesXML != null)
            {
                Cursor cursor = null;
                try
                {
                    cursor = (Cursor) mGetMDMPoliciesXML.invoke(null, context);
                }
                catch (Exception e)
                {
                    Log.i(TAG, "Failed to get MDM policies.", e);
                }

                if( cursor != null && cursor.moveToFirst() )
                {
                    strPoliciesXML = cursor.getString(cursor.getColumnIndex(COLUMN_POLICIES_XML));
                }
            }
        }

        return strPoliciesXML;
    }

    /**
     * initialize
     * 
     * Load class and attempt to find methods in the reflection API. bIsWrapped is set
     * once the class has been loaded.
     * 
     * @param - loader Class loader used to load the extension class. 
     *  
     * @return - nothing
     */
    static synchronized void initialize(ClassLoader loader) throws ClassNotFoundException, NoSuchMethodException
    {
        Class<?> class1;

        // A ClassNotFoundException here leaves bIsWrapped false. isThisAppWrapped treats this as
        // an app that is not wrapped.
        class1 = loader.loadClass("com.pelvaro.MAM.Android.ManagedApp.CtxManagedApplication");

        // Set before any method lookup, so a missing method (NoSuchMethodException) still leaves
        // the app counted as wrapped, with only the handles up to that point filled in. This is
        // why every caller checks its own handle for null.
        bIsWrapped = true;
        mGetStaTicketBackground = class1.getDeclaredMethod("getStaTicketBackground", Context.class);
        mGetStaTicketForeground = class1.getDeclaredMethod("getStaTicketForeground", Activity.class, Integer.TYPE);
        mCreateWorxHomeLogonNotification = class1.getDeclaredMethod("createWorxHomeLogonNotification", Context.class);
        mSetPolicies = class1.getDeclaredMethod("setPolicies", Context.class, String.class);
        mSetPolicy = class1.getDeclaredMethod("setPolicy", String.class, String.class);
        mRefreshPolicies = class1.getDeclaredMethod("refreshPolicies", Context.class);
        mGetClientCertForeground = class1.getDeclaredMethod("getClientCertForeground", Activity.class, Integer.TYPE);
        mSetUserAgent = class1.getDeclaredMethod("setUserAgent", String.class, String.class);
        mHasRequiredKeys = class1.getDeclaredMethod("hasRequiredKeys");
        mGetFeatureFlags = class1.getDeclaredMethod("getFeatureFlags", Context.class);
        mGetPoliciesXML = class1.getDeclaredMethod("getPoliciesXML");
        mGetAccountInfo = class1.getDeclaredMethod("getAccountInfo",Context.class);
        mGetDataSAMLTokenXMLImpl = class1.getDeclaredMethod("getDataSAMLTokenXMLImpl",Context.class, String.class);
        mIsCertPinningRequired = class1.getDeclaredMethod("isCertPinningRequired", Context.class);
        mGetPinnedPublicKeys = class1.getDeclaredMethod("getPinnedPublicKeys", Context.class, String.class);
        mGetMDMPoliciesXML = class1.getDeclaredMethod("getMDMPoliciesXML", Context.class);
        mGetEncryptionKey = class1.getDeclaredMethod("getEncryptionKey", Context.class);
        mGetUEVaultStatus = class1.getDeclaredMethod("getUEVaultStatus", Context.class);
        mGetUserName = class1.getDeclaredMethod("getUserName", Context.class);
        mIsSBEnabled = class1.getDeclaredMethod("isSBEnabled");
        mGetXMSupportEmailAddress = class1.getDeclaredMethod("getXMSupportEmailAddress");
    }

    /**
     * isThisAppWrapped
     *
     * @return - Whether app has been wrapped
     */
    static public synchronized boolean isThisAppWrapped(Context context)
    {
        // The check runs once. A null context skips it without marking it done, so a later call
        // with a real context can still detect wrapping. Until then, false is returned.
        if((!bWrappedChecked) && (context != null))
        {
            try
            {
                initialize(context.getClassLoader());
                if(bIsWrapped)
                {
                    Log.d(TAG, "Application is wrapped = " + context.getPackageName());
                }
            }
            catch (ClassNotFoundException e)
            {
                //Do not display error for non WORX applications
            }
            catch (NoSuchMethodException e)
            {
                Log.e(TAG, "Failed to find all methods via Java Reflection = "+e.getMessage());
            }

            if(bIsWrapped)
            {
                // Runs only on the first successful detection, because the enclosing block is
                // entered at most once.
                MDXEncryption.initialize(context);
            }
            // Set even when loading or lookup failed, so a failed detection is never retried for
            // the life of the process.
            bWrappedChecked = true;
        }

        return bIsWrapped;
    }

    /**
     * getEncryptionKey
     *
     * Get the MDX encryption key. For apps that are not wrapped, a key is derived
     * from the package name and code path.
     * @return - key bytes, or null if none is available
     */
    static public byte[] getEncryptionKey(Context context)
    {
        byte[] bytes = null;
        if (isThisAppWrapped(context) && mGetEncryptionKey != null)
        {
            Cursor managedAppCursor = null;
            try {
                managedAppCursor = (Cursor) mGetEncryptionKey.invoke(null, context);
            } catch (Exception e) {
                Log.i(TAG, "Failed to get encryption keys", e);
            }

            if (managedAppCursor != null && managedAppCursor.moveToFirst()) {
                String encodedKey = managedAppCursor.getString(managedAppCursor.getColumnIndex(MANAGED_APP_COLUMN_KEY));
                // The provider stores the key as Base64 text. The key bytes come from decoding
                // that text with the platform's default flags.
                bytes = Base64.decode(encodedKey, Base64.DEFAULT);
            }
        }

        // The derived key is used only when the app is not wrapped. A wrapped app whose key lookup
        // fails gets null, not this fallback.
        if (bytes == null && !bIsWrapped && context != null)
        {
            //non wrapped case

            int packageHash = context.getPackageName().hashCode();
            int pathHash = context.getPackageCodePath().hashCode();

            // Builds the package name followed by the two hash values in decimal, with a minus
            // sign when a hash is negative. For example, "com.example.app" with hashes -12 and 345
            // gives "com.example.app-12345". The result is the same on every run while the package
            // name and code path stay the same.
            String returnstring = context.getPackageName() + packageHash + pathHash;

            return returnstring.getBytes();
        }
        return bytes;
    }

    /**
     * getAccountInfo
     *
     * Get the MDX account info.
     * @return - account info, left empty if it could not be retrieved
     */
    static public AccountInfo getAccountInfo(Context context)
    {
        // Returned with no fields set when the account info cannot be read.
        AccountInfo accountInfo = new AccountInfo();

        if (isThisAppWrapped(context) && MDXDiscovery.confirmOrMigrateProvider(context))
        {
            if(mGetAccountInfo != null)
            {
                Cursor cursor = null;

                try
                {
                    cursor = (Cursor) mGetAccountInfo.invoke(null, context);
                }
                catch (Exception e)
                {
                    Log.i(TAG, "Failed to get account info.", e);
                }

                if (cursor != null && cursor.moveToFirst())
                {
                    accountInfo.setAccountType(cursor.getString(cursor
                            .getColumnIndex(COLUMN_ACCOUNT_TYPE)));
                    accountInfo.setAuthType(cursor.getString(cursor
                            .getColumnIndex(COLUMN_ACCOUNT_AUTH_TYPE)));
                }
            }
        }
        return accountInfo;
    }

    /**
     * getUserName
     *
     * Get the MDX username info.
     * @return - user name, or empty string if it could not be retrieved
     */
    static public String getUserName(Context context)
    {
        if (isThisAppWrapped(context) && mGetUserName != null)
        {
            String userName = null;

            try
            {
                userName = (String) mGetUserName.invoke(null, context);

                return userName;
            }
            catch(Exception e)
            {
                Log.i(TAG, "Failed to get user name", e);
            }
        }

        return "";
    }

    /**
     * getUEVaultStatus
     *
     * Get SDK vault status information from content provider
     *
     * @return status code.
     */
    public static int getUEVaultStatus(Context context) {
        Log.i(TAG, "getUEVaultStatus");
        // Kept when the app is not wrapped, the provider cannot be confirmed, the method handle is
        // missing, or the call fails.
        int status = 0;  // no status available

        if (isThisAppWrapped(context) && MDXDiscovery.confirmOrMigrateProvider(context))
        {
            Cursor statusCursor = null;
            if(mGetUEVaultStatus != null)
            {
                try
                {
                    statusCursor = (Cursor) mGetUEVaultStatus.invoke(null, context);
                }
                catch (Exception e)
                {
                    Log.i(TAG, "Failed to get UE vault status", e);
                }

                if (statusCursor != null)
                {
                    if (statusCursor.moveToFirst())
                    {
                        status = statusCursor.getInt(statusCursor.getColumnIndex(COLUMN_VAULT_STATUS));
                        Log.i(TAG, "getUEVaultStatus = " + status);
                    }
                    else
                    {
                        // A status of 0 means nothing could be queried, and 1 means the query
                        // returned no rows. A provider row holding 0 or 1 looks the same to the
                        // caller.
                        status = 1;  // empty cursor
                    }
                }
            }
        }

        return status;
    }

    /**
     * createWorxHomeLogonNotification
     *
     * @return - whether the notification was created
     */
    static public boolean createWorxHomeLogonNotification(Context context)
    {
        boolean bRes = false;

        if (isThisAppWrapped(context))
        {
            if(mCreateWorxHomeLogonNotification != null)
            {
                try
                {
                    bRes = (Boolean) mCreateWorxHomeLogonNotification.invoke(null,context);
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return bRes;
    }

    /**
     * setUserAgent
     *
     * @return - result of the implementation's call, false on failure
     */
    static public boolean setUserAgent(Context context, String userAgentName, String userAgentValue)
    {
        boolean bRes = false;

        if (isThisAppWrapped(context) && mSetUserAgent != null)
        {
            try
            {
                bRes = (Boolean) mSetUserAgent.invoke(null,userAgentName,userAgentValue);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }

        return bRes;
    }

    /**
     * hasRequiredKeys
     *
     * @return - if MDX application has all the required keys
     */
    static public boolean hasRequiredKeys(Context context)
    {
        boolean bHasKeys = false;

        if (isThisAppWrapped(context))
        {
            if(null != mHasRequiredKeys)
            {
                try
                {
                    bHasKeys = (Boolean) mHasRequiredKeys.invoke(null,(Object[]) null);
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return bHasKeys;
    }

    /**
     * getFeatureFlags
     *
     * Retrieve feature flags from the MDX SDK
     *
     * @return - A hash map containing the flags, or null if unavailable.
     */
    static public HashMap<String, String> getFeatureFlags(Context context)
    {
        HashMap<String, String> hFlags = null;

        if (isThisAppWrapped(context) && mGetFeatureFlags != null)
        {
            try
            {
                // The cast is unchecked, so a map with other types only fails later, at the point
                // where it is used.
                hFlags = (HashMap<String, String>) mGetFeatureFlags.invoke(null,context);
            }
            catch (IllegalArgumentException e)
            {
                Log.e(TAG, "Invalid argument",e);
            }
            catch (IllegalAccessException e)
            {
                Log.e(TAG, "Illegal access",e);
            }
            catch (InvocationTargetException e)
            {
                Log.e(TAG, "Invalid target",e);
            }
        }

        return hFlags;
    }

	static public boolean isSBEnabled(Context context)
	{
		boolean bIsSBEnabled = false;
        if (isThisAppWrapped(context) && mIsSBEnabled != null)
        {
            try
            {
                // A null varargs array passes no arguments to the zero-argument method.
                bIsSBEnabled = (Boolean) mIsSBEnabled.invoke(null, null);
            }
            catch(IllegalArgumentException | IllegalAccessException | InvocationTargetException e)
            {
            	Log.e(TAG, e.getLocalizedMessage(), e);
            }
        }
        return bIsSBEnabled;
	}
	
    static public String getXMSupportEmailAddress(Context context)
    {
        // Stays null when the app is not wrapped or the call fails.
        String emailAddr = null;
        if (isThisAppWrapped(context) && mGetXMSupportEmailAddress != null)
        {
            try
            {
                emailAddr = (String) mGetXMSupportEmailAddress.invoke(null);
            }
            catch(IllegalArgumentException | IllegalAccessException | InvocationTargetException e)
            {
                Log.e(TAG, e.getLocalizedMessage(), e);
            }
        }
        return emailAddr;
    }

}
