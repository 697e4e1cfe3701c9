package com.pelvaro.mdx.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The MDXPolicy class wraps the policies set for the application in an XML string.
 * The policies for the wrapped application can be retrieved by creating an instance of the MDXPolicy class.
 */
public class MDXPolicy extends DefaultHandler {
	private static final String TAG = "MDXSDK-MDXPolicy";
	/**
	 * Loaded by name through the context's class loader. If the class is absent, the lookup is
	 * logged and all policy reads fall back to the parsed XML alone.
	 */
	private static final String CTX_MANAGED_APPLICATION_CLASS_NAME = "com.pelvaro.MAM.Android.ManagedApp.CtxManagedApplication";
	private static final String METHOD_GET_POLICY_VALUE = "getPolicyValue";
	private static final String METHOD_GET_POLICIES_HASHMAP = "getPoliciesHashMap";
	
	/** 
	 *  {@value #VALUE_FALSE} for policy setting
	 */
	public static final String VALUE_FALSE = "false";	
	/** 
	 * {@value #VALUE_TRUE} for policy setting
	 */
	public static final String VALUE_TRUE = "true";
	/** 
	 *  {@value #VALUE_ONLINE} for policy setting
	 */
	public static final String VALUE_ONLINE = "Online";
	/** 
	 * {@value #VALUE_OFFLINE} for policy setting
	 */
	public static final String VALUE_OFFLINE = "Offline";
	/** 
	 * {@value #VALUE_PRIVATE} for policy setting
	 */
	public static final String VALUE_PRIVATE = "Private";
	/** 
	 * {@value #VALUE_BLOCKED} for policy setting
	 */
	public static final String VALUE_BLOCKED = "Blocked";
	/** 
	 * {@value #VALUE_DISABLED} for policy setting
	 */
	public static final String VALUE_DISABLED = "Disabled";
	/** 
	 * {@value #VALUE_ENABLED} for policy setting
	 */
	public static final String VALUE_ENABLED = "Enabled"; 
	/** 
	 * {@value #VALUE_ENTERPRISE_LOGON_REQUIRED} for policy setting
	 */
	public static final String VALUE_ENTERPRISE_LOGON_REQUIRED = "EnterpriseLogonRequired"; 
	/** 
	 * {@value #VALUE_UNRESTRICTED} for policy setting
	 */
	public static final String VALUE_UNRESTRICTED = "Unrestricted";
	/** 
	 * {@value #VALUE_NOT_REQUIRED} for policy setting
	 */
	public static final String VALUE_NOT_REQUIRED = "NotRequired";
	/** 
	 * {@value #VALUE_SECURITY_GROUP} for policy setting
	 */
	public static final String VALUE_SECURITY_GROUP = "SecurityGroup"; 
	/** 
	 * {@value #VALUE_OFFLINE_ACCESS_PERMITTED} for policy setting
	 */
	public static final String VALUE_OFFLINE_ACCESS_PERMITTED = "OfflineAccessPermitted";
	/** 
	 * {@value #VALUE_OFFLINE_ACCESS_ONLY} for policy setting
	 */
	public static final String VALUE_OFFLINE_ACCESS_ONLY = "OfflineAccessOnly";
	/** 
	 * {@value #VALUE_NETWORK_ACCESS_BLOCKED} for policy setting
	 */
	public static final String VALUE_NETWORK_ACCESS_BLOCKED = "NetworkAccessBlocked";
	/** 
	 * {@value #VALUE_NETWORK_ACCESS_TUNNELED} for policy setting
	 */
	public static final String VALUE_NETWORK_ACCESS_TUNNELED = "NetworkAccessTunneled";
	/** 
	 * {@value #VALUE_UI_CUSTOMIZATION_HIDE_ALL} for policy setting
	 */
	public static final String VALUE_UI_CUSTOMIZATION_HIDE_ALL = "WWUX_HideAllControls";
	/** 
	 * {@value #VALUE_UI_CUSTOMIZATION_ALL_VISIBLE} for policy setting
	 */
	public static final String VALUE_UI_CUSTOMIZATION_ALL_VISIBLE = "WWUX_AllControlsVisible";
	/** 
	 * {@value #VALUE_UI_CUSTOMIZATION_HIDE_ADDRESS} for policy setting
	 */
	public static final String VALUE_UI_CUSTOMIZATION_HIDE_ADDRESS = "WWUX_HideAddressBar";
	/** 
	 * {@value #VALUE_UI_CUSTOMIZATION_READ_ONLY_ADDRESS} for policy setting
	 */
	public static final String VALUE_UI_CUSTOMIZATION_READ_ONLY_ADDRESS = "WWUX_ReadOnlyAddressBar";
	

	// policies	
	/** 
	 * {@link #POLICY_MAX_OFFLINE_PERIOD} policy name
	 */
	public static final String POLICY_MAX_OFFLINE_PERIOD = "MaxOfflinePeriod";
	/** 
	 * {@link #POLICY_ACTIVE_POLL_PERIOD} policy name
	 */
	public static final String POLICY_ACTIVE_POLL_PERIOD = "ActivePollPeriod";
	/** 
	 * {@link #POLICY_REAUTHENTICATION_PERIOD} policy name
	 */
	public static final String POLICY_REAUTHENTICATION_PERIOD = "ReauthenticationPeriod";
	/** 
	 * {@link #POLICY_UPGRADE_GRACE_PERIOD} policy name
	 */
	public static final String POLICY_UPGRADE_GRACE_PERIOD = "UpgradeGracePeriod";
	/** 
	 * {@link #POLICY_INTERNAL_WIFI_NETWORK} policy name
	 */
	public static final String POLICY_INTERNAL_WIFI_NETWORK = "InternalWifiNetworks";
	/** 
	 * {@link #POLICY_ALLOWED_WIFI_NETWORK} policy name
	 */
	public static final String POLICY_ALLOWED_WIFI_NETWORK = "AllowedWifiNetworks";
	/** 
	 * {@link #POLICY_REQUIRE_INTERNAL_NETWORK} policy name
	 */
	public static final String POLICY_REQUIRE_INTERNAL_NETWORK = "RequireInternalNetwork";
	/** 
	 * {@link #POLICY_DISABLE_CAMERA} policy name
	 */
	public static final String POLICY_DISABLE_CAMERA = "DisableCamera";
	/** 
	 * {@link #POLICY_DISABLE_MICROPHONE} policy name
	 */
	public static final String POLICY_DISABLE_MICROPHONE = "DisableMicrophone";
	/** 
	 * {@link #POLICY_DISABLE_SMS} policy name
	 */
	public static final String POLICY_DISABLE_SMS = "DisableSms";
	/** 
	 * {@link #POLICY_DISABLE_LOCATION} policy name
	 */
	public static final String POLICY_DISABLE_LOCATION = "DisableLocation";
	/** 
	 * {@link #POLICY_DISABLE_ENCRYPTION} policy name
	 */
	public static final String POLICY_DISABLE_ENCRYPTION = "DisableEncryption";	
	/** 
	 * {@link #POLICY_DISABLE_SCREEN_CAPTURE} policy name
	 */
	public static final String POLICY_DISABLE_SCREEN_CAPTURE = "DisableScreenCapture";
	/** 
	 * {@link #POLICY_DISABLE_SENSOR} policy name
	 */
	public static final String POLICY_DISABLE_SENSOR = "DisableSensor";	
	/** 
	 * {@link #POLICY_CUT_AND_COPY} policy name
	 */
	public static final String POLICY_CUT_AND_COPY = "CutAndCopy";	
	/** 
	 * {@link #POLICY_AUTH_FAILURES_BEFORE_LOCK} policy name
	 */
	public static final String POLICY_AUTH_FAILURES_BEFORE_LOCK = "AuthFailuresBeforeLock";	
	/** 
	 * {@link #POLICY_WIPE_DATA_ON_APP_LOCK} policy name
	 */
	public static final String POLICY_WIPE_DATA_ON_APP_LOCK = "WipeDataOnAppLock";	
	/** 
	 * {@link #POLICY_REQUIRE_DEVICE_PATTERN} policy name
	 */
	public static final String POLICY_REQUIRE_DEVICE_PATTERN = "RequireDevicePattern";	
	/** 
	 * {@link #POLICY_REQUIRE_DEVICE_ENCRYPTION} policy name
	 */
	public static final String POLICY_REQUIRE_DEVICE_ENCRYPTION = "RequireDeviceEncryption";	
	/** 
	 * {@link #POLICY_REQUIRE_DEVICE_PIN_OR_PASSWORD} policy name
	 */
	public static final String POLICY_REQUIRE_DEVICE_PIN_OR_PASSWORD = "RequireDevicePinOrPassword";	
	/** 
	 * {@link #POLICY_BLOCK_ROOTED_DEVICES} policy name
	 */
	public static final String POLICY_BLOCK_ROOTED_DEVICES = "BlockRootedDevices";
	/** 
	 * {@link #POLICY_AUTHENTICATION} policy name
	 */
	public static final String POLICY_AUTHENTICATION = "Authentication";
	/** 
	 * {@link #POLICY_NETWORK_ACCESS} policy name
	 */
	public static final String POLICY_NETWORK_ACCESS = "NetworkAccess";
	/** 
	 * {@link #POLICY_DOCUMENT_EXCHANGE} policy name
	 */
	public static final String POLICY_DOCUMENT_EXCHANGE = "DocumentExchange";
	/** 
	 * {@link #POLICY_SECURITY_GROUP} policy name
	 */
	public static final String POLICY_SECURITY_GROUP = "SecurityGroup";
	/** 
	 * {@link #POLICY_WIFI_ONLY} policy name
	 */
	public static final String POLICY_WIFI_ONLY = "WifiOnly";
	/** 
	 * {@link #POLICY_WORXWEB_PRELOADED_BOOKMARKS} policy name
	 */
	public static final String POLICY_WORXWEB_PRELOADED_BOOKMARKS = "WorxWebPreloadBookmarks";
	/** 
	 * {@link #POLICY_WORXWEB_HOMEPAGE} policy name
	 */
	public static final String POLICY_WORXWEB_HOMEPAGE = "WorxWebHomePageURL";
	/** 
	 * {@link #POLICY_WORXWEB_ENABLE_PASSWORD_CACHING} policy name
	 */
	public static final String POLICY_WORXWEB_ENABLE_PASSWORD_CACHING = "WorxWebEnableWebPasswordCaching";	

	/**
	 * {@value #POLICY_WORXWEB_URL_RESTRICTION} policy name
	 */
	public static final String POLICY_WORXWEB_URL_RESTRICTION = "WorxWebURLRestrictions";

	/** 
	 * {@link #POLICY_WORXWEB_UI_CUSTOMIZATION} policy name
	 */
	public static final String POLICY_WORXWEB_UI_CUSTOMIZATION = "WorxWebUICustomization";
	
	/** 
	 * {@link #POLICY_ENCRYPTION_KEYS} policy name
	 */
	public static final String POLICY_ENCRYPTION_KEYS = "EncryptionKeys";
	/** 
	 * {@link #POLICY_FILE_ENCRYPTION_ENABLE_PUBLIC} policy name
	 */
	public static final String POLICY_FILE_ENCRYPTION_ENABLE_PUBLIC = "PublicFileEncryptionEnum";
	/** 
	 * {@link #POLICY_FILE_ENCRYPTION_ENABLE_PRIVATE} policy name
	 */
	public static final String POLICY_FILE_ENCRYPTION_ENABLE_PRIVATE = "EnablePrivateFileEncryption";
	/** 
	 * {@link #POLICY_FILE_ENCRYPTION_PUBLIC_EXCLUSION_LIST} policy name
	 */
	public static final String POLICY_FILE_ENCRYPTION_PUBLIC_EXCLUSION_LIST = "PublicFileEncryptionExcludeList";
	/** 
	 * {@link #POLICY_FILE_ENCRYPTION_PRIVATE_EXCLUSION_LIST} policy name
	 */
	public static final String POLICY_FILE_ENCRYPTION_PRIVATE_EXCLUSION_LIST = "PrivateFileEncryptionExcludeList";
	/** 
	 * {@link #POLICY_FILE_ENCRYPTION_PUBLIC_MIGRATION} policy name
	 */
	public static final String POLICY_FILE_ENCRYPTION_PUBLIC_MIGRATION = "PublicFileEncryptionMigrationEnum";
	/** 
	 * {@link #POLICY_FILE_ENCRYPTION_ACCESS_LIMITS} policy name
	 */
	public static final String POLICY_FILE_ENCRYPTION_ACCESS_LIMITS = "PublicFileAccessLimitsList";
	
	/** 
	 * {@link #POLICY_WORKMAIL_BACKGROUND_SERVICES} policy name
	 */
	public static final String POLICY_WORKMAIL_BACKGROUND_SERVICES = "BackgroundServices";
	/** 
	 * {@link #POLICY_WORKMAIL_BACKGROUND_SERVICES_GATEWAY} policy name
	 */
	public static final String POLICY_WORKMAIL_BACKGROUND_SERVICES_GATEWAY = "BackgroundServicesGateway";
	/** 
	 * {@link #POLICY_WORKMAIL_BACKGROUND_SERVICES_TICKET_EXPIRATION} policy name
	 */
	public static final String POLICY_WORKMAIL_BACKGROUND_SERVICES_TICKET_EXPIRATION = "BackgroundServicesTicketExpiration";
	/** 
	 * {@link #POLICY_WORKMAIL_EXCHANGE_SERVER} policy name
	 */
	public static final String POLICY_WORKMAIL_EXCHANGE_SERVER = "ExchangeServer";
	/** 
	 * {@link #POLICY_WORKMAIL_MAIL_DOMAIN} policy name
	 */
	public static final String POLICY_WORKMAIL_MAIL_DOMAIN = "MailDomain";
	

    /**
     * These are shared by all instances. They are written only under the class lock in the two
     * static initialize methods, at most once per process.
     */
    static Class<?> cCtxManagedApplication = null;
    static Method mGetPolicyValue = null;
    static Method mGetPoliciesHashMap = null;
    static boolean bInitialized = false;
    
    private HashMap<String, String> mPolicyStringHash;


    
    /**
     * Creates an instance of a MDXPolicy object.
     * This constructor loads the policies known to the managed application and also parses the policies XML
     * provided for the wrapped application.
     * 
     * @param context the context is obtained by  calling getApplicationContext() on an activity of the current process.
     */
    public MDXPolicy(Context context) {
    	// The static method lookup must run before the XML is parsed. Otherwise initialize(String)
    	// cannot seed the map from the managed application.
    	initialize(context);
    	String mPoliciesXmlString = MDXProvider.getPoliciesXML(context);
    	initialize(mPoliciesXmlString);
    }
    
    /**
     * Creates an instance of a MDXPolicy object with the set of policies taken from the specified policiesXml.
     * 
     * @param policiesXml XML containing the server specific policies
     */
    public MDXPolicy(String policiesXml) {
    	initialize(policiesXml);
    }


    /**
     * Per-instance parse state. The field initializers run before the constructor body, so each
     * instance starts outside the Policies block with empty name and value.
     */
    private boolean mPoliciesNodeFound = false;
    private String mTempValue = "";
    private String mTempName = "";

    private void initialize(String mPoliciesXmlString) {
        
    	// get the policies from the sdk
    	if (mGetPoliciesHashMap != null) {
    		try {
				// Entries parsed from the XML below are put into whatever map this call returns,
				// and same-named keys replace the values from this map. This code does not copy
				// the map first. The call only runs if some earlier initialize(Context) in this
				// process found the method, because the String constructor never performs the
				// lookup itself.
				mPolicyStringHash = (HashMap<String, String>)mGetPoliciesHashMap.invoke(null);
			} catch (InvocationTargetException ex) {
			} catch (IllegalAccessException ex) {
			}
    	}    	
    	
    	// create the hashmap if not getting policies from the sdk
    	if (mPolicyStringHash == null) {
    		// This is reached when no lookup was done, the invocation threw, or it returned null.
    		// From then on the map is never null, so the getters can dereference it without
    		// checks.
    		mPolicyStringHash = new HashMap<String, String>();
        }
        
    	// parse the xml, errors are only logged
    	if (!TextUtils.isEmpty(mPoliciesXmlString)) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
        	  
            try {
                SAXParser saxParser = factory.newSAXParser();
                // The string is encoded with the platform default charset, which is UTF-8 on
                // Android. Policies stored before a parse error stay in the map, because entries
                // are written as each end tag arrives.
                saxParser.parse(new ByteArrayInputStream(mPoliciesXmlString.getBytes()), this);  
            } catch (SAXException e) { 
            	Log.e(TAG, " Error while parsing PoliciesXML", e);
            } catch (ParserConfigurationException e) {
            	Log.e(TAG, " Error while parsing PoliciesXML", e);
            } catch (IOException e) {
            	Log.e(TAG, " Error while parsing PoliciesXML", e);
            }
    	}
    }
    
    
    /**
     * The startElement method is called every time a start tag is found. 
     * When a start tag is detected, the tempValue variable is reset so that it can receive the new values found in the content of the next tag.
     * Inside the Policies element, the tempName variable is assigned the qualified name of the element.
     * 
     * @param uri      The URI of the namespace of the element, or "" when there is none.
     * @param localName     The local name of the element, without the namespace prefix.
     * @param qName     The qualified name of the element.
     * @param attr      The attributes of the element.
     */
	public void startElement(String uri, String localName, String qName,
			Attributes attr) {

		// The reset happens on every start tag, so text before a nested child is discarded. Only
		// text after the last start tag reaches the end tag.
		mTempValue = "";

		if (mPoliciesNodeFound) {
			mTempName = qName;
			mTempValue =  "";
		}

		// The flag is set after the name assignment above, so the Policies tag itself is never
		// recorded as a policy name. The comparison ignores case, so "policies" also opens the
		// block.
		if (qName.equalsIgnoreCase("Policies"))
			mPoliciesNodeFound = true;       
	}
   
    /**
     * The characters method is called when the contents of a tag are found. The contents are appended to tempValue.
     *
     * @param ch The characters of the tag content.
     * @param offset Start position in ch.
     * @param length Number of characters to use from ch.
     */
	public void characters(char[] ch, int offset, int length) {
		// SAX may deliver one text node in several chunks, so the chunks are appended rather than
		// assigned. The value is not trimmed, and surrounding whitespace stays in the stored
		// string.
		mTempValue += new String(ch, offset, length);
	}

   /**
     * The endElement method is called each time an end tag is found. Inside the Policies element, the
     * collected name and value are stored as a policy.
     * 
	 * @param uri The URI of the namespace of the element, or "" when there is none.
     * @param localName The local name of the element, without the namespace prefix.
     * @param qName The qualified name of the element.
     */
	
	public void endElement(String uri, String localName, String qName)  {
		if(qName.equalsIgnoreCase("Policies")) {
			// The flag is cleared before the put check, so the closing Policies tag itself never
			// stores an entry. Elements after it are ignored until another Policies start tag
			// appears.
			mPoliciesNodeFound = false;
		}
		
		if (mPoliciesNodeFound) {
			// Elements are expected flat inside Policies: each child element's text becomes one
			// entry. For example, <Policies><DisableCamera>true</DisableCamera></Policies> stores
			// DisableCamera -> "true". A repeated name overwrites the earlier value.
			mPolicyStringHash.put(mTempName, mTempValue);
		}
	}	
    
    /**
     * Returns an integer value for the policy specified by policyName. 
     * 
     * The policy value is parsed to an int. If the policy is absent or not a number, zero is returned.
     *  
     * @param policyName Requested policy to read.
     * 		
     * @return The corresponding integer value of the policy.
     * @see MDXPolicy#POLICY_ACTIVE_POLL_PERIOD
     * @see MDXPolicy#POLICY_AUTH_FAILURES_BEFORE_LOCK
     * @see MDXPolicy#POLICY_MAX_OFFLINE_PERIOD
     * @see MDXPolicy#POLICY_REAUTHENTICATION_PERIOD
     */

    public int getInt(String policyName)
    {
        String policyValue = mPolicyStringHash.get(policyName);
        
        try {
        	// A missing policy passes null here, and Integer.valueOf(null) throws
        	// NumberFormatException, so it also returns 0. Values are not trimmed: " 30" and
        	// values outside the int range such as "3000000000" also give 0.
        	return Integer.valueOf( policyValue);
    	} catch(NumberFormatException e) {
    		Log.e(TAG, "Trying to read "+policyName+" as an integer, value = " + policyValue);
    		return 0;
    	}
    }

    /**
     * Returns a string value for the policy specified by policyName. 
     * @param policyName Requested policy to read.
     * @return The requested policy or null when specified policy was not found.
     */
    public String getString(String policyName)
    {
    	// Null means the policy was neither returned by the managed application nor present inside
    	// the Policies element.
    	return mPolicyStringHash.get(policyName);
    }
    
    /**
    * Returns a boolean value read from the policy xml.  
    * @param policyName Requested policy to read. 
    * @return <b>false</b> if the policy value is {@value MDXPolicy#VALUE_FALSE} (ignoring case),
    *         otherwise <b>true</b>, also when the policy does not exist.
    */
    public boolean getBoolean(String policyName) {
      // A missing policy gives null, and "false".equalsIgnoreCase(null) is false, so absent or
      // empty policies read as true. Only "false" in any case reads as false.
      return !VALUE_FALSE.equalsIgnoreCase(mPolicyStringHash.get(policyName));
    }
    
    
     /**
     * Returns a boolean value read from the policy xml.  
     * @param policyName Requested policy to read.
     * @param defaultValue Value returned when the policy does not exist or is empty. 
     * @return <b>false</b> when requested policy exists and the value is equal to {@value MDXPolicy#VALUE_FALSE},
     *         <b>true</b> for any other non-empty value, and <b>defaultValue</b> otherwise.
     */
    public boolean getBoolean(String policyName, boolean defaultValue)
    {
        String policyValue = mPolicyStringHash.get(policyName);

        // Null and "" both fall through to defaultValue, unlike the one-argument overload, where
        // they read as true.
        if(policyValue != null && policyValue.length() > 0)
        	return !VALUE_FALSE.equalsIgnoreCase(policyValue);
        
        return defaultValue;
    }

    
    /**
     * Returns the value of the policy split by the given delimiter.
     * @param policyName  Policy name to search for.
     * @param delim Defines the delimiter to split the policy value.
     * @return Requested policy in String array or null if the policy has no value or policy does not exists. 
     */
    public String[] getList(String policyName, String delim)
    {
        String policyValue = mPolicyStringHash.get(policyName);

        if(policyValue != null && policyValue.length() > 0)
        	return policyValue.split(delim);

        return null;
    }
       
    /**
     * Associates an xml policy string with the current application. This application should be a wrapped application.
     * @param context Pass the current context of the application.
     * @param policiesXML XML string assigned to application.
     */
	public static void setPolicies(Context context, String policiesXML) {
		// The call does nothing for unwrapped apps or when the setter was not found. Failures
		// inside the invoked method arrive as InvocationTargetException and are only logged.
		if (!MDXProvider.isThisAppWrapped(context))
			return;

		if (MDXProvider.mSetPolicies != null) {
			try {
				 MDXProvider.mSetPolicies.invoke(null, context, policiesXML);
			} catch (IllegalArgumentException ex) {
				 Log.e(TAG, "Invalid argument", ex);
			} catch (IllegalAccessException ex) {
				 Log.e(TAG, "Illegal access", ex);
			} catch (InvocationTargetException ex) {
				 Log.e(TAG, "Invalid target", ex);
			}
		}
	}

    /**
     * Sets a single policy for the current application. This application should be a wrapped application.
     * @param context Pass the current context of the application.
     * @param policyName Name of policy
     * @param policyValue Value of the policy
     */
	public static void setPolicy(Context context, String policyName, String policyValue) {
		// Like setPolicies, this does nothing for unwrapped apps or when MDXProvider.mSetPolicy is
		// null. Errors are only logged, so the caller gets no indication of failure.
		if (!MDXProvider.isThisAppWrapped(context))
			return;
    	
		if (MDXProvider.mSetPolicy != null) {
			try {
				MDXProvider.mSetPolicy.invoke(null, policyName, policyValue);
			} catch (IllegalArgumentException ex) {
				Log.e(TAG, "Invalid argument", ex);
			} catch (IllegalAccessException ex) {
				Log.e(TAG, "Illegal access", ex);
			} catch (InvocationTargetException ex) {
				Log.e(TAG, "Invalid target", ex);
			}
		}
	}
	

	public static void refreshPolicies(Context context) {
		// only proceed if the app is wrapped
		if (!MDXProvider.isThisAppWrapped(context)) {
			return;
		}

		// The refresh goes through the reflected method only. Nothing in this object changes, so
		// existing MDXPolicy instances keep the values they parsed.
		if (null != MDXProvider.mRefreshPolicies) {
			try {
				MDXProvider.mRefreshPolicies.invoke(null, context);
			} catch (IllegalArgumentException ex) {
				Log.e(TAG, "Invalid argument", ex);
			} catch (IllegalAccessException ex) {
				Log.e(TAG, "Illegal access", ex);
			} catch (InvocationTargetException ex) {
				Log.e(TAG, "Invalid target", ex);
			}
		}
	}
	
	
    
	static synchronized void initialize(Context context)
	{
		if(!bInitialized)
		{
			// The flag is set before the lookup, so a failed class or method lookup is logged once
			// and never retried in this process. Any reference not found stays null, and every
			// caller checks for null before invoking.
			bInitialized = true;
	
			try{
				// load the methods
		        initialize(context.getClassLoader());
			} catch (ClassNotFoundException ex) {
				Log.e(TAG, "Failed to find class", ex);
			} catch (NoSuchMethodException ex) {
				Log.e(TAG, "Failed to find method", ex);
			} catch (IllegalArgumentException ex) { 
				Log.e(TAG, "Illegal argument", ex);
			}
		}
	}

    
    protected static synchronized void initialize(ClassLoader classloader) throws ClassNotFoundException, NoSuchMethodException 
    {    	 
    	// class
		cCtxManagedApplication = classloader
				.loadClass(CTX_MANAGED_APPLICATION_CLASS_NAME);
    	
    	// methods
    	mGetPolicyValue = cCtxManagedApplication.getDeclaredMethod(METHOD_GET_POLICY_VALUE, Context.class, String.class);
    	// Both methods are invoked with a null receiver, so they must be static on the loaded
    	// class. getDeclaredMethod finds only methods declared on that class itself, not inherited
    	// ones.
    	mGetPoliciesHashMap = cCtxManagedApplication.getDeclaredMethod(METHOD_GET_POLICIES_HASHMAP);
    }

    public static String getPolicyValue(Context context, String policyName) {
    	// The lookup runs here so that this static getter works without any instance having been
    	// created first.
    	initialize(context);
    	
    	if (mGetPolicyValue != null) {
    		try {
				return (String)mGetPolicyValue.invoke(null, context,  policyName);
			}
			catch (IllegalArgumentException ex) {
				Log.e(TAG, "Invalid argument", ex);
			}
			catch (IllegalAccessException ex) {
				Log.e(TAG, "Illegal access", ex);
			}
			catch (InvocationTargetException ex) {
				Log.e(TAG, "Invalid target", ex);
			}
    	}    	
        // Null means either the lookup failed or the invocation threw. It cannot be told apart
        // from a policy the managed application reports as null.
        return null;
    }
}
