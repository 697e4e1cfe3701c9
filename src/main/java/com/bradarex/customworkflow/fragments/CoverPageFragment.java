/*
 * Shows the cover page of a multi-page template: title, description, a heading built from the page
 * count, and an optional logo. newInstance packs the CoverPage and count into arguments, onCreate
 * unpacks and checks them, and onCreateView inflates the layout, then binds and fills the views in
 * one pass. When the cover page has a logo id, the logo file is synced through FormFieldHelper.
 * Its state callbacks toggle a spinner and, once the sync is done, check the file through
 * EncryptionPaths before drawing it.
 */
package com.bradarex.customworkflow.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.asynctasks.AttachmentSyncObserver;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.CoverPage;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.bradarex.customworkflow.helpers.FormFieldHelper;
import com.bradarex.customworkflow.utils.ImageUtils;
import com.bradarex.customworkflow.utils.ProgressViewUtils;

public class CoverPageFragment extends BaseFragment {

    private CoverPage coverPage;
    private int pageCount;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView logoView;
    private RelativeLayout logoLayout;
    private TextView headingView;
    private ImageView logoSpinner;
    private TextView logoText;

    /**
     * @param coverPage  Cover Page entity object
     * @param pageCount  Page count
     */
    public static CoverPageFragment newInstance(CoverPage coverPage,int pageCount) {
        // The keys "coverpage" and "pagecount" must match the ones onCreate reads back.
        CoverPageFragment fragment = new CoverPageFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("coverpage",coverPage);
        arguments.putInt("pagecount",pageCount);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            coverPage = arguments.getParcelable("coverpage");
            pageCount = arguments.getInt("pagecount");
            // Rejects a missing cover page or a count below 1, so a count such as 0 never reaches
            // the heading.
            if(coverPage == null || pageCount < 1) {
                throw new IllegalStateException(" Invalid/Missing CustomPage information in bundle arguments with key :'coverpage");
            }
        } else {
            throw new IllegalStateException(" Invalid/Missing CustomPage information in bundle arguments with key :'coverpage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the layout's root params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.cover_page_layout, null);
        bindViews(view);
        return view;
    }


    private void bindViews(View view) {
        titleView = ViewUtils.findView(view, R.id.multi_page_template_title);
        descriptionView = ViewUtils.findView(view, R.id.multi_page_template_desc);
        logoView = ViewUtils.findView(view, R.id.multi_page_template_logo);
        logoLayout = ViewUtils.findView(view, R.id.cover_page_logo_view);
        headingView = ViewUtils.findView(view, R.id.page_heading);
        logoSpinner = ViewUtils.findView(view,R.id.multi_page_logo_spinner);
        logoText = ViewUtils.findView(view,R.id.multi_page_logo_text);
        // Filling happens only after every view reference is set, because populateViews and the
        // sync callbacks touch all of them.
        populateViews();
    }


    private void populateViews() {
        if(coverPage != null) {
            titleView.setText(coverPage.getTemplateTitle()==null?"":coverPage.getTemplateTitle());
            descriptionView.setText(coverPage.getTemplateDescription()==null?"":coverPage.getTemplateDescription());
            // The page count is passed as a string, so pageCount 3 fills the heading resource's
            // placeholder with "3".
            headingView.setText(String.format(getActivity().getResources().getString(R.string.multi_page_cover_page_heading), Integer.toString(pageCount)));
            final String logoId = coverPage.getTemplateLogo();
            // A null or empty logo id hides the whole logo area and starts no sync.
            if(!TextUtils.isEmpty(logoId)) {
                // The spinner is shown before the sync is requested, so the logo area has a
                // loading state before the first callback arrives.
                showLogoSpinner();

                FormFieldHelper.syncLogoFile(logoId, getActivity().getApplicationContext(), coverPage.getTempateId(),
                        new AttachmentSyncObserver.SyncStateListener() {
                @Override
                public void onSyncStateChanged(BaseEntity.SyncState state, final String localPath) {
                    //spinner disappears if something fails
                    switch (state) {
                        case DONE:
                            // decryptIfMissing reports through its callback whether the file at
                            // localPath exists. The spinner is hidden either way, and the logo is
                            // drawn only when the file exists.
                            EncryptionPaths.decryptIfMissing(localPath, new EncryptionPaths.ResultCallback() {
                                @Override
                                public void onResult(boolean exists) {
                                    hideLogoSpinner();
                                    if (exists) {
                                        showLogo(localPath);
                                    }
                                }
                            });
                            break;
                        case DOWNSYNC_IN_PROGRESS:
                            showLogoSpinner();
                            break;
                        // Any other state hides the spinner and leaves the logo view visible but
                        // without an image.
                        default://should cover all errors
                            hideLogoSpinner();
                    }

                }
            });
            } else {
                logoLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showLogo(String logo) {
        logoView.setVisibility(View.VISIBLE);
        // getResources needs the fragment to be attached. When it is not, the view is still made
        // visible, but no bitmap is set.
        if(isAdded()) {
            Resources resources = getResources();
            // The logo width and height dimensions, in pixels, are the decode target size.
            logoView.setImageBitmap(ImageUtils.decodeSampledBitmap(logo,
                    resources.getDimensionPixelSize(R.dimen.logo_width),
                    resources.getDimensionPixelSize(R.dimen.logo_height)));
        }
    }

    private void showLogoSpinner() {
        // The loading state shows the text and spinner and hides the image; hideLogoSpinner
        // reverses all three.
        logoText.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.GONE);
        ProgressViewUtils.setProgressVisibility(logoSpinner, true);
    }

    private void hideLogoSpinner() {
        ProgressViewUtils.setProgressVisibility(logoSpinner, false);
        logoText.setVisibility(View.GONE);
        logoView.setVisibility(View.VISIBLE);
    }


}
