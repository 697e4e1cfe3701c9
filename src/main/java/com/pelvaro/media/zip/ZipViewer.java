/*
 * Opens the zip path given in an ACTION_VIEW intent, builds a ZipEntryTree of its entries on a
 * background thread, then shows a ZipExplorerFragment and acts as that fragment's ZipHost. The
 * loaded ZipFile and tree are stored in fields that the host methods return. Back presses first
 * let the fragment move up a folder, and activity results are forwarded to it. The extraction
 * folder under the app's files dir is deleted on start, on every back press and on destroy, unless
 * the intent's delete extra is false.
 */
package com.pelvaro.media.zip;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelvaro.common.ProgressDialogs;
import com.pelvaro.common.activitylauncher.ActivityLauncherBase;
import com.pelvaro.media.R;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * 
 * Activity that lists the contents of a zip file.
 * 
 */
public class ZipViewer extends ActivityLauncherBase implements ZipExplorerFragment.ZipHost {
    static final String TAG = ZipViewer.class.getName();

    public static String FILE_PATH_EXTRA = "filePath";

    public static String ZIP_DIR = "zip";
    public static String FILE_NAME_EXTRA = "fileName";
    /**
     * Replaced by the locale charset when entry names are not UTF-8, and reported to
     * passwordCallback after loading.
     */
    private String encoding = "UTF-8";
    private ZipEntryTree rootNode;

    /**
     * Static, so it outlives this activity. It is called on the background thread with the charset
     * name.
     */
    public static PasswordCallback passwordCallback = null;

    /**
     * Title for the fragment. It comes from the intent extra or, when that is empty, from the file
     * path during loading.
     */
    public String fileName;

    ZipFile zipFile;

    /*
     * Async Tasks
     */

    class LoadZipTask extends AsyncTask<Void, Void, ZipEntryTree> {
        private String filePath;
        private boolean showWaitDialog;

        public LoadZipTask(String filePath, boolean showWaitDialog) {
            super();
            this.filePath = filePath;
            this.showWaitDialog = showWaitDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The layout is set here on the UI thread, so the fragment placeholder exists before
            // onPostExecute adds the fragment.
            setContentView(R.layout.wv_zip_view);
            if (showWaitDialog) {
                ProgressDialogs.showProgress(ZipViewer.this, getString(R.string.wv_please_wait)).setCancelListener(new ProgressDialogs.OnCancelListener() {
                    @Override
                    public void onCancelled() {
                        // Cancelling the wait dialog closes the activity rather than stopping the
                        // task, and onPostExecute then does nothing because the activity is
                        // finishing.
                        ZipViewer.this.finish();
                    }
                });
            }
        }

        @Override
        /**
         * Extract the file listing from the zip file in the background
         */
        protected ZipEntryTree doInBackground(Void... params) {

            ZipEntryTree root = null;

            try {
                ZipFile zipFile = new ZipFile(filePath);
                // An invalid archive throws, which leaves root null and makes onPostExecute show a
                // toast and finish.
                validateZip(filePath, zipFile);

                @SuppressWarnings("unchecked")
                List<FileHeader> entries = zipFile.getFileHeaders();

                // For non-English locales, when the first header's name is not flagged as UTF-8,
                // the archive is opened again with the locale charset. Only the first entry is
                // checked.
                if (!Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) && entries != null && entries.size() > 0
                        && !entries.get(0).isFileNameUTF8Encoded()) {
                    zipFile = new ZipFile(filePath);
                    zipFile.setFileNameCharset(ZipUtil.getLocaleCharset());
                    encoding = ZipUtil.getLocaleCharset();
                    validateZip(filePath, zipFile);
                    entries = zipFile.getFileHeaders();
                }

                if(passwordCallback != null){
                    passwordCallback.onPasswordEntered(encoding);
                }

                if (entries != null) {
                    root = new ZipEntryTree();
                    for (FileHeader entry : entries) {
                        // Quoting makes the separator literal in the regex, so "docs/ a.txt"
                        // splits into "docs" and " a.txt", which is then trimmed to "a.txt".
                        String escapedSeparator = Pattern.quote(File.separator);
                        String[] pathElements = entry.getFileName().split(escapedSeparator);

                        // Trim surrounding whitespace from each path element
                        for (int index = 0; index < pathElements.length; index++) {
                            pathElements[index] = pathElements[index].trim();
                        }
                        root.addPath(pathElements, entry);
                    }
                }
                // Reached only when validation passed, so getZipFile stays null after a failure.
                setZipFile(zipFile);
            } catch (ZipException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }

            // Written on the background thread and read in onPostExecute, which runs after
            // doInBackground returns.
            if (TextUtils.isEmpty(fileName)) {
                fileName = ZipUtil.getFileName(filePath);
            }
            return root;
        }

        @Override
        protected void onPostExecute(ZipEntryTree result) {
            super.onPostExecute(result);
            ProgressDialogs.dismissProgress(ZipViewer.this);
            // Nothing is shown once the activity is finishing, for example after the dialog was
            // cancelled.
            if (!isFinishing()) {
                if (result != null) {
                    // rootNode is set before the fragment is created, so its getTree call in
                    // onCreateView finds the tree.
                    setRootNode(result);
                    ZipExplorerFragment fragment = ZipExplorerFragment.newInstance(fileName);
                    fragment.setHost(ZipViewer.this);
                    showFragment(fragment);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.wv_errorZipException, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Clears files left from earlier runs before anything is extracted, unless delete is
        // false.
        cleanUpCache();
        fileName = intent.getStringExtra(FILE_NAME_EXTRA);
        String filePath = intent.getStringExtra(FILE_PATH_EXTRA);

        // Needs both ACTION_VIEW and a non-empty path. Otherwise the activity closes with a toast.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && !TextUtils.isEmpty(filePath)) {
            new LoadZipTask(filePath, true).execute();
        } else {
            Toast.makeText(getApplicationContext(), R.string.wv_filePathMissing, Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    private void validateZip(String filePath, ZipFile zipFile) throws ZipException {
        if (!zipFile.isValidZipFile()) {
            Log.w(TAG, "Invalid Zip file: " + filePath);
            throw new ZipException("Invalid Zip file");
        } else {
            Log.d(TAG, "Valid Zip file: " + filePath);
        }

    }

    /*
     * Lifecycle
     */

    protected void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The tag is the fragment's class name, which onBackPressed and onActivityResult use to
        // find it.
        transaction.replace(R.id.zip_fragment_placeholder, fragment, ZipExplorerFragment.class.getName());
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        ZipExplorerFragment fragment = (ZipExplorerFragment) fm.findFragmentByTag(ZipExplorerFragment.class.getName());

        if (fragment != null) {
            // A false return means the fragment is at its top folder, so the activity handles back
            // normally.
            if (!fragment.navigateUp()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
        // Runs after every back press, including moves between folders, so extracted files are
        // removed and the fragment extracts again on the next open.
        cleanUpCache();
    }

    @Override
    protected void onDestroy() {
        cleanUpCache();
        super.onDestroy();
    }

    void setRootNode(ZipEntryTree result) {
        rootNode = result;
    }

    public void setZipFile(ZipFile zipFile) {
        this.zipFile = zipFile;
    }

    @Override
    public ZipFile getZipFile() {
        return zipFile;
    }

    @Override
    public ZipEntryTree getTree() {
        return rootNode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = getSupportFragmentManager();
        ZipExplorerFragment frag = (ZipExplorerFragment) fm.findFragmentByTag(ZipExplorerFragment.class.getName());
        if (frag != null) {
            // The fragment launches activities through this activity, so results arrive here and
            // are passed on by hand.
            frag.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private File getCacheFile() {
        // Matches the fragment's cacheDir.
        return new File(getFilesDir().getPath() + File.separator + ZIP_DIR);
    }

    private void cleanUpCache() {
        // Defaults to true. The nested-archive intent from ZipExplorerFragment.openFile sets it to
        // false, so the folder holding that archive is kept.
        if (!((getIntent()).getBooleanExtra("delete", true))) {
            return;
        }

        if (getCacheFile().exists()) {
            ZipUtil.deleteInBackground(getCacheFile());
        }
    }
    
    public interface PasswordCallback {
        void onPasswordEntered(String Password);
    }
}
