/*
 * Drives a sliding page-selector panel for a multi-page form. A translationY of 0 means expanded,
 * and collapsed means shifted by the panel's own height, downward in portrait and upward in
 * landscape. The toggle, expand and dismiss buttons and list taps all go through expandPanel,
 * collapsePanel or selectPage, each of which refreshes the footer showing the current page out of
 * the total. A list tap updates this controller's index and adapter, then tells the host fragment
 * to switch pages.
 */
package com.bradarex.customworkflow.helpers;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.database.model.BasePage;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.fragments.BaseFormFragment;
import com.bradarex.customworkflow.fragments.viewadapters.PageListAdapter;

import java.util.ArrayList;

public class PagePanelController {

    private ArrayList<BasePage> pages;
    /**
     * Zero-based index of the current page; the footer shows it plus one.
     */
    private int pageIndex = 0;
    private boolean panelExpanded = false;

    private TextView pageFooter;
    private ListView pageList;
    private View panel;
    private View toggleButton;
    private View expandButton;

    private BaseFormFragment host;
    private PageListAdapter pageAdapter;
    private View dismissButton;

    public PagePanelController(
            ArrayList<BasePage> pages,
            View panel,
            View toggleButton,
            View expandButton,
            TextView pageFooter,
            ListView pageList,
            BaseFormFragment host,
            View dismissButton) {
        this.pages = pages;
        this.panel = panel;
        this.toggleButton = toggleButton;
        this.expandButton = expandButton;
        this.dismissButton = dismissButton;
        this.pageFooter = pageFooter;
        this.pageList = pageList;
        this.host = host;

        // The adapter starts with page 0 selected and in PROGRESS mode; later selections go
        // through setSelectedPosition.
        pageAdapter = new PageListAdapter(SecureForm.getAppContext(), pages, pageIndex, FormMode.PROGRESS);

        this.pageList.setAdapter(pageAdapter);

        this.toggleButton.setOnClickListener(toggleListener);
        this.expandButton.setOnClickListener(toggleListener);
        this.pageList.setOnItemClickListener(itemClickListener);
        this.dismissButton.setOnClickListener(collapseListener);

        updateFooter();
    }

    /**
     * The panel's height is known only after layout, so the offset is applied in a one-shot
     * pre-draw listener that removes itself. Returning false cancels that frame, so it is redrawn
     * with the panel already offscreen.
     */
    public void positionPanel() {
        panel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                panel.getViewTreeObserver().removeOnPreDrawListener(this);
                panel.setTranslationY(isLandscape() ? -panel.getHeight() : panel.getHeight());
                return false;
            }
        });
    }


    private View.OnClickListener toggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Expansion is judged from the current translation rather than from panelExpanded, so
            // a panel still mid-animation counts as collapsed and a tap expands it.
            if (panel.getTranslationY() == 0) {
                collapsePanel();
            } else {
                expandPanel();
            }
        }
    };

    /**
     * Slides in the page selector panel and updates footer text and control
     */
    public void expandPanel() {
        slideIn();
        updateFooter();

        setExpandVisible(true);
        setDismissVisible(true);
    }

    private void setDismissVisible(boolean isVisible) {
        dismissButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setExpandVisible(boolean isVisible) {
        expandButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Slides out the page selector panel
     */
    public void collapsePanel() {
        slideOut();
        updateFooter();

        setExpandVisible(false);
        setDismissVisible(false);

    }

    public int getPageCount() {
        return pages.size();
    }

    public int getCurrentPage() {
        return pageIndex;
    }

    private void slideIn() {
        panel.animate()
                .translationY(0)
                .start();

        panelExpanded = true;
    }

    private void slideOut() {
        // Same offset as positionPanel: a 300-pixel panel moves to 300 in portrait or to -300 in
        // landscape.
        int offset = isLandscape() ? -panel.getHeight() : panel.getHeight();
        panel.animate()
                .translationY(offset)
                .start();

        panelExpanded = false;
    }

    private boolean isLandscape() {
        return SecureForm.getAppContext().getResources().getBoolean(R.bool.is_landscape);
    }

    /**
     * Updates the page strip footer text
     */
    private void updateFooter() {
        // For pageIndex 2 of 5 pages, the format string receives 3 and 5.
        final String footerText = String.format(SecureForm.getAppContext().getResources().getString(R.string.mutli_page_footer), getCurrentPage() + 1, getPageCount());

        // Posted to the footer's message queue, so the text is set on the UI thread after the
        // current callback returns.
        pageFooter.post(new Runnable() {
            public void run() {
                pageFooter.setText(footerText);
            }
        });
    }

    /**
     * Updates this controller first, which collapses the panel; then the host fragment switches to
     * the chosen position.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectPage(position);
            pageAdapter.setSelectedPosition(position);
            host.selectPage(position);
        }
    };

    /**
     * Sets the index, refreshes the footer, collapses the panel and marks the row in the adapter.
     * Unlike a list tap, it does not notify the host.
     */
    public void selectPage(int position) {
        pageIndex = position;
        updateFooter();
        collapsePanel();
        pageAdapter.setSelectedPosition(position);
    }


    View.OnClickListener collapseListener = new View.OnClickListener() {
        public void onClick(View v) {
            collapsePanel();
        }
    };
}
