/*
 * Shows the contents of a zip archive supplied by a ZipHost as a browsable folder list and opens
 * files from it. Clicking a folder swaps in a fresh ListView with slide animations. Clicking a
 * file extracts it through ExtractTask into the app's zip folder, first asking for a password when
 * an encrypted entry has none, then hands the result to other apps with a view intent. Extracted
 * paths are kept in passwordCache by entry name, so a later click reuses a file while it still
 * exists. Extraction failures delete the partial output and then reprompt or show a toast.
 */
package com.pelvaro.media.zip;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.common.IntentBuilder;
import com.pelvaro.common.activitylauncher.ActivityResolver;
import com.pelvaro.media.R;
import com.pelvaro.media.server.ServerConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/**
 * 
 * Utility to extract the contents of a download to the internal storage.
 * 
 */
public class ZipExplorerFragment extends Fragment implements AdapterView.OnItemClickListener, ZipListeners.ZipActionListener {
    static final String TAG = ZipExplorerFragment.class.getName();

    /**
     * ExtractTask error messages are matched against these two strings by substring. A
     * wrong-password match reopens the password dialog, and an unsupported-compression match shows
     * a toast.
     */
    public static String WRONG_PASSWORD_MESSAGE = "Wrong Password";
    private static final CharSequence UNSUPPORTED_MESSAGE = "compression type not supported";

    /**
     * View of the zip file contents
     */
    private ListView listView;
    private ZipEntryAdapter adapter;
    private TextView titleView;
    private Animation slideRightOut;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideLeftIn;
    private ViewGroup parentView;
    /**
     * Position of the list inside parentView, captured once so each replacement list goes back
     * into the same slot.
     */
    private int listIndex;

    /**
     * This is the same folder that ZipViewer deletes in cleanUpCache, so files recorded in
     * passwordCache can disappear between clicks.
     */
    private String cacheDir;
    private String fileName;
    /**
     * Keyed by the entry's name inside the archive. Each value holds the extracted path and the
     * second string that the success callback passed along.
     */
    private HashMap<String, CachedEntry> passwordCache = new HashMap<String, CachedEntry>();

    /*
     * Factory method
     */
    public static ZipExplorerFragment newInstance(String fileName) {
        // The framework keeps arguments across fragment re-creation, so ensureFileName reads the
        // name back from them lazily.
        Bundle args = new Bundle();
        args.putString("filename", fileName);
        ZipExplorerFragment fragment = new ZipExplorerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Source of the archive and its parsed tree. ZipViewer implements it and is registered through
     * setHost.
     */
    public interface ZipHost {
        public ZipFile getZipFile();

        public ZipEntryTree getTree();
    }

    private void ensureFileName() {
        if (fileName == null) {
            fileName = getArguments().getString("filename");
        }
    }

    public String getFileName() {
        ensureFileName();
        return fileName;
    }



  
    /**
     * Path and name of an already extracted entry
     */
    private static class CachedEntry {
        /**
         * password receives the second onItemSuccess argument, which ExtractTask supplies as the
         * entry's file name.
         */
        String path;
        String password;

        public CachedEntry(String path, String password) {
            super();
            this.path = path;
            this.password = password;
        }


    }

    /**
     * Placeholder returning null for both until setHost runs, so early calls see no tree instead
     * of hitting a null host.
     */
    ZipHost host = new ZipHost() {

        @Override
        public ZipFile getZipFile() {
            return null;
        }

        @Override
        public ZipEntryTree getTree() {
            return null;
        }
    };

    /*
     * Lifecycle
     */

    public void setHost(ZipHost host) {
        // A null host is ignored and the previous one is kept.
        if (host != null) {
            this.host = host;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        slideRightOut = AnimationUtils.loadAnimation(activity, R.anim.wv_slide_right_out);
        slideLeftOut = AnimationUtils.loadAnimation(activity, R.anim.wv_slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(activity, R.anim.wv_slide_right_in);
        slideLeftIn = AnimationUtils.loadAnimation(activity, R.anim.wv_slide_left_in);
        // Built the same way as ZipViewer.getCacheFile, so extracted files land in the folder the
        // viewer deletes.
        cacheDir = getActivity().getFilesDir() + File.separator + ZipViewer.ZIP_DIR;
    }

    /**
     * Create the views that comprise the UI.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wv_file_explorer, container, false);
        listView = (ListView) v.findViewById(R.id.explorer_list_view);
        titleView = (TextView) v.findViewById(R.id.zip_title);

        ImageButton backButton = (ImageButton) v.findViewById(R.id.image_back);
        ImageButton shareButton = (ImageButton) v.findViewById(R.id.image_share);

        // Recorded so navigateTo can remove the list and insert a new one at the same index in the
        // same parent.
        parentView = (ViewGroup) listView.getParent();
        listIndex = parentView.indexOfChild(listView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ZipViewer's back handling tries navigateUp first and closes only at the top
                // folder.
                getActivity().onBackPressed();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intentionally blank
            }
        });

        ZipEntryTree root = host.getTree();

        // Without a tree no adapter is created and the list stays empty, but the title is still
        // set.
        if (root != null) {
            adapter = new ZipEntryAdapter(getActivity().getApplicationContext(), R.layout.wv_zip_row_layout, root);
            bindAdapter();
        }
        titleView.setText(getFileName());
        return v;
    }

    private void bindAdapter() {
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int index, long arg3) {
        ZipEntryNode entry = this.adapter.getEntryAt(index);
        // There are three cases: folders navigate, encrypted files without a password prompt for
        // one, and anything else is extracted or reused from the cache.
        if (entry.isDirectory()) {
            navigateTo(entry);
        } else if (entry.isEncrypted() && entry.getPassword() == null) {
            requestPassword(host.getZipFile(), entry.getHeader(), false);
        } else {
            String key = entry.getHeader().getFileName();
            CachedEntry cached = passwordCache.get(key);
            // A cached entry is reused only when both strings are set and the file still exists. A
            // missing file drops the stale entry and triggers a new extraction.
            if (cached != null && !TextUtils.isEmpty(cached.path) && !TextUtils.isEmpty(cached.password)) {
                if (new File(cached.path).exists()) {
                    openFile(cached.path, cached.password);
                } else {
                    passwordCache.remove(key);
                    extractEntry(entry.getHeader());
                }
            } else {
                extractEntry(entry.getHeader());
            }
        }

    }

    public void requestPassword(final ZipFile zipFile, final FileHeader header, final boolean isBadPwd) {
        Log.d(TAG, "File is password protected");

        // The prompt shows only the last part of the entry name. isBadPwd is true when
        // handleExtractError reprompts after a wrong password.
        PasswordDialog.show(getActivity(), ZipUtil.getFileName(header.getFileName()), isBadPwd).setListener(
                new PasswordDialog.PasswordListener() {

                    @Override
                    public void onPasswordEntered(String pwd) {
                        // An empty entry only closes the dialog and leaves the header without a
                        // password.
                        if (!TextUtils.isEmpty(pwd)) {
                            ZipListeners.ZipActionListener actionListener = new ZipListeners.ZipActionListener() {

                                @Override
                                public void onItemSuccess(String output, String input) {
                                    Log.d(TAG, "Password is correct: " + input);
                                    String key = header.getFileName();
                                    passwordCache.put(key, new CachedEntry(output, input));
                                    openFile(output, input);
                                    // Refreshes the list rows after a successful extraction.
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onItemFailure(String result, String outputPath) {
                                    Log.d(TAG, result);
                                    // A wrong password comes back here and reopens the dialog with
                                    // isBadPwd set, so the user can retry until extraction works
                                    // or the input is left empty.
                                    handleExtractError(result, outputPath, zipFile, header);

                                }
                            };
                            // The dialog closes before extraction starts, and ExtractTask shows
                            // its own progress dialog.
                            PasswordDialog.dismissIfShown(getActivity());
                            extractWithPassword(zipFile, header, actionListener, pwd);
                        } else {
                            PasswordDialog.dismissIfShown(getActivity());
                        }
                    }

                    private void extractWithPassword(ZipFile zipFile, FileHeader header,
                            ZipListeners.ZipActionListener actionListener, String pwd) {
                        // The password is stored on the header itself, which ExtractTask hands to
                        // zip4j.
                        header.setPassword(pwd.toCharArray());
                        new ExtractTask((AppCompatActivity) getActivity(), zipFile, cacheDir, actionListener, header).execute();
                    }

                });
    }

    private void handleExtractError(String result, String outputPath, final ZipFile zipFile, final FileHeader header) {
        // Removes whatever the failed extraction wrote at its target path, off the UI thread.
        if (!TextUtils.isEmpty(outputPath)) {
            ZipUtil.deleteInBackground(new File(outputPath));
        }
        // The two checks are independent. A message matching neither one only triggers the
        // deletion, with no toast.
        if(!TextUtils.isEmpty(result) && result.contains(UNSUPPORTED_MESSAGE)) {
            Toast.makeText(getActivity(), getString(R.string.wv_unsupported_compression), Toast.LENGTH_SHORT).show();
        }
        if (!TextUtils.isEmpty(result) && result.contains(WRONG_PASSWORD_MESSAGE)) {
            requestPassword(zipFile, header, true);
        }
    }

    private boolean navigateTo(ZipEntryNode newNode) {

        boolean success = false;
        // Read before setCurrentNode changes it, so the slide direction can be chosen.
        int curNodeID = adapter.getCurrentNode().getId();

        if (adapter.setCurrentNode(newNode)) {
            boolean goingUp = false;
            // Node ids are compared. Moving from id 7 to id 3 counts as going up, so the old list
            // slides out to the right and the new one slides in from the left.
            if (newNode.getId() < curNodeID) {
                // this is a navigate up operation
                goingUp = true;
            }

            listView.startAnimation(goingUp ? slideRightOut : slideLeftOut);

            // The old list is removed and a new one is inflated. The adapter and click listener
            // are bound to it before it goes back at listIndex, so listView always refers to the
            // list on screen.
            parentView.removeView(listView);
            listView = (ListView) getActivity().getLayoutInflater().inflate(R.layout.wv_zip_list_view, parentView, false);

            bindAdapter();
            adapter.notifyDataSetChanged();
            parentView.addView(listView, listIndex);

            listView.startAnimation(goingUp ? slideLeftIn : slideRightIn);

            updateTitle();

            success = true;
        }
        // Returns false, with no view change, when the adapter rejects the node.
        return success;
    }

    private void updateTitle() {
        ZipEntryNode newNode = adapter.getCurrentNode();
        if (newNode != null) {
            titleView.setText(newNode.getName());
        }
    }

    @Override
    public void onItemSuccess(String outputPath, String inputPath) {
        // When this fragment itself is the listener, inputPath serves as the name for the MIME
        // lookup.
        openFile(outputPath, inputPath);
    }

    public void openFile(String path, String fileName) {
        // Without a FileProvider authority nothing is opened, and the failure is only logged.
        String authority = ServerConfig.getInstance().getAuthority();
        if (!TextUtils.isEmpty(authority)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file is shared as a FileProvider content URI, and read access comes from the
            // flag set below.
            Uri uri = FileProvider.getUriForFile(getActivity(), authority, new File(path));
            // The MIME type comes from the name passed in, not from path, whose file name
            // ExtractTask generates.
            String mimeType = ZipUtil.getMimeTypeFromFileName(fileName);

            // A nested archive gets the extras that ZipViewer.onCreate reads. Setting delete to
            // false makes that viewer's cleanUpCache keep the zip folder, which holds the nested
            // file itself.
            if ("application/zip".equalsIgnoreCase(mimeType) || "application/x-zip-compressed".equalsIgnoreCase(mimeType)) {
                intent.putExtra(ZipViewer.FILE_PATH_EXTRA, path);
                intent.putExtra("delete", false);
                intent.putExtra(ZipViewer.FILE_NAME_EXTRA, ZipUtil.getFileName(fileName));
            }

            intent.setDataAndType(uri, mimeType);
            // setFlags replaces any earlier flags, leaving only the read grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            List<ResolveInfo> resolved = ActivityResolver.queryActivities((Context) getActivity(), intent);

            // If a share intent is available, a chooser offers the view targets with the labeled
            // share entry first. Otherwise the view intent starts directly when any activity
            // resolves it, and if none does a toast reports that.
            Intent shareIntent = IntentBuilder.buildShareIntent(getActivity(), intent, ZipUtil.getFileName(fileName));
            if (shareIntent != null) {
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
                LabeledIntent labeledShareIntent = new LabeledIntent(shareIntent, shareIntent.getPackage(), getString(R.string.wv_message_view_attachment_upload_to_sharefile_action),
                        Menu.NONE);
                Intent[] targetIntents = { labeledShareIntent };
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents);

                // Started from the activity, so the result reaches ZipViewer.onActivityResult,
                // which forwards it here.
                getActivity().startActivityForResult(chooserIntent, 1);

            } else if (resolved != null && resolved.size() > 0) {

                try {
                    getActivity().startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.wv_slide_right_in, android.R.anim.fade_in);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Activity not found " + intent.toUri(0) + e.getLocalizedMessage());
                    Toast.makeText(getActivity(), R.string.wv_activity_not_found, Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e(TAG, "Activity not found " + intent.toUri(0));
                Toast.makeText(getActivity(), R.string.wv_activity_not_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e(TAG, "Authority for file provider is null");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Plays the reverse of the transition used when the file was opened.
        getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.wv_slide_right_out);
    }

    @Override
    public void onItemFailure(String result, String outputPath) {
        // Failure handler used when this fragment is passed directly as a listener. It only logs
        // and shows a toast, without the cleanup and reprompt of handleExtractError.
        Log.e(TAG, result);
        Toast.makeText(getActivity(), R.string.wv_unzip_failed, Toast.LENGTH_SHORT).show();
    }

    public boolean navigateUp() {
        boolean success = false;
        // Asks the tree for the location linked to the current node and navigates to the node
        // there. It returns false when there is no tree, no location, or navigateTo refuses, and
        // ZipViewer then falls back to default back handling.
        ZipEntryTree rootNode = host.getTree();
        if (rootNode != null) {
            ZipEntryNode currentNode = adapter.getCurrentNode();
            ZipEntryNode.Location loc = rootNode.getLocation(currentNode);
            if (loc != null) {
                ZipEntryNode newNode = rootNode.getEntry(loc);
                success = navigateTo(newNode);
            }
        }
        return success;
    }

    private void extractEntry(final FileHeader header) {
        // On success the output path is cached under the entry name so the next click can reuse
        // it. Failure goes through handleExtractError, so a wrong password already stored on the
        // header also leads to a prompt.
        ZipListeners.ZipActionListener actionListener = new ZipListeners.ZipActionListener() {

            @Override
            public void onItemSuccess(String output, String input) {
                String key = header.getFileName();
                passwordCache.put(key, new CachedEntry(output, input));
                openFile(output, input);
            }

            @Override
            public void onItemFailure(String result, String outputPath) {
                Log.d(TAG, result);
                handleExtractError(result, outputPath, host.getZipFile(), header);
            }
        };
        // Extraction writes into cacheDir, the same folder whose files the cache lookups check.
        new ExtractTask((AppCompatActivity) getActivity(), host.getZipFile(), cacheDir, actionListener, header).execute();
    }
}
