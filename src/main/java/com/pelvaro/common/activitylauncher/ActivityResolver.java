/*
 * Shows a dialog that lists the activities able to handle an intent and launches the one picked.
 * create() stores the intent in the fragment arguments and adds the fragment. onCreate builds a
 * ResolverAdapter, first unwrapping an ACTION_CHOOSER intent into its EXTRA_INTENT target. With no
 * matches it shows a toast and dismisses. With one match it launches directly, unless that match
 * is the component IntentBuilder resolves. With several it first tries a choice remembered in
 * PreferredActivityStore. On "always", handleChoice saves a filter and component name to that
 * store, and every launch goes through the LaunchCallback when one is set, otherwise through
 * startActivity.
 */
package com.pelvaro.common.activitylauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.common.IntentBuilder;
import com.pelvaro.media.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The primary responsibility of this class is to resolve the activity used to open a response. The
 * Android implementation will go to PackageManager, find the matching app and will either ask User 
 * to select one app from the list of supporting apps or depending upon the handler settings it will
 * choose an app and launch it.
 * 
 * In addition, this class also provides methods to extract target intent from the ACTION_CHOOSER
 * intent.
 */
public class ActivityResolver extends DialogFragment {

    /**
     * Serves as the log tag and as the fragment tag, so create() and dismiss() find the current
     * dialog by this string.
     */
    private static final String TAG = ActivityResolver.class.getName();

    /**
     * Shows the activity resolver dialog.
     * 
     * @param activity: reference to the parent activity.
     * @param intent: intent for which the activities must be filtered.
     * @return ActivityResolver
     */
    public static ActivityResolver create(Activity activity, Intent intent) {
        // Any dialog already shown under TAG is dismissed before the new one is added. When the
        // activity is finishing, nothing is added and the fragment found by tag is returned, which
        // may be null. commitAllowingStateLoss lets this run even after the activity has saved its
        // state.
        FragmentManager mgr = activity.getFragmentManager();
        ActivityResolver ar = (ActivityResolver) mgr.findFragmentByTag(TAG);
        if (!activity.isFinishing()) {
            if (ar != null) {
                ar.dismissAllowingStateLoss();
            }
            Bundle b = new Bundle();
            // ensureIntent reads the intent back under the same "intent" key.
            b.putParcelable("intent", intent);
            ar = new ActivityResolver();
            ar.setArguments(b);
            FragmentTransaction trans = mgr.beginTransaction();
            trans.add(ar, TAG);
            trans.commitAllowingStateLoss();
        }
        return ar;
    }

    private ListView listView;

    /**
     * The two button fields are looked up only when alwaysOption is true and stay null otherwise,
     * so every use of them is guarded by that flag.
     */
    private View alwaysButton;

    private View justOnceButton;

    private int launcherIconDensity;

    private ResolverAdapter adapter;

    /**
     * Row index picked with the Always/Just once buttons pending. It is saved in
     * onSaveInstanceState and restored in restoreSelection.
     */
    protected int selectedPosition = ListView.INVALID_POSITION;

    /**
     * Row view that currently shows the check mark, so selectItem can hide it on the next pick.
     */
    private View selectedView;

    /**
     * Cleared for ACTION_CHOOSER intents, which turns a tap into an immediate one-time launch and
     * hides the button bar.
     */
    private boolean alwaysOption = true;

    /**
     * Set through setListener. When it is null, or the activity is finishing, launches fall back
     * to the fragment's startActivity.
     */
    private LaunchCallback listener;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Must be set before createAdapter, because the adapter's constructor reads packageManager
        // while it builds its items.
        packageManager = getActivity().getPackageManager();
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // loadDrawable uses this density to fetch icons at the launcher's large-icon size.
        launcherIconDensity = am.getLauncherLargeIconDensity();
        String action = getTargetIntent().getAction();
        Boolean isPlayStoreApp = false;
        if (getTargetIntent().getExtras() != null) {
            // Read from the extras and passed to IntentBuilder.resolveComponentWithFlag in the
            // single-match case.
            isPlayStoreApp = getTargetIntent().getExtras().getBoolean("isPlayStoreApp");
        }
        // The chooser is built only to get the ACTION_CHOOSER action string for the comparison
        // below.
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_CHOOSER), "ACTION_CHOOSER");
        if (!TextUtils.isEmpty(action) && action.equals(chooser.getAction())) {
            // if android.intent.action.CHOOSER then don't show always/just once options and always load the list activity of app chooser.
            alwaysOption = false;
        }
        // For a chooser intent, createAdapter replaces launchIntent with the unwrapped target, so
        // later getTargetIntent calls return that target rather than the chooser.
        adapter = createAdapter(getTargetIntent());
        if (adapter != null) {
            if (adapter.getCount() == 0) {
                Toast.makeText(getActivity(), getString(R.string.wv_missing_app), Toast.LENGTH_SHORT).show();
                ActivityResolver.dismiss(getActivity());
            } else if (adapter.getCount() == 1) {
                // With exactly one candidate, the dialog stays up only when that candidate equals
                // the component IntentBuilder resolves. Otherwise it launches at once and
                // dismisses.
                ComponentName component = IntentBuilder.resolveComponentWithFlag(getActivity(), isPlayStoreApp);
                if (component != null && component.equals(adapter.getIntentAt(0).getComponent())) {
                    ; // do nothing just show the activity resolver dialog
                } else {
                    launchTarget(adapter.getIntentAt(0));
                    ActivityResolver.dismiss(getActivity());
                }
            } else {
                try {
                    // The stored package string is the flattenToShortString form written by
                    // handleChoice, so it can be turned back into a component here. Any failure is
                    // only logged, and the list is shown instead.
                    String pkg = PreferredActivityStore.getInstance(getActivity()).findPackageFor(createFilter(getTargetIntent()));
                    if (!TextUtils.isEmpty(pkg)) {
                        // getTargetIntent returns the field itself, so setComponent also changes
                        // the stored launch intent.
                        Intent launch = getTargetIntent();
                        launch.setComponent(ComponentName.unflattenFromString(pkg));
                        launchTarget(launch);
                        ActivityResolver.dismiss(getActivity());
                    }
                } catch (Exception ex) {
                    Log.w(TAG, "Failed to find preferred intent " + ex.getLocalizedMessage());
                }
            }
        } else {
            // A null adapter means the chooser extras held something other than Intent objects.
            // setLaunchIntent was not reached, so the original intent is launched unchanged.
            if (listener != null && !getActivity().isFinishing()) {
                listener.launch(getTargetIntent());
            } else {
                startActivity(getTargetIntent());
            }
            ActivityResolver.dismiss(getActivity());
        }
    }

    /**
     * Reads the index that onSaveInstanceState wrote, where -1 (ListView.INVALID_POSITION) means
     * nothing was picked. It must run after setupListView, which disables the buttons, so that a
     * restored pick turns them back on.
     */
    private void restoreSelection(Bundle savedInstance) {
        if (savedInstance != null) {
            int selected = savedInstance.getInt("selectedPosition", -1);
            if (-1 != selected) {
                selectedPosition = selected;
                adapter.setCheckedPosition(selected);
                if (alwaysOption) {
                    justOnceButton.setEnabled(true);
                    alwaysButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when nothing is selected, in which case the -1 stored makes
        // restoreSelection do nothing.
        outState.putInt("selectedPosition", selectedPosition);
    }

    /**
     * Returns null when the chooser's EXTRA_INTENT is not an Intent, or when any
     * EXTRA_INITIAL_INTENTS element is not one. Otherwise it returns an adapter over the chooser
     * target plus its initial intents, or over the plain intent.
     */
    private ResolverAdapter createAdapter(Intent launchIntent) {
        Log.d(TAG, "Intent received when building the adapter: " + launchIntent + " getAction(): " + launchIntent.getAction());
        ResolverAdapter ra = null;
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_CHOOSER), "ACTION_CHOOSER");
        if (chooser.getAction().equals(launchIntent.getAction())) {
            // This is a chooser intent so get the target and intial intents.
            Parcelable targetParcelable = launchIntent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (!(targetParcelable instanceof Intent)) {
                Log.w(TAG, "Target is not an intent: " + targetParcelable);
            } else {
                Intent target = (Intent) targetParcelable;
                Parcelable[] initialParcelables = launchIntent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
                Intent[] initialIntents = null;
                if (initialParcelables != null) {
                    initialIntents = new Intent[initialParcelables.length];
                    for (int i = 0; i < initialParcelables.length; i++) {
                        Parcelable targetParcel = initialParcelables[i];
                        if (!(targetParcel instanceof Intent)) {
                            Log.w(TAG, "Initial intent #" + i + " not an Intent: " + targetParcel);
                            // A single bad element drops the whole chooser, and ra is still null
                            // at this point.
                            return ra;
                        }
                        final Intent in = (Intent) targetParcel;
                        initialIntents[i] = in;
                    }
                }
                setLaunchIntent(target);
                // The app's own uid is passed as launchUid, the caller identity used for the
                // per-activity permission checks.
                ra = new ResolverAdapter(getActivity(), target, initialIntents, null, getActivity().getApplicationInfo().uid);
            }
        } else {
            ra = new ResolverAdapter(getActivity(), launchIntent, null, null, getActivity().getApplicationInfo().uid);
        }
        return ra;
    }

    /**
     * The callback is used only while the host activity is not finishing; in every other case
     * startActivity is called directly.
     */
    private void launchTarget(Intent target) {
        if (listener != null && !getActivity().isFinishing()) {
            listener.launch(target);
        } else {
            startActivity(target);
        }
    }

    /**
     * Builds the lookup key for a remembered choice from action, categories, resolved MIME type and
     * scheme, each only when present. The file and content schemes are left out when a type is
     * present. A malformed type is logged and left out of the key.
     */
    private ComparableIntentFilter createFilter(Intent launchIntent) {
        ComparableIntentFilter filter = new ComparableIntentFilter();
        String action = launchIntent.getAction();
        if (!TextUtils.isEmpty(action)) {
            filter.addAction(action);
        }
        Set<String> categories = launchIntent.getCategories();
        if (categories != null) {
            for (String cat : categories) {
                filter.addCategory(cat);
            }
        }
        String type = launchIntent.resolveType(getActivity());
        if (!TextUtils.isEmpty(type)) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Log.w(TAG, e.getLocalizedMessage());
            }
        }
        String scheme = launchIntent.getScheme();
        if (!TextUtils.isEmpty(scheme)
                && (TextUtils.isEmpty(type) || (!"file".equals(scheme) && !"content".equals(scheme)))) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    /**
     * Reads the intent lazily from the arguments on first use. After that it returns the field,
     * which createAdapter may have replaced.
     */
    private Intent getTargetIntent() {
        ensureIntent();
        return launchIntent;
    }

    private Intent launchIntent;

    private void ensureIntent() {
        if (launchIntent == null) {
            // Get launchIntent from fragment arguments
            launchIntent = (Intent) getArguments().getParcelable("intent");
        }
    }

    /**
     * Dismisses the activity resolver dialog.
     * 
     * @param activity: reference to the parent activity.
     */
    @SuppressLint("NewApi")
    public static void dismiss(Activity activity) {
        // A destroyed activity returns early; isDestroyed exists only from API 17, hence the
        // version check and the lint suppression.
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                return;
            }
            ActivityResolver ar = (ActivityResolver) activity.getFragmentManager().findFragmentByTag(TAG);
            if (ar != null) {
                ar.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wv_resolve_activity, parent, false);
        // The button bar is shown and wired only for non-chooser intents, and both buttons share
        // one listener.
        if (alwaysOption) {
            alwaysButton = v.findViewById(R.id.wv_always);
            justOnceButton = v.findViewById(R.id.wv_just_once);
            v.findViewById(R.id.wv_bottom).setVisibility(View.VISIBLE);
            View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    int id = v.getId();
                    // The clicked view's id picks the mode: the Always button remembers the
                    // choice, while Just once only launches.
                    launchChoice(selectedPosition, id == R.id.wv_always);

                }
            };
            alwaysButton.setOnClickListener(buttonOnClickListener);
            justOnceButton.setOnClickListener(buttonOnClickListener);
        }
        if (getDialog() != null) {
            // Strips the title, makes the window background transparent and dims what lies behind
            // the dialog to 0.3.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            layoutParams.dimAmount = 0.3f;
            getDialog().getWindow().setAttributes(layoutParams);
        }
        setupListView(v);
        restoreSelection(savedInstanceState);
        // setupListView leaves listView null when the adapter is null or empty. onCreate has then
        // already handled that case, so the dialog is only dismissed.
        if (listView != null) {
            listView.setAdapter(adapter);
        } else {
            Log.e(TAG, "ListView is null");
            ActivityResolver.dismiss(getActivity());
        }
        return v;
    }

    /**
     * Only a non-empty adapter gets a list view, and a null or empty adapter leaves listView null
     * for onCreateView to handle. The buttons start disabled until a row is picked. Without the
     * button bar, the list's margins are zeroed.
     */
    private void setupListView(View v) {
        if (adapter != null && adapter.getCount() > 0) {
            listView = (ListView) v.findViewById(R.id.wv_resolver_list_view);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                    // With the buttons shown, a tap only selects the row; for a chooser the tap
                    // launches at once as a one-time choice.
                    if (alwaysOption) {
                        selectItem(view, position);
                    } else {
                        launchChoice(position, false);
                    }
                }
            });
            if (alwaysOption) {
                justOnceButton.setEnabled(false);
                alwaysButton.setEnabled(false);
            } else {
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
            }

        }
    }

    /**
     * The first pick goes through the adapter (checkedPosition plus a refresh) so the row rebinds
     * with its check mark. Later picks swap the check mark's visibility directly between the old
     * and new row views.
     */
    private void selectItem(View view, int position) {
        selectedPosition = position;
        justOnceButton.setEnabled(true);
        alwaysButton.setEnabled(true);
        if (selectedView != null) {
            selectedView.findViewById(R.id.wv_app_select).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.wv_app_select).setVisibility(View.VISIBLE);
        } else {
            adapter.setCheckedPosition(selectedPosition);
            adapter.notifyDataSetChanged();
        }
        selectedView = view;
    }

    /**
     * Does nothing if the activity is finishing; otherwise it launches the item at the position
     * and then closes the dialog.
     */
    void launchChoice(int position, boolean choice) {
        Activity activity = getActivity();
        if (!activity.isFinishing()) {
            ResolveInfo info = adapter.getResolveInfo(position);
            handleChoice(info, adapter.getIntentAt(position), choice);
            ActivityResolver.dismiss(activity);
        }
    }

    // activityName should be flattened string for the activity. See
    // ComponentName#flattenToShortString and ComponentName#flattenToString
    protected void handleChoice(ResolveInfo info, Intent targetIntent, boolean always) {
        // Only an "always" choice is persisted, and the launch below happens in both modes.
        if (always) {
            // Remember the choice as a filter built from the target intent's action, categories, type and scheme.
            ComparableIntentFilter filter = new ComparableIntentFilter();
            final String action = targetIntent.getAction();
            if (action != null) {
                filter.addAction(action);
            }
            final Set<String> categories = targetIntent.getCategories();
            if (categories != null) {
                for (String cat : categories) {
                    filter.addCategory(cat);
                }
            }
            // The match category comes from ResolveInfo.match, filled because queries pass
            // GET_RESOLVED_FILTER. The MIME type is stored only when the activity matched on type.
            final int cat = info.match & IntentFilter.MATCH_CATEGORY_MASK;
            final Uri data = targetIntent.getData();
            if (cat == IntentFilter.MATCH_CATEGORY_TYPE) {
                String mimeType = targetIntent.resolveType(getActivity());
                if (mimeType != null) {
                    try {
                        filter.addDataType(mimeType);
                    } catch (IntentFilter.MalformedMimeTypeException e) {
                        Log.w(TAG, e);
                        // A malformed type discards the filter, so nothing is saved, but the
                        // target is still launched.
                        filter = null;
                    }
                }
            }
            if (filter != null && data != null && data.getScheme() != null
                    && (cat != IntentFilter.MATCH_CATEGORY_TYPE || (!"file".equals(data.getScheme()) && !"content".equals(data.getScheme())))) {
                filter.addDataScheme(data.getScheme());
            }

            if (filter != null) {
                // getIntentAt always sets an explicit component, so this name is the chosen
                // activity. onCreate reads it back with unflattenFromString.
                String activityName = targetIntent.getComponent().flattenToShortString();
                PreferredActivity pa = new PreferredActivity(activityName, filter, info.match);
                try {
                    PreferredActivityStore.getInstance(getActivity()).addEntry(pa);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to save user preference" + e.getLocalizedMessage());
                }
            }
        }
        if (targetIntent != null) {
            launchTarget(targetIntent);
        }
    }

    private void setLaunchIntent(Intent intent) {
        launchIntent = intent;
    }

    public void setListener(LaunchCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns the default-category matches, and for intents without a component also appends
     * matches for the app's custom category. That second query omits MATCH_DEFAULT_ONLY. When
     * there are no default matches, any custom-category activity from this app's package is set as
     * the component of the passed-in intent. The category is also added to it, so the caller's
     * intent is changed and the last such entry wins.
     */
    public static List<ResolveInfo> queryActivities(Context context, Intent original) {
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> dataList = pm.queryIntentActivities(original, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        if (original.getComponent() == null) {
            Intent baseIntent = new Intent(original);
            baseIntent.addCategory("com.pelvaro.media.custom.category");
            List<ResolveInfo> noDefaultlist = pm.queryIntentActivities(baseIntent, PackageManager.GET_RESOLVED_FILTER);
            if (dataList.isEmpty() && noDefaultlist.size() > 0) {
                for (ResolveInfo info : noDefaultlist) {
                    ActivityInfo ai = info.activityInfo;
                    if (ai.packageName.equals(context.getPackageName())) {
                        original.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
                        original.addCategory("com.pelvaro.media.custom.category");
                    }
                }
            }
            dataList.addAll(noDefaultlist);
        }
        return dataList;
    }

    /**
     * Builds its rows once, in the constructor, and holds them in items; position indexes items
     * throughout.
     */
    private final class ResolverAdapter extends BaseAdapter {

        private final Intent baseIntent;

        private final Intent[] initialIntents;

        private final LayoutInflater inflater;

        /**
         * Used instead of a package query when non-null; both calls in createAdapter pass null.
         */
        private final List<ResolveInfo> fixedList;

        private final int launchUid;

        List<ListItem> items;

        private int checkedPosition = ListView.INVALID_POSITION;

        List<ResolveInfo> displayList;

        public ResolverAdapter(Context context, Intent intent, Intent[] initialIntents, List<ResolveInfo> rList, int launchUid) {
            // The intent is copied here, so later component changes to the fragment's launch
            // intent don't reach rows built from baseIntent.
            baseIntent = new Intent(intent);
            this.initialIntents = initialIntents;
            this.fixedList = rList;
            this.launchUid = launchUid;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = new ArrayList<ListItem>();
            buildItems();
        }

        public void setCheckedPosition(int pos) {
            checkedPosition = pos;
        }

        // create a list of items to be displayed
        private void buildItems() {
            // Pipeline: query, drop entries the caller may not start, keep the leading run of
            // equal priority and default flag, sort by label, group equal labels, then append
            // initial intents.
            items.clear();
            List<ResolveInfo> currentLauncherList = null;
            if (fixedList != null) {
                currentLauncherList = fixedList;
                displayList = currentLauncherList;
            } else {
                currentLauncherList = queryActivities(getActivity(), baseIntent);
                displayList = currentLauncherList;
                if (displayList != null) {
                    // Walks backwards so removing index i doesn't shift the entries still to be
                    // checked.
                    for (int i = displayList.size() - 1; i >= 0; i--) {
                        ActivityInfo ai = displayList.get(i).activityInfo;
                        int granted;
                        try {
                            // ActivityManager.checkComponentPermission is called by reflection;
                            // any exception falls back to checkComponentAccess, which applies the
                            // same uid, export and permission checks.
                            Method method = Class.forName("android.app.ActivityManager").getMethod("checkComponentPermission", String.class, int.class, int.class, boolean.class);
                            granted = ((Integer) method.invoke(null, ai.permission, launchUid, ai.applicationInfo.uid, ai.exported));
                        } catch (Exception ex) {
                            Log.e(TAG, "Failed to find permission " + ex.getLocalizedMessage(), ex);
                            granted = checkComponentAccess(ai);
                        }
                        if (granted != PackageManager.PERMISSION_GRANTED) {
                            // displayList is copied before the first removal, so it keeps the
                            // unfiltered entries while currentLauncherList is trimmed.
                            if (displayList == currentLauncherList) {
                                displayList = new ArrayList<ResolveInfo>(displayList);
                            }
                            currentLauncherList.remove(i);
                        }
                    }
                }
            }
            if (currentLauncherList != null) {
                int N = currentLauncherList.size();
                if (N > 0) {
                    ResolveInfo r0 = currentLauncherList.get(0);
                    for (int i = 1; i < N; i++) {
                        ResolveInfo ri = currentLauncherList.get(i);
                        Log.v(TAG, r0.activityInfo.name + "=" + r0.priority + "/" + r0.isDefault + " vs " + ri.activityInfo.name + "=" + ri.priority + "/" + ri.isDefault);
                        // At the first entry whose priority or isDefault differs from the first
                        // entry, that entry and all after it are removed. Example: priorities
                        // 5,5,0,5 leave the first two, with N becoming 2, which also ends the
                        // outer loop.
                        if (r0.priority != ri.priority || r0.isDefault != ri.isDefault) {
                            while (i < N) {
                                if (displayList == currentLauncherList) {
                                    displayList = new ArrayList<ResolveInfo>(displayList);
                                }
                                currentLauncherList.remove(i);
                                N--;
                            }
                        }
                    }
                    if (N > 1) {
                        Collections.sort(currentLauncherList, new ResolveInfo.DisplayNameComparator(packageManager));
                    }

                    // Runs of equal labels become one group, with a null label replaced by the
                    // package name. Example: sorted labels A,A,B give groups 0..1 and 2..2.
                    r0 = currentLauncherList.get(0);
                    CharSequence r0Label = r0.loadLabel(packageManager);
                    int start = 0;
                    for (int i = 1; i < N; i++) {
                        if (r0Label == null) {
                            r0Label = r0.activityInfo.packageName;
                        }
                        ResolveInfo ri = currentLauncherList.get(i);
                        CharSequence riLabel = ri.loadLabel(packageManager);
                        if (riLabel == null) {
                            riLabel = ri.activityInfo.packageName;
                        }
                        if (riLabel.equals(r0Label)) {
                            continue;
                        }
                        addGroup(currentLauncherList, start, i - 1, r0, r0Label);
                        r0 = ri;
                        r0Label = riLabel;
                        start = i;
                    }
                    addGroup(currentLauncherList, start, N - 1, r0, r0Label);
                }
            }
            // Initial intents are appended after the queried rows. Null or unresolvable ones are
            // skipped, and a LabeledIntent supplies its own label and icon resource.
            if (initialIntents != null) {
                for (int i = 0; i < initialIntents.length; i++) {
                    Intent ii = initialIntents[i];
                    if (ii == null) {
                        continue;
                    }
                    ActivityInfo ai = ii.resolveActivityInfo(packageManager, 0);
                    if (ai == null) {
                        Log.w("ResolverActivity", "No activity found for " + ii);
                        continue;
                    }
                    ResolveInfo ri = new ResolveInfo();
                    ri.activityInfo = ai;
                    if (ii instanceof LabeledIntent) {
                        LabeledIntent li = (LabeledIntent) ii;
                        ri.resolvePackageName = li.getSourcePackage();
                        ri.labelRes = li.getLabelResource();
                        ri.nonLocalizedLabel = li.getNonLocalizedLabel();
                        ri.icon = li.getIconResource();
                    }
                    items.add(new ListItem(ri, ri.loadLabel(packageManager), ii));
                }
            }
        }

        /**
         * Same uid is granted, an unexported activity is denied, and one with no permission is
         * granted. Otherwise the result depends on whether launchUid holds the activity's
         * permission.
         */
        private int checkComponentAccess(ActivityInfo ai) {
            if (ai.applicationInfo.uid == launchUid) {
                return PackageManager.PERMISSION_GRANTED;
            }
            if (!ai.exported) {
                return PackageManager.PERMISSION_DENIED;
            }
            if (ai.permission == null) {
                return PackageManager.PERMISSION_GRANTED;
            }
            return getActivity().checkPermission(ai.permission, android.os.Process.myPid(), launchUid);
        }

        private void addGroup(List<ResolveInfo> list, int start, int end, ResolveInfo ro, CharSequence roLabel) {
            // end is inclusive, so the group size is end - start + 1; a one-entry group adds a
            // single row.
            final int num = end - start + 1;
            if (num == 1) {
                // No need to check for duplicates.
                items.add(new ListItem(ro, roLabel, null));
            } else {
                CharSequence rcLabel = ro.activityInfo.applicationInfo.loadLabel(packageManager);
                if (rcLabel != null) {
                    HashSet<CharSequence> duplicates = new HashSet<CharSequence>();
                    duplicates.add(rcLabel);
                    for (int i = start + 1; i <= end; i++) {
                        ResolveInfo ri = list.get(i);
                        CharSequence riLabel = ri.activityInfo.applicationInfo.loadLabel(packageManager);
                        if (riLabel == null || duplicates.contains(riLabel)) {
                            break;
                        }
                        duplicates.add(riLabel);
                    }
                    duplicates.clear();
                }
                // Each entry of a multi-entry group gets its own row, and all of them carry the
                // group's shared label.
                for (int i = start; i <= end; i++) {
                    ResolveInfo ri = list.get(i);
                    items.add(new ListItem(ri, roLabel, null));
                }
            }
        }

        public ResolveInfo getResolveInfo(int position) {
            return items.get(position).resolveInfo;
        }

        /**
         * Each call returns a new intent, from the row's own intent for initial intents or from
         * baseIntent otherwise. It gets FLAG_ACTIVITY_PREVIOUS_IS_TOP and an explicit component
         * for the row's activity.
         */
        public Intent getIntentAt(int position) {
            ListItem info = items.get(position);
            Intent intent = new Intent(info.intent != null ? info.intent : baseIntent);
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            ActivityInfo ai = info.resolveInfo.activityInfo;
            intent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
            return intent;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its ViewHolder as its tag, so inflation and
            // findViewById happen only for new rows.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.wv_resolve_list_item, parent, false);
                final ViewHolder holder = new ViewHolder(view);
                view.setTag(holder);
            }
            bindView(view, position);
            return view;
        }

        private final void bindView(View view, int position) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            ListItem info = items.get(position);
            holder.labelView.setText(info.label);
            // A missing icon is loaded off the UI thread and cached on the ListItem. The row shows
            // no icon until the reload, and every bind while the icon is still null starts another
            // task.
            if (info.icon == null) {
                new IconLoadTask().execute(info);
            }
            holder.iconView.setImageDrawable(info.icon);
            // The check mark follows checkedPosition, so rebinding keeps the selected row marked.
            if (position == checkedPosition) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Loads one item's icon in the background, then refreshes the whole list on the UI thread
         * so getView rebinds with the cached drawable.
         */
        class IconLoadTask extends AsyncTask<ListItem, Object, ListItem> {

            @Override protected ListItem doInBackground(ListItem... params) {
                return loadIconFor(params);
            }

            @Override protected void onPostExecute(ListItem result) {
                refreshList(result);
            }

            protected ListItem loadIconFor(ListItem... params) {
                ListItem item = params[0];
                if (item.icon == null) {
                    item.icon = loadIcon(item.resolveInfo);
                }
                return item;
            }

            protected void refreshList(ListItem params) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Tries the LabeledIntent's source-package icon first, then the ResolveInfo icon resource
         * from the activity's package, both at launcher density. It ends with ResolveInfo.loadIcon
         * when neither yields a drawable or a package is not found.
         */
        Drawable loadIcon(ResolveInfo info) {
            Drawable dr = null;
            try {
                if (info.resolvePackageName != null && info.icon != 0) {
                    dr = loadDrawable(packageManager.getResourcesForApplication(info.resolvePackageName), info.icon);
                    if (dr != null) {
                        return dr;
                    }
                }
                final int iconRes = info.getIconResource();
                if (iconRes != 0) {
                    dr = loadDrawable(packageManager.getResourcesForApplication(info.activityInfo.packageName), iconRes);
                    if (dr != null) {
                        return dr;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Couldn't find resources for package", e);
            }
            dr = info.loadIcon(packageManager);
            return dr;
        }

        @SuppressLint("NewApi")
        Drawable loadDrawable(Resources resources, int icon) {
            Drawable dr = null;
            try {
                if (Build.VERSION.SDK_INT < 15) {
                    dr = resources.getDrawable(icon);
                } else {
                    dr = resources.getDrawableForDensity(icon, launcherIconDensity);
                }
            } catch (Resources.NotFoundException e) {
                // ignore
            }
            return dr;
        }
    }

    /**
     * Caches the row's icon, label and check-mark views so bindView avoids repeated lookups.
     */
    static class ViewHolder {
        public ImageView iconView;
        public TextView labelView;
        public View checkView;

        public ViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.wv_app_icon);
            labelView = (TextView) view.findViewById(R.id.wv_app_name);
            checkView = view.findViewById(R.id.wv_app_select);
        }
    }

    /**
     * One list row; intent is set only for rows from initial intents, and icon is filled in later
     * by IconLoadTask.
     */
    private static final class ListItem {
        ResolveInfo resolveInfo;
        CharSequence label;
        Drawable icon;
        Intent intent;

        ListItem(ResolveInfo resolveInfo, CharSequence label, Intent source) {
            this.resolveInfo = resolveInfo;
            this.label = label;
            intent = source;
        }
    }

    /**
     * Lets the host take over starting the chosen intent in place of the fragment's startActivity.
     */
    public interface LaunchCallback {
        public void launch(Intent intent);
    }

    /**
     * Assigned in onCreate before the adapter is built, and shared by the fragment and its adapter
     * for labels, icons and resources.
     */
    private PackageManager packageManager;
}
