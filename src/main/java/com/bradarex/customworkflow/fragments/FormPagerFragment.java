/*
 * Hosts a multi-page form in a ViewPager where position 0 is the cover page and position p shows
 * pages[p-1]. It also lets the user step through validation errors and resume attachment
 * downloads. The host activity must be both a PageSelectedListener and a FormScreen; it gets page
 * changes, permission and activity requests, and the saved page lists. Each PageFragment sends
 * edits back through PageChangeListener, which writes the page into the adapter's list, so that
 * list keeps the latest values even for pages whose views are gone. The adapter's page map holds
 * only live page fragments, so saveAllPages and the field lookups reach only those.
 */
package com.bradarex.customworkflow.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.AttachmentController;
import com.bradarex.customworkflow.controller.BaseController;
import com.bradarex.customworkflow.controller.FormScreen;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.CoverPage;
import com.bradarex.customworkflow.database.model.CustomPage;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.database.model.PermissionType;
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.bradarex.customworkflow.helpers.DialogHelper;
import com.bradarex.customworkflow.utils.NetworkUtils;
import com.bradarex.customworkflow.view.SelectionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The adapter and views exist only after onCreateView, and listeners are attached only between
 * onResume and onPause.
 */
public class FormPagerFragment extends BaseFormFragment implements PageFragment.PageChangeListener {
    private ViewPager pager;
    private CoverPage coverPage;
    private ArrayList<CustomPage> pages;
    private PagePagerAdapter pagerAdapter;
    private FormMode formMode;
    /**
     * Pager position, where 0 is the cover page and form pages start at 1.
     */
    private int currentPage = 0;
    private PageSelectedListener pageListener = null;
    private FormScreen workflowController = null;
    private static final String TAG = FormPagerFragment.class.getName();
    /**
     * Number of fields in error, as counted by the last refreshErrorCount call.
     */
    private int errorCount = 0;
    /**
     * Count from the previous refreshErrorCount call, used to tell whether the count grew or
     * shrank.
     */
    private int lastErrorCount = 0;
    /**
     * Which error the error bar points at, counted across all pages; -1 means none is selected.
     */
    private int errorIndex = -1;
    private View nextButton;
    private View previousButton;
    private TextView errorCountText;
    private View downloadAllButton;
    private View errorBar;
    private View nextTextButton;
    private View previousTextButton;
    private View downloadBar;
    /**
     * Fetched from the controller in setupPager and may be null, so each use checks it first.
     */
    private AttachmentController attachmentController;

    /**
     * Implemented by the host activity, which is told every pager position change, including 0 for
     * the cover page.
     */
    public interface PageSelectedListener {
        void onPageSelected2(int position);
    }

    /**
     * Handles the download and error-navigation buttons; it is set in onResume and cleared in
     * onPause.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.download_all: {
                    if (attachmentController != null) {
                        FragmentActivity activity = getActivity();
                        // Downloads resume only with a network connection; otherwise the user sees
                        // a network alert.
                        if (NetworkUtils.isNetworkConnected(activity)) {
                            attachmentController.resumeDownloads(activity);
                        } else {
                            NetworkUtils.showNetworkAlert(activity);
                        }
                    }
                    break;
                }
                case R.id.error_bar_previous: {
                    // Stops at the first error, but the buttons are refreshed either way.
                    if (errorIndex > 0) {
                        --errorIndex;
                        showErrorPage();
                    }
                    updateErrorButtons();
                    break;
                }
                case R.id.error_bar_next: {
                    // The index is raised first and the page is shown only while it is still below
                    // errorCount.
                    ++errorIndex;
                    if (errorIndex < errorCount) {
                        showErrorPage();
                    }
                    updateErrorButtons();
                    break;
                }
            }
        }
    };

    /**
     * With 3 errors, index 0 disables previous, index 2 disables next, and index 1 enables both;
     * index -1 also disables previous.
     */
    private void updateErrorButtons() {
        if (errorIndex == 0 || errorIndex == -1) {
            previousButton.setEnabled(false);
            previousTextButton.setEnabled(false);
        } else {
            previousButton.setEnabled(true);
            previousTextButton.setEnabled(true);
        }

        if (errorIndex == errorCount - 1) {
            nextButton.setEnabled(false);
            nextTextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
            nextTextButton.setEnabled(true);
        }
    }

    /**
     * locateError maps the error index across all pages to an item whose index is a pager position
     * and whose label is the field key, so the pager jumps there and that field is scrolled into
     * view.
     */
    private void showErrorPage() {
        SelectionItem selectedError = CustomFormHelper.locateError(pagerAdapter.getPages(), errorIndex);
        currentPage = selectedError.getIndex();
        pager.setCurrentItem(currentPage);
        refreshPageField(selectedError.getLabel());
    }

    /**
     * Unless the form is submitted, marks it in progress and saves the live pages in SAVE_ON_CLOSE
     * mode, which keeps their onDestroyView from saving again; the whole list then goes to the
     * controller.
     */
    @Override
    public void refreshViews() {
        if (formMode != FormMode.SUBMITTED) {
            formMode = FormMode.PROGRESS;
            saveAllPages(formMode, FormSaveMode.SAVE_ON_CLOSE);
        }
        if (workflowController != null) {
            workflowController.savePages(pagerAdapter.getPages(), FormSaveMode.SAVE_ON_CLOSE);
        }
    }

    /**
     * Keeps currentPage in step with swipes and forwards the position to the host activity.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            currentPage = position;
            pageListener.onPageSelected2(position);
        }
    };

    /**
     * Here position is a list index, because PageFragment.saveForm passes its own list position
     * and not its pager position.
     */
    @Override
    public void updatePage(CustomPage page, int position) {
        replacePage(page, position);
    }

    @Override
    public void dismissKeyboard() {
        hideKeyboard(getActivity());
    }

    @Override
    public void requestPermission(int position, String fieldKey, PermissionType permissionType) {
        workflowController.requestPermission(position, fieldKey, permissionType);
    }

    @Override
    public void launchActivity(int position, String fieldKey, ActivityType activityType, Bundle bundle) {
        workflowController.showActivity(position, fieldKey, activityType, bundle);
    }

    /**
     * Only acts in ERROR_MODE. The position is a pager position (PageFragment sends list index +
     * 1), so position - 1 is the list index and the cover page (0) is ignored. The download bar is
     * offered only when attachments are pending and no errors remain.
     */
    @Override
    public void setPageValue(int position, String fieldKey, Boolean value) {
        if (formMode == FormMode.ERROR_MODE) {
            if (position > 0) {
                CustomPage page = (CustomPage) pagerAdapter.getPages().get(position - 1);
                replacePage(CustomFormHelper.setFieldError(page, fieldKey, value), position - 1);
                refreshErrorCount();
                if (attachmentController != null && attachmentController.getPendingCount() > 0 && errorCount < 1) {
                    onValidationChanged(true);
                } else {
                    onValidationChanged(false);
                }
            }
        }
    }

    @Override
    public BaseController getController(ControllerType pageTypeController) {
        return workflowController.getController(pageTypeController);
    }

    /**
     * A null form mode is stored as -1, which onCreate rejects as invalid arguments.
     */
    public static FormPagerFragment newInstance(CoverPage coverPage, ArrayList<CustomPage> pages, FormMode formMode) {
        FormPagerFragment pagerFragment = new FormPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("coverPage", coverPage);
        args.putParcelableArrayList("pageView", pages);
        args.putInt("formMode", formMode != null ? formMode.ordinal() : -1);
        pagerFragment.setArguments(args);
        return pagerFragment;
    }

    @Override
    public void onSubmitConfirmed() {

        // Once validation has switched the form to ERROR_MODE it stays there; otherwise the form
        // is marked in progress.
        if (formMode != FormMode.ERROR_MODE) {
            formMode = FormMode.PROGRESS;
        }
        // Saving happens only when a controller is attached.
        if (workflowController != null) {
            saveAllPages(formMode, FormSaveMode.SAVE_ON_TIMER);
            workflowController.savePages(pagerAdapter.getPages(), FormSaveMode.SAVE_ON_TIMER);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the custom pageView from a bundle passed as an argument
        Bundle args = getArguments();
        // If any argument is missing, the dialog finishes the activity and formMode stays unset.
        if (getArguments() == null || ((pages = args.getParcelableArrayList("pageView")) == null) ||
                ((coverPage = args.getParcelable("coverPage")) == null) || (args.getInt("formMode") == -1)) {
            LOGGER.error(TAG, " Invalid/Missing CustomPage information in bundle arguments with key :'pageView' ,with form mode key : 'formMode", new String[0]);
            DialogHelper.showDialogAndFinish(getActivity(),R.string.form_load_error_title,R.string.form_load_error,R.string.action_ok);
        } else {
            // Turns the stored ordinal back into the enum value.
            formMode = FormMode.values()[getArguments().getInt("formMode")];
            // newInstance never stores this key, so this reads 0 unless the arguments were given
            // it another way.
            currentPage = getArguments().getInt("currentPage");
        }
    }

    /**
     * The host activity is cast to both interfaces, so a host that lacks either one fails here
     * with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            pageListener = (PageSelectedListener) activity;
            workflowController = (FormScreen) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PageChangeListener");
        }
    }

    /**
     * Older-platform overload that makes the same casts.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            pageListener = (PageSelectedListener) activity;
            workflowController = (FormScreen) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PageChangeListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Getting the view from XML.
        View view = inflater.inflate(R.layout.multi_page_activity_layout, null);
        return bindViews(view);
    }

    /**
     * A new adapter is built for each view, on the child fragment manager, so each page fragment's
     * parent is this fragment, which PageFragment.onAttach relies on.
     */
    private View bindViews(View view) {
        pagerAdapter = new PagePagerAdapter(getChildFragmentManager());
        pager = ViewUtils.findView(view, R.id.vpPager);
        errorBar = ViewUtils.findView(view, R.id.multi_page_error_notification_view);
        nextButton = ViewUtils.findView(view, R.id.error_bar_next);
        previousButton = ViewUtils.findView(view, R.id.error_bar_previous);
        nextTextButton = ViewUtils.findView(view, R.id.error_bar_next_button);
        previousTextButton = ViewUtils.findView(view, R.id.error_bar_previous_button);
        errorCountText = ViewUtils.findView(view, R.id.error_bar_count);
        downloadBar = ViewUtils.findView(view, R.id.multi_page_download_notification_view);
        downloadAllButton = ViewUtils.findView(view, R.id.download_all);
        setupPager();
        return view;
    }

    /**
     * Pages and cover page are set before setAdapter so the first getCount sees them. Attachment
     * loading starts with the file names collected from all pages.
     */
    private void setupPager() {
        CustomFormHelper.validatePages(pages);
        pagerAdapter.setPages(pages);
        pagerAdapter.setCoverPage(coverPage);

        attachmentController = (AttachmentController) workflowController.getController(ControllerType.ATTACHMENT_CONTROLLER);
        if (attachmentController != null) {
            attachmentController.loadAttachments(getActivity(), CustomFormHelper.collectAllFileNames(pages));
        }
        pagerAdapter.setMode(formMode);
        pager.setAdapter(pagerAdapter);
        // With clipping off, the 34 px side padding lets neighbouring pages show at the edges,
        // with a 17 px gap between pages.
        pager.setClipToPadding(false);
        pager.setPadding(34, 0, 34, 0);
        pager.setPageMargin(17);
        errorBar.setVisibility(View.GONE);
        downloadBar.setVisibility(View.GONE);
    }

    /**
     * The adapter list is the same object as the pages list from the arguments, so this also
     * updates that list.
     */
    private void replacePage(CustomPage page, int pageNumber) {
        pagerAdapter.getPages().set(pageNumber, page);
    }

    /**
     * Switches to ERROR_MODE before saving so pages save in error mode, and sets the adapter mode
     * so pages created later also render in it. Returns true only when no field has an error.
     */
    @Override
    public boolean validateFields() {
        formMode = FormMode.ERROR_MODE;
        saveAllPages(formMode, FormSaveMode.SAVE_ON_SUBMIT);
        pagerAdapter.setMode(formMode);
        workflowController.setProgressVisible(false);
        downloadBar.setVisibility(View.GONE);
        refreshErrorCount();
        return errorCount == 0;
    }

    /**
     * Recounts errors and moves errorIndex according to whether the count went up or down.
     * Example: a drop from 3 to 2 with index 2 moves the index to 1; a rise from 2 to 3 with index
     * 0 moves it to 1, since 0 is below lastErrorCount - 1.
     */
    public int refreshErrorCount() {
        errorCount = countErrorFields(pagerAdapter.getPages());
        // 1 if the error count grew, -1 if it shrank, 0 if unchanged
        int countChange = errorCount > lastErrorCount ? 1 : errorCount == lastErrorCount ? 0 : -1;
        if (errorCount > 0) {
            workflowController.setProgressVisible(false);
            if (countChange == -1 && errorIndex > -1) {
                if (errorIndex != errorCount - 1 || errorIndex != errorCount) {
                    --errorIndex;
                }
            } else if (countChange == 1) {
                if (errorIndex < (lastErrorCount - 1)) {
                    ++errorIndex;
                }
            }
            // Keeps the index on an existing error; for example index 4 with 3 errors becomes 2.
            if (errorIndex >= errorCount) {
                errorIndex = errorCount - 1;
            }
            errorBar.setVisibility(View.VISIBLE);
            // The plural resource picks its wording from the count, which also fills the text.
            errorCountText.setText(getResources().getQuantityString(R.plurals.forms_error_bar_count, errorCount, errorCount));
            updateErrorButtons();
        } else {
            workflowController.setProgressVisible(true);
            errorIndex = -1;
            errorBar.setVisibility(View.GONE);
        }
        // Saved so the next call can tell which way the count moved.
        lastErrorCount = errorCount;
        return errorCount;
    }

    @Override
    public void performSubmit() {
        // Hands the whole list, including saved values of pages no longer live, to the controller
        // as submitted.
        workflowController.showPages(pagerAdapter.getPages(), FormMode.SUBMITTED);
    }

    @Override
    protected ArrayList<CustomPage> getPages() {
        return pagerAdapter.getPages();
    }

    /**
     * Only fragments in the page map are saved; pages scrolled out of memory already saved when
     * their views were destroyed. Before onCreateView the adapter is null and this only logs.
     */
    public void saveAllPages(FormMode formMode, FormSaveMode formSaveMode) {
        if (pagerAdapter != null) {
            HashMap<Integer, PageFragment> pageMap = pagerAdapter.getPageMap();
            Iterator it = pageMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                PageFragment pageFragment = (PageFragment) pairs.getValue();
                if (pageFragment != null) {
                    pageFragment.saveForm(formMode, formSaveMode);
                }
            }
        } else {
            LOGGER.detail("ViewEngine", "pager adapter is null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pager.addOnPageChangeListener(pageChangeListener);
        setButtonListeners(clickListener);
        // Returns to the stored page without animation when the fragment comes back.
        pager.setCurrentItem(currentPage, false);
    }

    /**
     * Passing null detaches the listener from the previous, next and download buttons.
     */
    private void setButtonListeners(View.OnClickListener listener) {
            previousButton.setOnClickListener(listener);
            nextButton.setOnClickListener(listener);
            downloadAllButton.setOnClickListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        pager.removeOnPageChangeListener(pageChangeListener);
        setButtonListeners(null);
    }

    /**
     * Holds one more item than there are form pages, for the cover page. The state adapter
     * destroys fragments that move out of range and keeps their saved state.
     */
    public static class PagePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<CustomPage> pageList = new ArrayList<>();
        /**
         * Maps pager position to live PageFragment. createPage adds entries and destroyItem
         * removes them; the cover page is never added.
         */
        private HashMap<Integer, PageFragment> TAG = new HashMap<>();
        private FormMode mode;
        private CoverPage coverPage;

        @Override
        public Fragment getItem(int i) {
            return createPage(i);
        }

        public PagePagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        public void setCoverPage(CoverPage pageView) {
            coverPage = pageView;
        }

        public void setMode(FormMode mode) {
            this.mode = mode;
        }

        /**
         * Position 0 builds the cover page with the page count. Otherwise the page at position - 1
         * is built in the current mode; for example position 3 shows pageList[2] with fragment
         * position 2.
         */
        public BaseFragment createPage(int position) {
            BaseFragment fragment;
            if (position > 0) {
                CustomPage pageView = pageList.get(position - 1);
                fragment = PageFragment.newInstance(pageView, (position - 1), mode);
                TAG.put(position, (PageFragment) fragment);
            } else {
                fragment = CoverPageFragment.newInstance(coverPage, pageList.size());
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageList.size() + 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Drops the entry so saves and lookups skip the destroyed fragment.
            TAG.remove(position);
        }

        /**
         * POSITION_NONE makes the pager rebuild every item whenever notifyDataSetChanged is
         * called.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Keeps the caller's list rather than a copy.
         */
        public void setPages(ArrayList<CustomPage> pages) {
            pageList = pages;
        }

        public ArrayList<CustomPage> getPages() {
            return pageList;
        }

        public HashMap<Integer, PageFragment> getPageMap() {
            return TAG;
        }
    }

    /**
     * Jumps without animation and records the position, since the page-change listener may be
     * detached.
     */
    @Override
    public void selectPage(int position) {
        currentPage = position;
        pager.setCurrentItem(currentPage, false);
    }

    /**
     * Acts only when the field's page is the one on screen. It finds that live fragment by pager
     * position and hands it the field key and bundle.
     */
    @Override
    public void onFieldChanged(int position, String key, Bundle bundle) {
        if (currentPage == position) {
            HashMap<Integer, PageFragment> pageMap = pagerAdapter.getPageMap();
            Iterator it = pageMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                if ((int) pairs.getKey() == position) {
                    PageFragment pageFragment = (PageFragment) pairs.getValue();
                    pageFragment.showFieldDialog(key, bundle);
                    break;
                }
            }
        }
    }

    /**
     * Finds the live fragment at currentPage and scrolls the given field into view; nothing
     * happens if that fragment is not in the map.
     */
    private void refreshPageField(String key) {
        HashMap<Integer, PageFragment> pageMap = pagerAdapter.getPageMap();
        Iterator it = pageMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            if ((int) pairs.getKey() == currentPage) {
                PageFragment pageFragment = (PageFragment) pairs.getValue();
                pageFragment.refreshField(key);
                break;
            }
        }
    }

    @Override
    public int getErrorCount() {
        return errorCount;
    }

    /**
     * Steps back one page; on the cover page it saves everything and leaves through the back
     * action.
     */
    @Override
    public void onSubmitFailed() {
        if (currentPage > 0) {
            --currentPage;
            pager.setCurrentItem(currentPage);
        } else {
            refreshViews();
            getActivity().onBackPressed();
        }
    }

    /**
     * While errors remain, the download bar is left as it is.
     */
    @Override
    public void onValidationChanged(boolean enableDownload) {
        if (errorCount < 1) {
            downloadBar.setVisibility(enableDownload ? View.VISIBLE : View.GONE);
        }
    }
}
