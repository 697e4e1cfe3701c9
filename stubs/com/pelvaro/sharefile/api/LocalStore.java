package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.exceptions.SFConnectionException;
import com.pelvaro.sharefile.api.exceptions.SFNotFoundException;
import com.pelvaro.sharefile.api.exceptions.SFOAuthTokenRenewException;
import com.pelvaro.sharefile.api.exceptions.SFOtherException;
import com.pelvaro.sharefile.api.exceptions.SFServerException;
import com.pelvaro.sharefile.api.models.SFDevice;
import com.pelvaro.sharefile.api.models.SFDeviceStatus;
import com.pelvaro.sharefile.api.models.SFDeviceUser;
import com.pelvaro.sharefile.api.models.SFDeviceUserWipe;
import com.pelvaro.sharefile.api.models.SFDeviceWipeReport;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): the local folder store that plays
 * the ShareFile server. Its root is {@link #setRoot(File)}, else the system property
 * {@value #ROOT_PROPERTY}, else "sharefile-store" in the temporary folder. Layout:
 * items/&lt;id&gt;/item.properties (+ "content" for files), users/&lt;id&gt;.properties,
 * tokens/&lt;access token&gt;.properties, refresh/&lt;refresh token&gt;.properties,
 * codes/&lt;code&gt;.properties, devices/&lt;id&gt;.properties. A root that cannot be used as a folder
 * is a server that cannot be reached.
 */
public final class LocalStore {
    public static final String ROOT_PROPERTY = "sharefile.store.root";

    private static final Pattern ITEM_ID = Pattern.compile("Items\\('?([^)']+)'?\\)");
    private static final Pattern USER_ID = Pattern.compile("Users\\('?([^)']+)'?\\)");
    private static final Pattern DEVICE_ID = Pattern.compile("Devices\\('?([^)']+)'?\\)");
    private static final Object LOCK = new Object();
    private static File root;

    private LocalStore() {
    }

    /** Points the store at a folder (tests use a temporary folder); null goes back to the default. */
    public static void setRoot(File folder) {
        synchronized (LOCK) {
            root = folder;
        }
    }

    // ---------------------------------------------------------------- files and folders

    /** Creates a folder (parentId null: a top-level folder) and returns its id. */
    public static String createFolder(String parentId, String name) throws SFServerException {
        synchronized (LOCK) {
            String id = newId("fo");
            Properties p = new Properties();
            p.setProperty("type", "folder");
            p.setProperty("name", name);
            if (parentId != null) {
                p.setProperty("parent", parentId);
            }
            p.setProperty("streamId", newId("st"));
            write(new File(itemDir(id), "item.properties"), p);
            return id;
        }
    }

    /** The item id named in a URI such as https://host/sf/v3/Items(id), or null. */
    public static String itemIdOf(URI uri) {
        return match(ITEM_ID, uri);
    }

    public static String userIdOf(URI uri) {
        return match(USER_ID, uri);
    }

    public static String deviceIdOf(URI uri) {
        return match(DEVICE_ID, uri);
    }

    /** The item with that id, its URL built on the base (https://host/sf/v3/). */
    public static SFItem item(String id, String base) throws SFServerException {
        synchronized (LOCK) {
            Properties p = id == null ? null : read(new File(itemDir(id), "item.properties"));
            if (p == null) {
                throw new SFNotFoundException("Item not found: " + id);
            }
            return toItem(id, p, base);
        }
    }

    /** The items in a folder; a folder nothing was put in yet is empty. */
    public static List<SFItem> children(String folderId, String base) throws SFServerException {
        synchronized (LOCK) {
            List<SFItem> result = new ArrayList<>();
            File[] dirs = dir("items").listFiles();
            if (dirs != null) {
                for (File d : dirs) {
                    Properties p = read(new File(d, "item.properties"));
                    if (p != null && folderId != null && folderId.equals(p.getProperty("parent"))) {
                        result.add(toItem(d.getName(), p, base));
                    }
                }
            }
            return result;
        }
    }

    /**
     * Stores the stream as a file of that name in the folder (replacing a file of the same name)
     * and returns the file's id.
     */
    public static String putFile(String folderId, String name, InputStream in) throws SFServerException, SFOtherException {
        synchronized (LOCK) {
            if (read(new File(itemDir(folderId), "item.properties")) == null) {
                // The folder was made by the workflow server: it is known here from its first file on.
                Properties folder = new Properties();
                folder.setProperty("type", "folder");
                folder.setProperty("name", folderId);
                folder.setProperty("streamId", newId("st"));
                write(new File(itemDir(folderId), "item.properties"), folder);
            }
            String id = null;
            Properties p = null;
            File[] dirs = dir("items").listFiles();
            if (dirs != null) {
                for (File d : dirs) {
                    Properties other = read(new File(d, "item.properties"));
                    if (other != null && folderId.equals(other.getProperty("parent"))
                            && name.equals(other.getProperty("name")) && "file".equals(other.getProperty("type"))) {
                        id = d.getName();
                        p = other;
                    }
                }
            }
            if (id == null) {
                id = newId("fi");
                p = new Properties();
                p.setProperty("type", "file");
                p.setProperty("name", name);
                p.setProperty("parent", folderId);
                p.setProperty("streamId", newId("st"));
            }
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                try (InputStream digesting = new DigestInputStream(in, md5);
                     OutputStream out = new FileOutputStream(new File(itemDir(id), "content"))) {
                    copy(digesting, out);
                }
                StringBuilder hash = new StringBuilder();
                for (byte b : md5.digest()) {
                    hash.append(String.format("%02x", b));
                }
                p.setProperty("hash", hash.toString());
            } catch (IOException | NoSuchAlgorithmException e) {
                throw new SFOtherException(e);
            }
            write(new File(itemDir(id), "item.properties"), p);
            return id;
        }
    }

    /** The content of a file. */
    public static InputStream open(String fileId) throws SFServerException {
        synchronized (LOCK) {
            File content = fileId == null ? null : new File(itemDir(fileId), "content");
            if (content == null || !content.isFile()) {
                throw new SFNotFoundException("File not found: " + fileId);
            }
            try {
                return new FileInputStream(content);
            } catch (IOException e) {
                throw new SFConnectionException(e);
            }
        }
    }

    // ---------------------------------------------------------------- users and tokens

    /** Adds a user (its e-mail address is its user name) and returns its id. */
    public static String addUser(String email, String firstName, String lastName) throws SFServerException {
        synchronized (LOCK) {
            String id = newId("us");
            Properties p = new Properties();
            p.setProperty("email", email);
            p.setProperty("firstName", firstName);
            p.setProperty("lastName", lastName);
            write(new File(dir("users"), id + ".properties"), p);
            return id;
        }
    }

    /** All users, each with its id under "id". */
    public static List<Properties> users() throws SFServerException {
        synchronized (LOCK) {
            List<Properties> result = new ArrayList<>();
            File[] files = dir("users").listFiles();
            if (files != null) {
                for (File f : files) {
                    Properties p = read(f);
                    if (p != null) {
                        p.setProperty("id", f.getName().replace(".properties", ""));
                        result.add(p);
                    }
                }
            }
            return result;
        }
    }

    /** The id of the user with that e-mail address (ignoring case), or null. */
    public static String userIdByEmail(String email) throws SFServerException {
        for (Properties p : users()) {
            if (email != null && email.equalsIgnoreCase(p.getProperty("email"))) {
                return p.getProperty("id");
            }
        }
        return null;
    }

    /** The user as a model (with its account when withAccount), or null. */
    public static SFUser user(String id, boolean withAccount, String subdomain) throws SFServerException {
        for (Properties p : users()) {
            if (p.getProperty("id").equals(id)) {
                SFUser user = new SFUser();
                user.setId(id);
                user.setUsername(p.getProperty("email"));
                user.setFirstName(p.getProperty("firstName"));
                user.setLastName(p.getProperty("lastName"));
                if (withAccount) {
                    com.pelvaro.sharefile.api.models.SFAccount account = new com.pelvaro.sharefile.api.models.SFAccount();
                    account.setId(accountId());
                    ArrayList<String> subdomains = new ArrayList<>();
                    subdomains.add(subdomain);
                    account.setSubdomains(subdomains);
                    user.setAccount(account);
                }
                return user;
            }
        }
        return null;
    }

    /** The id of the one account all users of the store belong to. */
    public static String accountId() throws SFServerException {
        synchronized (LOCK) {
            File file = new File(dir("account"), "account.properties");
            Properties p = read(file);
            if (p == null) {
                p = new Properties();
                p.setProperty("id", newId("ac"));
                write(file, p);
            }
            return p.getProperty("id");
        }
    }

    /** Issues a single-use sign-in code for a user, as the web sign-in page does. */
    public static String issueCode(String userId) throws SFServerException {
        synchronized (LOCK) {
            String code = newId("cd");
            Properties p = new Properties();
            p.setProperty("user", userId);
            write(new File(dir("codes"), code + ".properties"), p);
            return code;
        }
    }

    /** The user a code was issued for (the code is used up), or null. */
    public static String redeemCode(String code) throws SFServerException {
        synchronized (LOCK) {
            if (code == null) {
                return null;
            }
            File file = new File(dir("codes"), code + ".properties");
            Properties p = read(file);
            if (p == null) {
                return null;
            }
            file.delete();
            return p.getProperty("user");
        }
    }

    /** Issues an access and a refresh token for a user of a subdomain. */
    public static com.pelvaro.sharefile.api.authentication.b issueToken(String userId, String subdomain, String appCp,
                                                                String apiCp, String refreshToken) throws SFServerException {
        synchronized (LOCK) {
            String access = newId("at");
            String refresh = refreshToken != null ? refreshToken : newId("rt");
            Properties p = new Properties();
            if (userId != null) {
                p.setProperty("user", userId);
            }
            write(new File(dir("tokens"), access + ".properties"), p);
            if (refreshToken == null) {
                Properties r = new Properties();
                if (userId != null) {
                    r.setProperty("user", userId);
                }
                write(new File(dir("refresh"), refresh + ".properties"), r);
            }
            return new com.pelvaro.sharefile.api.authentication.b(access, refresh, "bearer", appCp, apiCp, subdomain, 3600);
        }
    }

    /** The user an access token was issued to, or null for a token this store did not issue. */
    public static String userOfToken(String accessToken) throws SFServerException {
        synchronized (LOCK) {
            Properties p = empty(accessToken) ? null : read(new File(dir("tokens"), accessToken + ".properties"));
            return p == null ? null : p.getProperty("user");
        }
    }

    /** True when the access token is empty or has expired. */
    public static boolean isExpired(String accessToken) throws SFServerException {
        synchronized (LOCK) {
            if (empty(accessToken)) {
                return true;
            }
            Properties p = read(new File(dir("tokens"), accessToken + ".properties"));
            return p != null && "true".equals(p.getProperty("expired"));
        }
    }

    /** Lets an access token expire (a test's call): the next request renews it. */
    public static void expireAccessToken(String accessToken) throws SFServerException {
        synchronized (LOCK) {
            File file = new File(dir("tokens"), accessToken + ".properties");
            Properties p = read(file);
            if (p == null) {
                p = new Properties();
            }
            p.setProperty("expired", "true");
            write(file, p);
        }
    }

    /** Revokes a refresh token (a test's call): renewing with it is refused. */
    public static void revokeRefreshToken(String refreshToken) throws SFServerException {
        synchronized (LOCK) {
            File file = new File(dir("refresh"), refreshToken + ".properties");
            Properties p = read(file);
            if (p == null) {
                p = new Properties();
            }
            p.setProperty("revoked", "true");
            write(file, p);
        }
    }

    /** A new access token for the refresh token of the old one. */
    public static com.pelvaro.sharefile.api.authentication.b renew(com.pelvaro.sharefile.api.authentication.b old)
            throws SFOAuthTokenRenewException {
        try {
            synchronized (LOCK) {
                if (old == null || empty(old.c())) {
                    throw new SFOAuthTokenRenewException("No refresh token");
                }
                Properties r = read(new File(dir("refresh"), old.c() + ".properties"));
                if (r != null && "true".equals(r.getProperty("revoked"))) {
                    throw new SFOAuthTokenRenewException("Refresh token revoked");
                }
                String user = r != null ? r.getProperty("user") : userOfToken(old.b());
                return issueToken(user, old.g(), old.e(), old.f(), old.c());
            }
        } catch (SFServerException e) {
            throw new SFOAuthTokenRenewException(e);
        }
    }

    // ---------------------------------------------------------------- devices

    /** Registers a user on a device (a new device when the id is empty or unknown). */
    public static SFDeviceUser registerDevice(String userId, SFDeviceUser request) throws SFServerException {
        synchronized (LOCK) {
            SFDevice device = request.getDevice() != null ? request.getDevice() : new SFDevice();
            String id = device.getId();
            if (empty(id) || read(deviceFile(id)) == null) {
                id = newId("dv");
            }
            Properties p = read(deviceFile(id));
            if (p == null) {
                p = new Properties();
            }
            p.setProperty("user." + userId, "registered");
            write(deviceFile(id), p);

            device.setId(id);
            SFDeviceUser result = new SFDeviceUser();
            result.setId(userId);
            result.setDevice(device);
            result.setIsLocked("true".equals(p.getProperty("locked." + userId)));
            result.setWipe(p.getProperty("wipe." + userId) != null);
            return result;
        }
    }

    /** Locks or unlocks a user on a device (a test's call). */
    public static void setDeviceLocked(String deviceId, String userId, boolean locked) throws SFServerException {
        synchronized (LOCK) {
            Properties p = read(deviceFile(deviceId));
            if (p == null) {
                throw new SFNotFoundException("Device not found: " + deviceId);
            }
            if (locked) {
                p.setProperty("locked." + userId, "true");
            } else {
                p.remove("locked." + userId);
            }
            write(deviceFile(deviceId), p);
        }
    }

    /** Orders a user's data wiped from a device, with the token its report must carry (a test's call). */
    public static void setDeviceWipe(String deviceId, String userId, String wipeToken) throws SFServerException {
        synchronized (LOCK) {
            Properties p = read(deviceFile(deviceId));
            if (p == null) {
                throw new SFNotFoundException("Device not found: " + deviceId);
            }
            p.setProperty("wipe." + userId, wipeToken);
            write(deviceFile(deviceId), p);
        }
    }

    /** The users locked on the device and those to be wiped from it. */
    public static SFDeviceStatus deviceStatus(String deviceId) throws SFServerException {
        synchronized (LOCK) {
            Properties p = deviceId == null ? null : read(deviceFile(deviceId));
            if (p == null) {
                throw new SFNotFoundException("Device not found: " + deviceId);
            }
            ArrayList<SFUser> locked = new ArrayList<>();
            ArrayList<SFDeviceUserWipe> toWipe = new ArrayList<>();
            for (String key : p.stringPropertyNames()) {
                if (key.startsWith("locked.")) {
                    SFUser user = new SFUser();
                    user.setId(key.substring("locked.".length()));
                    locked.add(user);
                } else if (key.startsWith("wipe.")) {
                    SFDeviceUserWipe wipe = new SFDeviceUserWipe();
                    wipe.setId(key.substring("wipe.".length()));
                    wipe.setWipeToken(p.getProperty(key));
                    toWipe.add(wipe);
                }
            }
            SFDeviceStatus status = new SFDeviceStatus();
            status.setId(deviceId);
            status.setLockedUsers(locked);
            status.setUsersToWipe(toWipe);
            return status;
        }
    }

    /** Takes a wipe report: each successful result with the right token ends that wipe order. */
    public static void reportWipe(String deviceId, SFDeviceWipeReport report) throws SFServerException {
        synchronized (LOCK) {
            Properties p = deviceId == null ? null : read(deviceFile(deviceId));
            if (p == null) {
                throw new SFNotFoundException("Device not found: " + deviceId);
            }
            if (report.getWipeResults() != null) {
                for (SFDeviceUserWipe result : report.getWipeResults()) {
                    String ordered = p.getProperty("wipe." + result.getId());
                    if (ordered != null && ordered.equals(result.getWipeToken()) && "true".equals(result.getSuccess())) {
                        p.remove("wipe." + result.getId());
                        p.setProperty("wiped." + result.getId(), ordered);
                    }
                }
            }
            write(deviceFile(deviceId), p);
        }
    }

    /** True when a device reported the wipe of a user (a test's check). */
    public static boolean isWipeReported(String deviceId, String userId) throws SFServerException {
        synchronized (LOCK) {
            Properties p = read(deviceFile(deviceId));
            return p != null && p.getProperty("wiped." + userId) != null;
        }
    }

    // ---------------------------------------------------------------- plumbing

    private static File deviceFile(String id) throws SFServerException {
        return new File(dir("devices"), id + ".properties");
    }

    private static SFItem toItem(String id, Properties p, String base) {
        SFItem item;
        if ("file".equals(p.getProperty("type"))) {
            SFFile file = new SFFile();
            file.setHash(p.getProperty("hash"));
            item = file;
        } else {
            item = new SFItem();
        }
        item.setId(id);
        item.setName(p.getProperty("name"));
        item.setStreamID(p.getProperty("streamId"));
        item.seturl(URI.create(base + "Items(" + id + ")"));
        return item;
    }

    private static File itemDir(String id) throws SFServerException {
        File d = new File(dir("items"), id);
        if (!d.isDirectory() && !d.mkdirs()) {
            throw new SFConnectionException("Store not writable: " + d);
        }
        return d;
    }

    private static File dir(String name) throws SFServerException {
        File base;
        synchronized (LOCK) {
            base = root;
        }
        if (base == null) {
            String configured = System.getProperty(ROOT_PROPERTY);
            base = !empty(configured) ? new File(configured) : new File(System.getProperty("java.io.tmpdir"), "sharefile-store");
        }
        File d = new File(base, name);
        if (!d.isDirectory() && !d.mkdirs()) {
            throw new SFConnectionException("Store not reachable: " + base);
        }
        return d;
    }

    private static Properties read(File file) throws SFServerException {
        if (!file.isFile()) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            throw new SFConnectionException(e);
        }
        return p;
    }

    private static void write(File file, Properties p) throws SFServerException {
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
        } catch (IOException e) {
            throw new SFConnectionException(e);
        }
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    private static String match(Pattern pattern, URI uri) {
        if (uri == null) {
            return null;
        }
        Matcher m = pattern.matcher(uri.toString());
        return m.find() ? m.group(1) : null;
    }

    private static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
