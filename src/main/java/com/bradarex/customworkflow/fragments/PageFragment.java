/*
 * Renders one form page as a scrollable list of field views built by CustomFormHelper, with a
 * heading that can expand when the title wraps. The parent fragment must implement
 * PageChangeListener. Permission, activity and error-state requests go to it with the pager
 * position (list index + 1), and saved values go to it with the list index. saveForm reads values
 * back from the field views; the parent calls it, and onDestroyView calls it too, so the parent's
 * list stays current when the pager drops this view.
 */
package com.bradarex.customworkflow.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.BaseController;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomPage;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.database.model.PermissionType;
import com.bradarex.customworkflow.fragments.factory.DialogFactory;
import com.bradarex.customworkflow.helpers.CustomFormHelper;

import java.util.List;

public class PageFragment extends BaseFragment implements ControllerListener, ConfirmationListener {

    private static final Logger LOG = Logger.forClass(PageFragment.class);
    /**
     * List index of this page, 0 for the first form page; -1 marks a missing argument in onCreate.
     */
    private int position;
    private ViewGroup itemList;
    private PageChangeListener listener;
    private CustomPage page;
    private FormMode formMode;
    private ScrollView scrollView;
    private TextView headingText;
    /**
     * Whether the heading currently shows all of its lines.
     */
    private Boolean expanded = false;
    private View headingDropDown;
    private RelativeLayout headingView;
    private ImageView dropDownImage;
    /**
     * The mode of the last saveForm call. It starts as SAVE_ON_TIMER so onDestroyView saves, until
     * a SAVE_ON_CLOSE save turns that off.
     */
    private FormSaveMode saveMode = FormSaveMode.SAVE_ON_TIMER;
    private static final String TAG = PageFragment.class.getName();

    /**
     * Implemented by the parent fragment, which gets this page's requests and saved values.
     */
    public interface PageChangeListener {
        void updatePage(CustomPage page, int position);

        void dismissKeyboard();

        void requestPermission(int position, String fieldKey, PermissionType permissionType);

        void launchActivity(int position, String fieldKey, ActivityType activityType, Bundle bundle);

        void setPageValue(int position, String fieldKey, Boolean value);

        BaseController getController(ControllerType controllerType);
    }

    /**
     * Collapsing pins the toggle to the bottom and restores the fixed heading height;
     * setSingleLine(expanded) passes true there. Expanding pins the toggle to the top and turns
     * off single-line mode. The height is set in a posted runnable because the line count is known
     * only after the text is laid out again. Example: line height 40 px, 3 lines and a base of 100
     * px gives 40 × 2 + 100 = 180 px.
     */
    private void toggleHeading() {
        if (expanded) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headingDropDown.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            headingDropDown.setLayoutParams(layoutParams);
            dropDownImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ico_arrow_down));
            headingText.setSingleLine(expanded);
            headingView.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.page_heading_view)));
            expanded = false;
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headingDropDown.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            headingDropDown.setLayoutParams(layoutParams);
            headingText.setSingleLine(expanded);
            headingText.post(new Runnable() {
                @Override
                public void run() {
                    int lineHeight = headingText.getLineHeight();
                    int lineCount = headingText.getLineCount();
                    headingView.setLayoutParams(
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight * (lineCount - 1) + (int) getResources().getDimension(R.dimen.page_heading_view)));
                }
            });
            dropDownImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ico_arrow_up));
            expanded = true;
        }
    }

    /**
     * Only the drop-down toggle uses this listener; it is set in onResume and cleared in onPause.
     */
    private View.OnClickListener headingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_heading_drop_down:
                    toggleHeading();
                    break;
            }
        }
    };


    /**
     * A null form mode is stored as -1, which onCreate treats as missing.
     */
    public static PageFragment newInstance(CustomPage page, int position, FormMode formMode) {
        PageFragment pageFragment = new PageFragment();
        Bundle args = new Bundle();
        args.putParcelable("pageView", page);
        args.putInt("pagePosition", position);
        args.putInt("formMode", formMode != null ? formMode.ordinal() : -1);
        pageFragment.setArguments(args);
        return pageFragment;
    }


    /**
     * Converts the list index to the parent's pager position, because the cover page takes
     * position 0.
     */
    private int displayPosition() {
        return position + 1;
    }

    @Override
    public void setPermission(String fieldKey, PermissionType permissionType) {
        listener.requestPermission(displayPosition(), fieldKey, permissionType);
    }

    @Override
    public void openActivity(String fieldKey, ActivityType activityType, Bundle bundle) {
        listener.launchActivity(displayPosition(), fieldKey, activityType, bundle);
    }

    @Override
    public void setOption(String fieldKey, Boolean value) {
        listener.setPageValue(displayPosition(), fieldKey, value);
    }

    @Override
    public BaseController getController(ControllerType pageTypeController) {
        return listener.getController(pageTypeController);
    }


    /**
     * Lets the field with this key rebuild its state from the bundle, using the current mode and
     * page.
     */
    public void showFieldDialog(String fieldKey, Bundle args) {
        CustomFormHelper.restoreFieldState(itemList, formMode, page, fieldKey, args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the custom pageView from a bundle passed as an argument
        Bundle args = getArguments();
        // The -1 default tells a missing position apart from a real 0. Bad arguments open a dialog
        // whose confirmation finishes the activity.
        if ((args == null) ||
                ((page = args.getParcelable("pageView")) == null) ||
                ((position = args.getInt("pagePosition", -1)) == -1) ||
                ((args.getInt("formMode")) == -1)) {
            LOG.error(TAG, " Invalid/Missing CustomPage information in bundle arguments with key :'pageView' ,with page position key :'pagePosition' ,with form mode key : 'formMode", new String[0]);
            showErrorDialog();
        } else {
            formMode = FormMode.values()[args.getInt("formMode")];
        }
    }

    /**
     * The listener is the parent fragment, which is the pager fragment because its child fragment
     * manager creates these pages.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        // This makes sure that the parent fragment has implemented
        // the callback interface. If not, it throws an exception
        try {
            listener = (PageChangeListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PageChangeListener");
        }
    }

    /**
     * Older-platform overload that makes the same cast.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the parent fragment has implemented
        // the callback interface. If not, it throws an exception
        try {
            listener = (PageChangeListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PageChangeListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.multi_page_fragment_layout, null);
        return bindViews(view);
    }

    /**
     * The heading is measured wrapped and then single-line; the toggle appears only when wrapping
     * makes it taller. The page number shown is position + 1. Fields are added in list order, and
     * a null list adds none.
     */
    private View bindViews(View view) {

        TextView requiredFieldPageCaption = ViewUtils.findView(view, R.id.required_field_page_caption);
        itemList = ViewUtils.findView(view, R.id.page_item_list);
        scrollView = ViewUtils.findView(view, R.id.multi_page_scroll_view);
        headingDropDown = ViewUtils.findView(view, R.id.page_heading_drop_down);
        headingView = ViewUtils.findView(view, R.id.page_heading_view);
        dropDownImage = ViewUtils.findView(view, R.id.page_heading_drop_down_image);
        headingText = ViewUtils.findView(view, R.id.page_heading);
        // The caption shows when the page reports at least one required field.
        requiredFieldPageCaption.setVisibility(page.getIsRequiredFieldPresent() > 0 ? View.VISIBLE : View.GONE);
        headingText.setText(String.format(getActivity().getString(R.string.multi_page_fragment_heading), position + 1, page.getPageTitle()));
        int heightMultiLine = measureHeight(getActivity(), headingText);
        headingText.setSingleLine(true);
        int heightSingleLine = measureHeight(getActivity(), headingText);
        if (heightMultiLine > heightSingleLine) {
            headingDropDown.setVisibility(View.VISIBLE);
        } else {
            headingDropDown.setVisibility(View.GONE);
        }
        List<CustomFieldBase> fieldList = page.getcltFieldList();
        FragmentActivity activity = getActivity();
        // Add a view for each field of the page.
        for (int i = 0; fieldList != null && i < fieldList.size(); i++) {
            itemList.addView(CustomFormHelper.createFieldView(activity, fieldList.get(i), formMode, itemList, getChildFragmentManager(), this));
        }
        return view;
    }

    /**
     * Hides the keyboard first so the scrolled-to field is not covered.
     */
    public void refreshField(String key) {
        listener.dismissKeyboard();
        CustomFormHelper.scrollToFieldByTag(itemList, key);
    }

    /**
     * Skipped after a SAVE_ON_CLOSE save, which has already written this page's values.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (saveMode != FormSaveMode.SAVE_ON_CLOSE) {
            saveForm(formMode, saveMode);
        }
    }

    /**
     * Records the mode, reads the field views into a page object, and hands it to the parent with
     * the list index, which replaces the entry in the shared page list.
     */
    public void saveForm(FormMode formMode, FormSaveMode saveMode) {
        this.saveMode = saveMode;
        CustomPage page = CustomFormHelper.saveFieldValues(getActivity(), itemList, formMode, this.page, saveMode);
        listener.updatePage(page, position);
    }

    /**
     * Touch and click handlers exist only while the page is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        scrollView.setOnTouchListener(touchListener);
        headingDropDown.setOnClickListener(headingClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollView.setOnTouchListener(null);
        headingDropDown.setOnClickListener(null);
    }

    /**
     * Returns false so the scroll view still handles the touch after the keyboard is dismissed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // this method dismisses the keyboard, if the scroll view is touched.
            v.clearFocus();
            listener.dismissKeyboard();
            return false;
        }
    };

    private void showErrorDialog() {
        DialogFactory.createDialogWithButtonResId(getActivity(), R.string.form_error_title, R.string.form_error_message, R.string.action_ok, this).show();
    }

    /**
     * Confirmation of the argument-error dialog, which was given this fragment as its listener,
     * closes the activity.
     */
    @Override
    public void onInitialized() {
        getActivity().finish();
    }

    @Override
    public void onCancel() {
    }

    /**
     * Measures at up to the screen width with unlimited height, so the result is the text's full
     * height in its current line mode.
     */
    public int measureHeight(Context activity, TextView textView) {
        Resources r = activity.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        textView.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }
}
