/*
 * Shows a dialog that lists the activities able to handle an intent and launches the one the user
 * picks. show() adds the fragment under a single tag, with the intent in its arguments. onCreate
 * builds a ResolverAdapter from package-manager queries. It then does one of four things: launches
 * directly (one foreign match, a stored preferred choice, or a chooser intent it cannot unwrap),
 * reports that no app was found, or leaves the list for the user. onCreateView wires the list and
 * the "always" and "just once" buttons to resolveAndLaunch. On "always", handleSelection saves the
 * choice to PreferredActivityStore, keyed by a filter built from the chosen intent. Each launch
 * goes to the LaunchCallback if one is set and the activity is not finishing, and to startActivity
 * otherwise.
 */
package com.pelvaro.commons.activitylauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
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

import com.pelvaro.commons.ResourceIds;
import com.pelvaro.commons.app.HookedDialogFragment;
import com.pelvaro.commons.utils.ComponentUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Dialog fragment whose whole decision about launching is made in onCreate, before any view
 * exists. onCreateView therefore only has to build a list when onCreate left several entries and
 * found no stored preference.
 */
@SuppressWarnings("deprecation")
public class LaunchRequest extends HookedDialogFragment {
    /**
     * Serves both as the log tag and as the fragment tag. show() and dismiss() find the current
     * instance through it, so at most one request per FragmentManager is reachable that way.
     */
    private static final String TAG = LaunchRequest.class.getName();

    private PackageManager packageManager;
    private ResolverAdapter adapter;

    /**
     * Row view that last received the selection mark in selectItem. It is null until the first
     * tap.
     */
    private View selectedView;
    private View alwaysButton;
    private View justOnceButton;
    private ListView listView;

    /**
     * Icon density reported for launcher icons. loadDrawable uses it so list icons load at that
     * density instead of the screen's.
     */
    private int launcherIconDensity;
    /**
     * Adapter position the user has tapped, with -1 meaning none. The buttons launch this
     * position, and onSaveInstanceState saves it across recreation.
     */
    protected int selectedPosition = -1;
    /**
     * Cleared in onCreate when the request is itself a chooser intent. A tap then launches at
     * once, with no footer buttons and no stored preference.
     */
    private boolean showButtons = true;

    /**
     * Read lazily from the arguments by ensureLaunchIntent. createAdapter replaces it with the
     * wrapped target when the request is a chooser intent.
     */
    private Intent launchIntent;
    /**
     * Receiver of the chosen intent. When it is null, or the activity is finishing, the intent
     * goes to startActivity instead.
     */
    private LaunchCallback callback;

    /**
     * Lets the caller take over launching. It receives the fully built intent, with its component
     * already set.
     */
    public interface LaunchCallback {
        public void onIntentChosen(Intent intent);
    }

    /**
     * Show a LaunchRequest. If another request window is already shown, dismisses that window first.
     * @param activity The activity showing the LaunchRequest.
     * @param intent An intent for the LaunchRequest.
     * @return Returns the opened LaunchRequest. Set a callback on it if you want to handle the chosen intent.
     */
    public static LaunchRequest show(Activity activity, Intent intent) {

        // An instance still shown under the same tag is closed first, so two requests never stack.
        FragmentManager fm = activity.getFragmentManager();
        LaunchRequest fragment = (LaunchRequest) fm.findFragmentByTag(TAG);

        if(fragment != null) {
            // Allowing state loss lets this run even after the activity has saved its state, at
            // the cost of the dismissal possibly being dropped on restore.
            fragment.dismissAllowingStateLoss();
        }

        Bundle bundle = new Bundle();
        // ensureLaunchIntent reads the intent back under this same "intent" key.
        bundle.putParcelable("intent", intent);

        fragment = new LaunchRequest();

        fragment.setArguments(bundle);
        // show() commits a fragment transaction that runs later on the main thread. A callback set
        // on the returned instance right after this call is therefore already in place when
        // onCreate runs.
        fragment.show(fm, TAG);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached for the adapter, which uses it for queries, labels, sorting and icons.
        packageManager = getActivity().getPackageManager();

        // launcherIconDensity is read by the adapter's loadDrawable.
        launcherIconDensity = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE))
                .getLauncherLargeIconDensity();

        Intent activityIntent = getLaunchIntent();
        String myAction = activityIntent.getAction();
        // Intent.createChooser returns an intent whose action is ACTION_CHOOSER, so chooserAction
        // holds that action string for the comparison below.
        Intent intent = new Intent("android.intent.action.CHOOSER");
        String chooserAction = Intent.createChooser(intent, "ACTION_CHOOSER").getAction();
        // This check runs before createAdapter, so it sees the outer chooser intent, not the
        // target that createAdapter unwraps.
        if (!TextUtils.isEmpty(myAction) && myAction.equals(chooserAction)) {
            showButtons = false;
        }

        // After this call, getLaunchIntent returns the unwrapped target for a chooser request. The
        // preference lookup below is therefore keyed on the real intent.
        adapter = createAdapter(getLaunchIntent());
        if (adapter != null) {
            // Empty list: tell the user no app was found and close.
            if (adapter.getCount() == 0) {
                Toast.makeText(getActivity(), getString(ResourceIds.StringIds.wc_missing_app),
                        Toast.LENGTH_SHORT).show();
                dismiss(getActivity());
            } else if (adapter.getCount() == 1) {

                // A single match is launched without asking, unless that match is the current
                // activity itself. In that case nothing is launched here, and the dialog goes on
                // to show its one row.
                ComponentName me = ComponentUtils.getActivityComponent(getActivity());
                if(me == null || !me.equals(adapter.getIntentAt(0).getComponent())) {
                    dispatchIntent(adapter.getIntentAt(0));
                    dismiss(getActivity());
                }
            } else {
                try {
                    // Try restoring previously saved preferred intent

                    PreferredActivityStore store = PreferredActivityStore.getInstance(getActivity());
                    // The key is built by buildIntentFilter from the launch intent. It has to
                    // equal the filter that handleSelection stored for an earlier "always" choice.
                    String data = store.getPreferredActivity(buildIntentFilter(getLaunchIntent()));

                    if (!TextUtils.isEmpty(data)) {
                        Intent intent2 = getLaunchIntent();
                        // The stored string is the short flattened component written by
                        // handleSelection. It is set on the launch-intent object itself before
                        // that object is dispatched.
                        intent2.setComponent(ComponentName.unflattenFromString(data));

                        dispatchIntent(intent2);
                        dismiss(getActivity());
                    }

                } catch (Exception e) {
                    // Any failure here only logs. The dialog stays up and the user chooses by
                    // hand.
                    Log.w(TAG, "Failed to find preferred intent " + e.getLocalizedMessage());
                }
            }
        } else {
            // No adapter: launch the intent directly
            if(callback != null && !getActivity().isFinishing()) {
                // Reached only when createAdapter returned null, that is, for a chooser intent
                // whose target or initial intents are not Intents. The original chooser intent is
                // then passed on with the same rule as dispatchIntent.
                callback.onIntentChosen(getLaunchIntent());
            } else {
                startActivity(getLaunchIntent());
            }

            // The dialog is closed in every branch that launched or rejected the intent.
            dismiss(getActivity());
        }
    }

    /**
     * Called from onCreateView after setupList, which has just disabled the buttons. When a
     * position was saved, this marks that row through the adapter and turns the buttons back on.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // -1 is both the "nothing selected" value and the fallback when the key is missing, so
            // a missing key changes nothing.
            int position = savedInstanceState.getInt("selectedPosition", -1);
            if (-1 != position) {
                selectedPosition = position;
                adapter.setCheckedPosition(selectedPosition);

                if (showButtons) {
                    justOnceButton.setEnabled(true);
                    alwaysButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores -1 when nothing is selected, which restoreState ignores.
        outState.putInt("selectedPosition", selectedPosition);
    }

    /**
     * Returns null when a chooser intent carries a target or an initial intent that is not an
     * Intent. Otherwise it returns an adapter whose items are built in its constructor.
     */
    private ResolverAdapter createAdapter(Intent targetIntent) {

        Log.d(TAG, "Intent received when building the adapter: " + targetIntent
                + " getAction(): " + targetIntent.getAction());

        ResolverAdapter stockAdapter = null;
        Intent intent = new Intent("android.intent.action.CHOOSER");
        String chooserAction = Intent.createChooser(intent, "ACTION_CHOOSER").getAction();
        // Only chooser intents are unwrapped. Any other action is listed as it stands.
        if (chooserAction.equals(targetIntent.getAction())) {

            // We need to iterate over the list of Intents that we received and build the list

            Parcelable target = targetIntent.getParcelableExtra(Intent.EXTRA_INTENT);
            // A missing extra also lands here, since null is not an instance of Intent.
            if (!(target instanceof Intent)) {
                Log.w(TAG, "Target is not an intent: " + target);
                return null;
            }

            Intent securedTargetIntent = (Intent) target;
            // Initial intents become extra rows appended after the resolved activities.
            Parcelable[] pa = targetIntent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            Intent[] initialIntents = null;
            if (pa != null) {
                initialIntents = new Intent[pa.length];
                for (int i = 0; i < pa.length; i++) {
                    if (!(pa[i] instanceof Intent)) {
                        Log.w(TAG,
                                "Initial intent #" + i + " not an Intent: " + pa[i]);
                        // A single element that is not an Intent rejects the whole request, not
                        // just that entry.
                        return null;
                    }
                    initialIntents[i] = (Intent) pa[i];
                }
            }
            // From here on, the target stands in for the chooser intent. Preference lookup and the
            // no-adapter fallback both work on it.
            setLaunchIntent(securedTargetIntent);

            // The app's own uid is passed as the userId that buildItems uses in its permission
            // check.
            stockAdapter = new ResolverAdapter(getActivity(),
                    securedTargetIntent, initialIntents,
            /* rList */
                    null, getActivity().getApplicationInfo().uid);
        } else {
            stockAdapter = new ResolverAdapter(getActivity(), targetIntent,
            /* initial intents */
                    null,
            /* rList */
                    null, getActivity().getApplicationInfo().uid);

        }

        return stockAdapter;
    }

    /**
     * The same launch rule as the null-adapter branch of onCreate: callback first, startActivity
     * otherwise.
     */
    private void dispatchIntent(Intent intent) {
        // A finishing activity should not receive the callback, so the fragment starts the
        // activity itself instead.
        if(callback != null && !getActivity().isFinishing()) {
            callback.onIntentChosen(intent);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Builds the lookup key for a stored preference from the action, categories, resolved MIME
     * type and scheme. An empty action, type or scheme is skipped, and the file and content schemes
     * are left out when a type is present. A malformed type is logged, and the
     * filter is still returned without it. handleSelection builds the filter it stores from the
     * chosen intent, so changing either side changes which stored choices are found.
     */
    private ComparableIntentFilter buildIntentFilter(Intent intent) {

        ComparableIntentFilter intentFilter = new ComparableIntentFilter();

        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            intentFilter.addAction(action);
        }

        Set<String> categories = intent.getCategories();
        if (categories != null) {
            Iterator<String> catIterator = categories.iterator();
            while (catIterator.hasNext()) {
                String category = catIterator.next();
                intentFilter.addCategory(category);
            }
        }

        // resolveType takes the MIME type from the intent or, for a content URI, asks the
        // resolver. A null or empty result adds no type.
        String type = intent.resolveType(getActivity());
        if (!TextUtils.isEmpty(type)) {

            try {
                intentFilter.addDataType(type);
            } catch (MalformedMimeTypeException e) {
                Log.w(TAG, e.getLocalizedMessage());
            }
        }

        String scheme = intent.getScheme();
        // Worked example: a content URI with type image/png gives a filter holding the type but no
        // scheme. An http URL with no type gives a filter holding the scheme http.
        if (!TextUtils.isEmpty(scheme)
                && (TextUtils.isEmpty(type) || (!"file".equals(scheme) && !"content".equals(scheme)))) {
            intentFilter.addDataScheme(scheme);
        }

        return intentFilter;
    }

    /**
     * Every reader goes through here, so the arguments are read at most once, unless
     * setLaunchIntent has already set the field.
     */
    private Intent getLaunchIntent() {
        ensureLaunchIntent();
        return launchIntent;
    }

    /**
     * Requires arguments set by show(). Without them, getArguments returns null and this throws.
     */
    private void ensureLaunchIntent() {
        if (launchIntent == null) {
            Bundle arguments = getArguments();
            launchIntent = arguments.getParcelable("intent");
        }
    }

    /**
     * Silently dismisses the LaunchRequest, if possible.
     */
    @SuppressLint("NewApi")
    public static void dismiss(Activity activity) {

        // Does nothing for a null activity, or, on API 17 and later, for a destroyed one. Fragment
        // transactions on a destroyed activity would fail.
        if(activity == null ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }

        FragmentManager fm = activity.getFragmentManager();
        LaunchRequest fragment = (LaunchRequest) fm.findFragmentByTag(TAG);

        // isAdded skips an instance that is found by tag but not yet attached or already removed.
        if(fragment != null && fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedState) {
        // The layout must contain the list, the footer container and both buttons under the ids
        // used below.
        View rootView = layoutInflater.inflate(ResourceIds.LayoutIds.wc_resolve_activity, container, false);

        // The footer is hidden unless made visible here, so a chooser request shows only the list.
        if (showButtons) {
            // Set up the footer.
            alwaysButton = rootView.findViewById(ResourceIds.ViewIds.wv_always);
            justOnceButton = rootView.findViewById(ResourceIds.ViewIds.wv_just_once);
            rootView.findViewById(ResourceIds.ViewIds.wv_bottom)
                    .setVisibility(View.VISIBLE);
            // Reads selectedPosition at click time. The buttons stay disabled until a row is
            // selected, so -1 is not expected here.
            alwaysButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resolveAndLaunch(selectedPosition, true);
                }
            });
            justOnceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resolveAndLaunch(selectedPosition, false);
                }
            });
        }

        // getDialog is null when the fragment is embedded rather than shown as a dialog, and then
        // the window setup is skipped.
        if (getDialog() != null) {
            // Requested here, before the returned view becomes the dialog's content, because
            // window features cannot be requested after content is set.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // make dialog dimmer
            WindowManager.LayoutParams a = getDialog().getWindow().getAttributes();
            // 0.3 dims the screen behind the dialog less than the window's default.
            a.dimAmount = 0.3f;
            getDialog().getWindow().setAttributes(a);
        }

        // Set up the itemlist.
        setupList(rootView);
        // This order matters. setupList disables the buttons, and restoreState must run after it
        // so that a restored selection can enable them again.
        restoreState(savedState);

        // listView stays null whenever the adapter is null or empty. onCreate has already handed on
        // or rejected the launch intent in both cases, so this branch only dismisses the dialog.
        if(listView != null) {
            // Attaching the adapter makes getView run for each visible row, which in turn starts
            // icon loading.
            listView.setAdapter(adapter);
        } else {
            Log.e(TAG, "ListView is null");

            dismiss(getActivity());
        }

        return rootView;
    }

    /**
     * Does nothing when the adapter is null or empty, which leaves listView null for
     * onCreateView's check.
     */
    private void setupList(View root) {
        if (adapter != null && adapter.getCount() > 0) {
            listView = (ListView) root.findViewById(ResourceIds.ViewIds.wv_resolver_list_view);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With buttons, a tap only selects, and a button launches. Without buttons, a
                    // tap launches that row once and saves no preference.
                    if (showButtons) {
                        selectItem(view, position);
                    } else {
                        resolveAndLaunch(position, false);
                    }
                }
            });

            if (showButtons) {
                // Nothing can be launched until a row is selected.
                justOnceButton.setEnabled(false);
                alwaysButton.setEnabled(false);
            } else {
                // Remove the list margins if we don't show buttons.

                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
                // The zeroed margins take the space left by the hidden footer.
                params.setMargins(0, 0, 0, 0);

            }
        }
    }

    /**
     * Moves the selection mark to the tapped row and enables both buttons.
     */
    private void selectItem(View view, int which) {
        selectedPosition = which;
        justOnceButton.setEnabled(true);
        alwaysButton.setEnabled(true);
        // After the first tap, the mark is moved by toggling the old and new row views directly.
        // The first tap goes through the adapter's checked position and a full rebind, since no
        // row view is known yet.
        if (selectedView != null) {
            // A previously selected view exists, move the selection mark directly.
            selectedView.findViewById(ResourceIds.ViewIds.wv_app_select).setVisibility(View.INVISIBLE);
            view.findViewById(ResourceIds.ViewIds.wv_app_select).setVisibility(View.VISIBLE);

        } else {
            // No view selected yet: mark the position through the adapter.
            adapter.setCheckedPosition(selectedPosition);
            adapter.notifyDataSetChanged();
        }

        // Remembered so the next tap can clear this row's mark.
        selectedView = view;
    }

    /**
     * Shared by the buttons and, when buttons are hidden, by row taps. always decides whether the
     * choice is stored.
     */
    void resolveAndLaunch(int which, boolean always) {

        // A finishing activity gets neither launch nor dismissal.
        if(!getActivity().isFinishing()) {

            // Both values come from the same item, so the stored match level belongs to the
            // launched component.
            ResolveInfo info = adapter.getResolveInfo(which);
            Intent intent = adapter.getIntentAt(which);
            handleSelection(info, intent, always);

            // Closes the dialog after dispatch. Launching happens in handleSelection before this
            // point.
            dismiss(getActivity());
        }
    }

    /**
     * With always set, this builds a filter from the chosen intent and stores it with the
     * component before dispatching. The type is added only when the resolve match was by type.
     * buildIntentFilter adds any resolved type, so the two keys agree only in those cases.
     */
    protected void handleSelection(ResolveInfo resolveInfo, Intent choice, boolean always) {

        if (always) {
            ComparableIntentFilter filter = new ComparableIntentFilter();
            if (null != choice.getAction()) {
                filter.addAction(choice.getAction());
            }
            Set<String> categories = choice.getCategories();
            if (categories != null) {
                Iterator<String> it = choice.getCategories().iterator();
                while (it.hasNext()) {
                    String category = it.next();
                    filter.addCategory(category);
                }
            }

            // The mask keeps only the match-category part of the resolver's match value, which is
            // then compared with MATCH_CATEGORY_TYPE.
            int matchFlags = (resolveInfo.match & IntentFilter.MATCH_CATEGORY_MASK);
            Uri data = choice.getData();

            // The MIME type becomes part of the key only for activities that matched on type.
            if (matchFlags == IntentFilter.MATCH_CATEGORY_TYPE) {
                String mimeType = choice.resolveType(getActivity());
                if (null != mimeType) {

                    try {
                        filter.addDataType(mimeType);
                    } catch (MalformedMimeTypeException e) {

                        Log.w(TAG, e);
                        // A null filter means no preference is stored, but the choice is still
                        // dispatched below.
                        filter = null;
                    }
                }
            }

            if (null != filter && null != data && data.getScheme() != null) {
                // As in buildIntentFilter, file and content schemes are left out for type matches,
                // so such a key depends only on action, categories and type.
                if (matchFlags != IntentFilter.MATCH_CATEGORY_TYPE || (!"file".equals(data.getScheme())
                        && !"content".equals(data.getScheme()))) {
                    filter.addDataScheme(data.getScheme());
                }
            }
            
            if (null != filter) {
                // The component comes from getIntentAt, which always sets one. onCreate turns the
                // short flattened string back into a component.
                PreferredActivity pref = new PreferredActivity(choice.getComponent()
                        .flattenToShortString(), filter, resolveInfo.match);
                try {
                    // Storage failure is only logged. The launch still goes ahead.
                    PreferredActivityStore.getInstance(getActivity()).addEntry(pref);
                } catch (Exception ex) {
                    Log.e(TAG, "Failed to save user preference" + ex.getLocalizedMessage());
                }
            }
        }

        // Dispatch happens for both "always" and "just once".
        if(choice != null) {
            dispatchIntent(choice);
        }
    }

    /**
     * Used only in the chooser case, so the unwrapped target replaces the arguments' intent for
     * all later reads.
     */
    private void setLaunchIntent(Intent securedTargetIntent) {

        launchIntent = securedTargetIntent;
    }

    /**
     * Meant to be called on the instance returned by show(), before the pending transaction runs
     * onCreate.
     */
    public void setCallback(LaunchCallback fCallback) {
        this.callback = fCallback;
    }

    /**
     * List model built once in the constructor. items holds one entry per row: resolved activities
     * first (filtered, trimmed, sorted and grouped by label), then any initial intents.
     */
    private final class ResolverAdapter extends BaseAdapter {
        /**
         * Extra chooser intents, each listed as its own row with its own intent.
         */
        private final Intent[] initialIntents;
        /**
         * Ready-made resolve results that bypass querying and filtering. Both constructions in
         * createAdapter pass null.
         */
        private final List<ResolveInfo> presetList;
        private final Intent baseIntent;
        /**
         * The uid checked against each activity's permission.
         */
        private final int userId;

        private final LayoutInflater inflater;
        /**
         * Holds the query result. It is copied before the first removal, so it keeps entries that
         * list loses.
         */
        List<ResolveInfo> resolveList;
        List<ResolveItem> items;

        /**
         * Row that bindView marks as selected, with -1 meaning none.
         */
        private int checkedPosition = -1;

        public ResolverAdapter(Context context, Intent intent, Intent[] initialIntents,
                List<ResolveInfo> rList, int userId) {
            super();

            // A copy, so that queryActivities changing it does not touch the caller's intent.
            baseIntent = new Intent(intent);
            this.initialIntents = initialIntents;
            this.presetList = rList;
            this.userId = userId;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            items = new ArrayList<ResolveItem>();
            // Items are built here, so getCount is valid as soon as the constructor returns, which
            // onCreate relies on.
            buildItems();
        }

        public void setCheckedPosition(int i) {
            checkedPosition = i;
        }

        /**
         * Rebuilds items from scratch each time, since the list is cleared first.
         */
        private void buildItems() {

            items.clear();

            List<ResolveInfo> list = null;
            // Preset results are taken as they are, with no permission filtering.
            if (this.presetList != null) {
                // Do not filter anythings
                list = this.presetList;
                resolveList = list;
            } else {
                // Query android package manager to retrieve the list of resolved activities and
                // filter out the ones lacking appropriate permission to access.
                list = queryActivities((Context) getActivity(), baseIntent);
                resolveList = list;
                // A null list skips all filtering and grouping. Only initial intents then add
                // rows.
                if (list != null) {
                    // Walking from the end means removing index i never shifts an entry that has
                    // not been checked yet.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        ActivityInfo ai = list.get(i).activityInfo;
                        int granted = 0;
                        try {
                            // Looked up by reflection because checkComponentPermission is not
                            // public API. It is called with the activity's permission, the caller
                            // uid, the owner uid and the exported flag.
                            Method method = Class.forName("android.app.ActivityManager")
                                    .getMethod("checkComponentPermission", String.class, int.class,
                                            int.class, boolean.class);
                            Object object = method.invoke(null, ai.permission, this.userId,
                                    ai.applicationInfo.uid, ai.exported);
                            // Zero means granted, matching PackageManager.PERMISSION_GRANTED. Any
                            // other value drops the entry.
                            granted = (Integer) object;
                        } catch (Exception ex) {
                            // If the reflective call fails, granted stays 0 and the entry is kept.
                            Log.e(TAG, "Failed to find permission " + ex.getLocalizedMessage(), ex);
                        }

                        if (granted != 0) {
                            // Access not allowed.
                            if (resolveList == list) {
                                // The copy is taken once, before the first removal, so resolveList
                                // keeps the list as it was before filtering.
                                resolveList = new ArrayList<ResolveInfo>(resolveList);
                            }
                            list.remove(i);
                        }
                    }
                }
            }
            if (list != null) {
                int N = list.size();
                if (N > 0) {
                    ResolveInfo r0 = list.get(0);
                    // Results arrive ordered from best to worst. Every entry from the first one
                    // that differs from entry 0 in priority or default flag is dropped.
                    for (int i = 1; i < N; i++) {
                        ResolveInfo ri = list.get(i);

                        Log.v(TAG, "" + r0.activityInfo.name + "=" + r0.priority + "/"
                                + r0.isDefault + " vs " + ri.activityInfo.name + "=" + ri.priority
                                + "/" + ri.isDefault);

                        if (r0.priority != ri.priority || r0.isDefault != ri.isDefault) {
                            // Removing at the same index until i reaches N cuts the tail. For
                            // priorities 0,0,-1,0, the loop at i=2 removes the last two and leaves
                            // N=2, which also ends the outer loop.
                            while (i < N) {
                                if (resolveList == list) {
                                    resolveList = new ArrayList<ResolveInfo>(resolveList);
                                }
                                list.remove(i);
                                N--;
                            }
                        }
                    }
                    if (N > 1) {
                        // Sorted by display name, so rows with the same label sit next to each
                        // other for the grouping below.
                        Collections.sort(list, new ResolveInfo.DisplayNameComparator(packageManager));
                    }

                    // Check for multiple items
                    r0 = list.get(0);
                    // A null label falls back to the package name, both here and for each later
                    // entry.
                    CharSequence r0Label = r0.loadLabel(packageManager);
                    int start = 0;
                    // Splits the sorted list into runs of equal labels. For Gallery, Gallery,
                    // Photos, the loop adds group 0..1 when it reaches Photos, and the call after
                    // the loop adds 2..2.
                    for (int i = 1; i < N; i++) {
                        if (r0Label == null) {
                            r0Label = r0.activityInfo.packageName;
                        }
                        ResolveInfo ri = list.get(i);
                        CharSequence riLabel = ri.loadLabel(packageManager);
                        if (riLabel == null) {
                            riLabel = ri.activityInfo.packageName;
                        }
                        // Same label as the current run, so the run grows.
                        if (riLabel.equals(r0Label)) {
                            continue;
                        }
                        // Ends the previous run just before the first entry with a different
                        // label.
                        addGroup(list, start, i - 1, r0, r0Label);
                        r0 = ri;
                        r0Label = riLabel;
                        start = i;
                    }
                    // Process last item
                    addGroup(list, start, N - 1, r0, r0Label);
                }
            }

            // Initial intents come after all resolved rows and skip permission filtering and
            // trimming.
            if (initialIntents != null) {
                for (int i = 0; i < initialIntents.length; i++) {
                    Intent ii = initialIntents[i];
                    if (ii == null) {
                        continue;
                    }
                    // An initial intent that resolves to no activity is skipped, not shown.
                    ActivityInfo ai = ii.resolveActivityInfo(packageManager, 0);
                    if (ai == null) {
                        Log.w("ResolverActivity", "No activity found for " + ii);
                        continue;
                    }
                    ResolveInfo ri = new ResolveInfo();
                    ri.activityInfo = ai;
                    // A LabeledIntent supplies its own label and icon. loadLabel and loadIcon read
                    // them from its source package.
                    if (ii instanceof LabeledIntent) {
                        LabeledIntent li = (LabeledIntent) ii;
                        ri.resolvePackageName = li.getSourcePackage();
                        ri.labelRes = li.getLabelResource();
                        ri.nonLocalizedLabel = li.getNonLocalizedLabel();
                        ri.icon = li.getIconResource();
                    }
                    // Keeping the intent here makes getIntentAt launch this intent instead of
                    // baseIntent.
                    items.add(new ResolveItem(ri, ri.loadLabel(packageManager), ii));
                }
            }
        }

        /**
         * Adds the entries from start to end inclusive as rows. Every row in a group is labelled
         * with roLabel.
         */
        private void addGroup(List<ResolveInfo> list, int start, int end, ResolveInfo ro, CharSequence roLabel) {
            final int num = end - start + 1;
            // num is 1 when start equals end.
            if (num == 1) {
                // Only one item, no special processing
                items.add(new ResolveItem(ro, roLabel, null));
            } else {
                // More than one item with the same label, collect the distinct application labels
                CharSequence skipApp = ro.activityInfo.applicationInfo.loadLabel(packageManager);
                if (skipApp != null) {
                    HashSet<CharSequence> labels = new HashSet<CharSequence>();
                    labels.add(skipApp);
                    for (int i = start + 1; i <= end; i++) {
                        ResolveInfo ri = list.get(i);
                        CharSequence thisApp = ri.activityInfo.applicationInfo.loadLabel(packageManager);
                        if (thisApp == null || labels.contains(thisApp)) {
                            break;
                        }
                        labels.add(thisApp);
                    }
                    labels.clear();
                }

                // Each entry in a run of two or more gets its own row, all carrying the same
                // label.
                for (int i = start; i <= end; i++) {
                    ResolveInfo ri = list.get(i);
                    items.add(new ResolveItem(ri, roLabel, null));
                }
            }
        }

        /**
         * Used by resolveAndLaunch for the match value that handleSelection stores.
         */
        public ResolveInfo getResolveInfo(int position) {
            return items.get(position).resolveInfo;
        }

        /**
         * Builds a new intent for a row. It copies the row's own intent, or baseIntent for
         * resolved activities, and makes it explicit.
         */
        public Intent getIntentAt(int position) {
            ResolveItem ritem = items.get(position);
            Intent intent = new Intent(ritem.intent != null ? ritem.intent : baseIntent);
            // FLAG_ACTIVITY_PREVIOUS_IS_TOP is added to every intent built here.
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

            ActivityInfo ai = ritem.resolveInfo.activityInfo;
            // An explicit component means the launch skips resolution and goes straight to the
            // listed activity.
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
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Only new rows are inflated and get a ViewHolder. Recycled rows reuse the one in
            // their tag.
            if (convertView == null) {
                convertView = inflater.inflate(ResourceIds.LayoutIds.wc_resolve_list_item, parent, false);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            bindView(convertView, position);
            return convertView;
        }

        /**
         * Fills a row from its ResolveItem, and the checked position decides whether the row shows
         * the selection mark.
         */
        private final void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            ResolveItem item = items.get(position);

            holder.label.setText(item.label);
            // An item without an icon starts a background load. Its result shows after the rebind
            // that the load's notifyDataSetChanged triggers.
            if (item.icon == null) {
                new IconLoadTask().execute(item);
            }

            // The icon may still be null here, leaving the image empty until loading completes.
            holder.icon.setImageDrawable(item.icon);

            // A row shows the mark only at checkedPosition. Later taps in selectItem move the mark
            // on the views without updating this value.
            if (position == checkedPosition) {
                holder.selectionMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectionMark.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Tries three icon sources in order and returns the first that loads. A missing package at
         * either of the first two steps falls through to the last.
         */
        Drawable loadIcon(ResolveInfo ri) {

            Drawable dr = null;
            try {
                // Try obtain the icon from the package directly
                if (ri.resolvePackageName != null && ri.icon != 0) {
                    // The first source is an icon from a LabeledIntent's source package.
                    dr = loadDrawable(packageManager.getResourcesForApplication(ri.resolvePackageName),
                            ri.icon);
                    if (dr != null) {
                        return dr;
                    }
                }

                // Try obtain the icon from the item
                final int iconRes = ri.getIconResource();
                // The second source is the item's own icon resource, loaded from the activity's
                // package so that it gets the launcher density.
                if (iconRes != 0) {
                    dr = loadDrawable(
                            packageManager.getResourcesForApplication(ri.activityInfo.packageName),
                            iconRes);
                    if (dr != null) {
                        return dr;
                    }
                }
            } catch (NameNotFoundException e) {
                // Logged only, so ri.loadIcon below still supplies an icon.
                Log.e(TAG, "Couldn't find resources for package", e);
            }

            // Fallback on using the icon load method from resolveinfo.
            dr = ri.loadIcon(packageManager);
            // The last resort is the platform's default icon loading for this ResolveInfo.
            return dr;
        }

        /**
         * Returns null when the resource is missing, so loadIcon moves on to its next source.
         */
        @SuppressLint("NewApi")
        Drawable loadDrawable(Resources res, int resId) {
            Drawable dr = null;
            try {
                // getDrawableForDensity exists from API 15 on, and older devices use the default
                // density.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    dr = res.getDrawableForDensity(resId, launcherIconDensity);
                } else {
                    dr = res.getDrawable(resId);
                }
            } catch (NotFoundException e) {
            }
           
            // null here only means this source failed.
            return dr;
        }

        /**
         * Loads one item's icon off the main thread, then refreshes the list on the main thread.
         */
        class IconLoadTask extends AsyncTask<ResolveItem, Void, ResolveItem> {
            @Override
            protected ResolveItem doInBackground(ResolveItem... params) {
                return loadIcons(params);
            }

            @Override
            protected void onPostExecute(ResolveItem v) {
                onIconLoaded(v);
            }

            protected ResolveItem loadIcons(ResolveItem... vParams) {
                // Only the first argument is used, and bindView always passes one item.
                ResolveItem vItem = (ResolveItem) vParams[0];

                // Checked again because several tasks can be started for the same item before the
                // first one finishes.
                if (vItem.icon == null) {
                    vItem.icon = loadIcon(vItem.resolveInfo);
                }

                return vItem;
            }

            protected void onIconLoaded(ResolveItem vItem) {
                // Rebinding every visible row lets the item that now has an icon show it.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches a row's views so that rebinding skips findViewById.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView label;
        public View selectionMark;

        public ViewHolder(View root) {
            icon = (ImageView) root.findViewById(ResourceIds.ViewIds.wv_app_icon);
            label = (TextView) root.findViewById(ResourceIds.ViewIds.wv_app_name);
            selectionMark = root.findViewById(ResourceIds.ViewIds.wv_app_select);
        }
    }

    /**
     * One list row: the resolve result, its shown label, its icon and its optional launch intent.
     */
    private static final class ResolveItem {
        ResolveInfo resolveInfo;
        CharSequence label;
        /**
         * Null until IconLoadTask fills it in.
         */
        Drawable icon;
        /**
         * Set only for rows from initial intents. For resolved rows, getIntentAt uses baseIntent.
         */
        Intent intent;

        ResolveItem(ResolveInfo ri, CharSequence i, Intent it) {
            resolveInfo = ri;
            label = i;
            intent = it;
        }
    }


    /**
     * Returns the activities resolving the intent. If the intent has no component, the activities
     * of the custom category are added; when only those match and one belongs to this package,
     * the intent is bound to it.
     */

    public static List<ResolveInfo> queryActivities(Context context, Intent intent){

        PackageManager pm = context.getPackageManager();

        // MATCH_DEFAULT_ONLY keeps only activities whose filters include the default category.
        // GET_RESOLVED_FILTER attaches the matching filter to each result.
        List<ResolveInfo> allActivities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY
                | PackageManager.GET_RESOLVED_FILTER);

        // An explicit intent does not get the custom-category query.
        if (intent.getComponent() == null) {
            Intent expandedIntent = new Intent(intent).addCategory("com.pelvaro.media.custom.category");
            // The second query adds the custom category and omits MATCH_DEFAULT_ONLY, so
            // activities without the default category can match.
            List<ResolveInfo> customActivities = pm.queryIntentActivities(expandedIntent, PackageManager.GET_RESOLVED_FILTER);

            // Binding only happens when the ordinary query found nothing.
            if (allActivities.isEmpty() && customActivities.size() > 0) {
                for (ResolveInfo myResolver : customActivities) {
                    ActivityInfo activityInfo = myResolver.activityInfo;
                    if (activityInfo.packageName.equals(context.getPackageName())) {
                        // Changes the caller's intent in place. If several activities of this
                        // package match, each one overwrites the component, and the last one is
                        // kept.
                        intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                        intent.addCategory("com.pelvaro.media.custom.category");
                    }
                }
            }
            // Custom matches are appended after the ordinary ones, so buildItems' trimming
            // compares them against the first ordinary match.
            allActivities.addAll(customActivities);
        }

        return allActivities;
    }

}
