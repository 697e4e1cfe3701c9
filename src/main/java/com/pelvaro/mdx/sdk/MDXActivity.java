package com.pelvaro.mdx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.pelvaro.mdx.sdk.common.MDXDiscovery;

import java.lang.reflect.InvocationTargetException;

public class MDXActivity {

	private static final String TAG = "MDXActivity";

	/**
	 * Fetch the encrypted saml token for use with mobile authentication.
	 * 
	 * @param activity      must follow the launch behavior recommendations for 
	 *                      interacting with the MDX Online application
	 *                      
	 * @param requestCode   an abitrary identifier used to get the token when 
	 *                      the activity finishes,
	 *                      see {@link Activity#onActivityResult(int, int, Intent)}
	 *                      
	 * @param shareFileDevicdId an optional value of the ShareFileDeviceId used by the app, or
	 *                          null if the app is not using ShareFile authentication
	 *                      
	 * @return TRUE if launching MDX Online to get intent succeeded.
	 */
	public static boolean getDataSAMLToken(Activity activity, int requestCode, String shareFileDevicdId) {
		// Returns false without starting anything on a null activity, an unwrapped app, or when
		// the provider cannot be discovered.
		boolean bRet = false;
		if (activity == null) {
			Log.wtf(TAG, "getDataSAMLToken called with null activity", new NullPointerException("activity"));
		} else {
			Log.d(TAG, "getDataSAMLToken called with " + activity.getClass().getName() + " and " + requestCode);
			//make sure the app is wrapped. Only a wrapped app can request online
			if (MDXProvider.isThisAppWrapped(activity)) {
				if (MDXDiscovery.confirmOrMigrateProvider(activity)) {
					Intent intent = MDXDiscovery.getOnlineIntent();
					intent.putExtra("GetDataSAMLToken", true );
					intent.putExtra("ShareFileDeviceId", shareFileDevicdId );
					// The token arrives through onActivityResult with this requestCode; true only
					// means the request was launched.
					activity.startActivityForResult(intent, requestCode);
					bRet = true;
					Log.i(TAG,"getDataSAMLToken succeeded");
				} else {
					Log.e(TAG, "getDataSAMLToken failing because could not discover MDX provider");
				}
				
			} else {
				Log.e(TAG, "getDataSAMLToken failing because app is not wrapped");
			}
		}
		Log.d(TAG, "getDataSAMLToken returning "+ bRet);
		return bRet;
	}
	
	/**
	 * Fetch the STA(Secure Token Authority) ticket for an application/activity. This needs to be called from an activity.
	 */
	public static boolean getSTATicket(Activity activity, int requestCode){
			
		//return value
		boolean bRet = false;
		
		//log
		if (activity == null) {
			// A null activity is only logged here; execution continues and it is passed on to
			// isThisAppWrapped and the reflected call.
			Log.e(TAG, "getSTATicket called with null activity", new NullPointerException("activity"));
		} else {
			Log.d(TAG, "getSTATicket called with " + activity.getClass().getName() + " and " + requestCode);
		}
		
		//make sure the app is wrapped. Only a wrapped app can request online
		if (MDXProvider.isThisAppWrapped(activity)) {
				// The method is resolved elsewhere in MDXProvider; when it is null the call fails
				// with false.
				if (MDXProvider.mGetStaTicketForeground != null) {
					try {
						//pass activity and requestCode
						bRet = (Boolean)MDXProvider.mGetStaTicketForeground.invoke(null, activity, requestCode);
					} catch (IllegalArgumentException e) {
						Log.e(TAG, " Failure while obtaining the STA ticket ", e);
					} catch (IllegalAccessException e) {
						Log.e(TAG, " Failure while obtaining the STA ticket ", e);
					} catch (InvocationTargetException e) {
						Log.e(TAG, " Failure while obtaining the STA ticket ", e);
					}
				} else {
					Log.e(TAG, "getSTATicket failing because no method to invoke");
				}
			
		} else {
			Log.e(TAG, "getSTATicket failing because app is not wrapped");
		}
		
		Log.i(TAG, "getSTATicket returning " + bRet);
		
		return bRet;
	}

	/**
	 * Fetch the client certificate for the application.
	 * 
	 * @param activity      must follow the launch behavior recommendations for 
	 *                      interacting with the MDX Online application
	 *                      
	 * @param requestCode   an abitrary identifier used to get the certificate when 
	 *                      the activity finishes,
	 *                      see {@link Activity#onActivityResult(int, int, Intent)}
	 *                      
	 * @return TRUE if launching the App Client Certificate provider succeeded.
	 */

    public static boolean getAppClientCertificate(Activity activity, int requestCode){
    	
    	boolean bRet = false;
    	
		// Unlike the other two methods, activity is not checked for null before use.
		if (MDXProvider.isThisAppWrapped(activity)) {
				if (MDXProvider.mGetClientCertForeground != null) {
					try {
						// The result is launched asynchronously and delivered through
						// onActivityResult with requestCode.
						bRet = (Boolean) MDXProvider.mGetClientCertForeground.invoke(null, activity, requestCode);
					} catch (IllegalArgumentException e) {
						Log.e(TAG, " Failure while obtaining the client certificate ", e);
					} catch (IllegalAccessException e) {
						Log.e(TAG, " Failure while obtaining the client certificate ", e);
					} catch (InvocationTargetException e) {
						Log.e(TAG, " Failure while obtaining the client certificate ", e);
					} 
				} else {
					Log.e(TAG, "getAppClientCertificate failing because no method to invoke");
				}
			
		} else {
			Log.e(TAG, "getAppClientCertificate failing because app is not wrapped");
		}
		
		Log.d(TAG, "getAppClientCertificate returning "+ bRet);

    	return bRet;
    }
}
