/*
 * Decides, once per process, whether the app runs in shared-device mode by reading a managed-app
 * dictionary, and derives each user's private data directory from a SHA-1 hash of the user name.
 * The singleton constructor reads the dictionary directly and also starts change notifications on
 * a background thread; these are delivered to UserChangeHandler on the main looper. A change that
 * leaves the user name empty clears notifications and sets the static logged-off flag. Any other
 * change, in shared-device mode, clears notifications and stops the app by disabling a component,
 * which enableQuitComponent restores to its default state at the next start.
 */
package com.bradarex.customworkflow;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.pelvaro.mdx.common.MDXDictionary;
import com.bradarex.customworkflow.database.provider.AppQuitCP;

import java.io.File;
import java.security.MessageDigest;

public class DataDirectoryProvider {

    private static final String TAG = DataDirectoryProvider.class.getName();

    /**
     * Fixed at construction and false when the dictionary is absent, so in that case later user
     * changes never stop the app.
     */
    private final boolean sharedDeviceEnabled;
    private static DataDirectoryProvider instance = null;
    private final Context context;
    /**
     * Set only from the dictionary at construction and never updated by change messages, so the
     * hash stays that of the user seen at startup.
     */
    private String userName;
    /**
     * Written by the handler on every dictionary change; nothing in this class reads it.
     */
    private static boolean loggedOff = false;

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Produces upper-case hex, two digits per byte, high nibble first: byte 0x3A gives "3A", and a
     * 20-byte SHA-1 digest gives 40 characters. Masking with 0xf0 before the unsigned shift
     * discards the sign extension of negative bytes.
     */
    public static String toHex(byte[] bytes) {
        char[] buf = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; ++i) {
            buf[2 * i] = HEX_DIGITS[(bytes[i] & 0xf0) >>> 4];
            buf[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(buf);
    }

    private void setUserName(String userName) {
        this.userName = userName;
    }

    private DataDirectoryProvider(Context context) {
        this.context = context;
        Messenger userChangeMessenger;
        Log.d(TAG, "start userchange notification handler");
        // Change messages are handled on the main thread, whichever thread creates the instance.
        userChangeMessenger = new Messenger(new UserChangeHandler(context, DataDirectoryProvider.this));
        // startNotification runs on its own thread, so the constructor, and getInstance holding
        // its lock, does not wait on it; the dictionary is also read synchronously just below.
        new Thread(new Runnable() {

            @Override
            public void run() {
                MDXDictionary.startNotification(DataDirectoryProvider.this.context,
                        "MDXUserDictionary", userChangeMessenger);
            }
        }).start();
        MDXDictionary mdxDictionary = MDXDictionary.find(context, "MDXUserDictionary");
        if (mdxDictionary != null) {
            Log.d(TAG, "dictionary is non empty");
            // A missing key reads as false from a Bundle.
            sharedDeviceEnabled = mdxDictionary.bundle.getBoolean("SharedDeviceEnabled");
            if (sharedDeviceEnabled) {
                setUserName(mdxDictionary.bundle.getString("UserName"));
                // Puts the quit component back to its default state, undoing an earlier quitApp,
                // without killing the running process.
                enableQuitComponent();
                Log.d(TAG, "shared device mode");
            }
        } else {
            Log.d(TAG, "empty dictionary");
            sharedDeviceEnabled = false;
        }
    }

    /**
     * Returns "" when shared-device mode is off, the user name is null or empty, or hashing
     * throws. Otherwise it returns 40 upper-case hex digits of the SHA-1 of the UTF-8 user name,
     * recomputed on every call.
     */
    public String getUserHash() {
        String hash = "";
        if (sharedDeviceEnabled && !TextUtils.isEmpty(userName)) {
            try {
                String input = userName;
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                byte[] bytes = input.getBytes("UTF-8");
                md.update(bytes, 0, bytes.length);
                byte[] sha1hash = md.digest();
                hash = toHex(sha1hash);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hash;
    }

    /**
     * The name of this user's private data directory: the user hash in shared-device mode, else
     * empty (the app's default directories).
     */
    public String getDataDirectoryName() {
        return getUserHash();
    }

    /**
     * Where the database lives, ending with a separator: this user's private directory in
     * shared-device mode, else empty (the default databases directory).
     */
    public String getDataDirectory() {
        String name = getDataDirectoryName();
        // A non-empty name maps to a private app directory, which getDir creates if it is absent,
        // plus a trailing separator.
        return TextUtils.isEmpty(name) ? "" : context.getDir(name, Context.MODE_PRIVATE).getPath() + File.separator;
    }

    /**
     * Lazily creates the single instance under the class lock; the context of the first caller is
     * kept, and later arguments are ignored.
     */
    public static DataDirectoryProvider getInstance(Context ctx) {
        synchronized (DataDirectoryProvider.class) {
            if (instance == null) {
                instance = new DataDirectoryProvider(ctx);
                Log.d(TAG, "shared device inited for user " + instance.getUserHash());
            }
        }
        return instance;
    }

    static public class UserChangeHandler extends Handler {

        private final Context context;
        private final DataDirectoryProvider manager;

        public UserChangeHandler(Context context, DataDirectoryProvider manager) {
            // Bound to the main looper, so handleMessage always runs on the main thread.
            super(Looper.getMainLooper());
            this.context = context;
            this.manager = manager;
        }

        /**
         * A present dictionary with an empty or missing user name counts as logged out; an absent
         * dictionary counts as still logged in.
         */
        private boolean isUserLoggedOut() {
            boolean is_user_logged_out;
            MDXDictionary mdxDictionary = MDXDictionary.find(context, "MDXUserDictionary");
            if (mdxDictionary != null) {
                is_user_logged_out = TextUtils.isEmpty(mdxDictionary.bundle.getString("UserName"));
            } else {
                is_user_logged_out = false;
            }
            return is_user_logged_out;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the code logged as a change acts; the create and delete codes are only logged,
            // and any other code is ignored.
            switch (msg.what) {
                case 65536:
                    Log.d(TAG, " dictionary created");
                    break;
                case 65537:
                    Log.d(TAG, "dictionary changed");
                    // A logoff clears notifications but keeps the app running. Any change that
                    // still carries a name resets the app in shared-device mode, even if it is the
                    // same user.
                    if (isUserLoggedOut()) {
                        Log.d(TAG, "WorxHome logoff...");
                        manager.clearNotifications();
                        loggedOff = true;
                    } else {
                        Log.d(TAG, "WorxHome user logged in...");
                        loggedOff = false;
                        manager.resetIfSharedDevice();
                    }
                    break;
                case 65538:
                    Log.d(TAG, "dictionary deleted");
                    break;
            }
        }
    }

    public void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted.
        notificationManager.cancelAll();
    }

    public void resetIfSharedDevice() {
        if (sharedDeviceEnabled) {
            Log.d(TAG, "clearing notifications and restarting the app...");
            clearNotifications();
            quitApp();
        }
    }

    // Disabling the component without DONT_KILL_APP makes the system stop the app
    private void quitApp() {
        // The component is named against a package context for the app's own package; if that
        // lookup throws, the exception is only printed and the app keeps running.
        Context ctx = this.context;
        try {
            ComponentName componentName = new ComponentName(
                    ctx.createPackageContext(ctx.getPackageName(), 0), AppQuitCP.class);

            PackageManager pm = ctx.getPackageManager();
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            Log.d(TAG, "quiting the app...");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void enableQuitComponent() {
        Context ctx = this.context;
        try {
            ComponentName componentName = new ComponentName(
                    ctx.createPackageContext(ctx.getPackageName(), 0), AppQuitCP.class);
            PackageManager pm = ctx.getPackageManager();
            // The DEFAULT state returns the component to its manifest setting, and DONT_KILL_APP
            // keeps the current process alive; an IllegalArgumentException from the call is
            // swallowed.
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // ignored
        }
    }
}
