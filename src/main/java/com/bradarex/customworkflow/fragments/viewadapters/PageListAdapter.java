/*
 * Turns a list of pages into one-line title rows for a list view, with the first row shown as a
 * cover and later rows numbered. getView reuses recycled rows through a holder kept in the row's
 * tag, builds a spannable title, underlines and bolds the selected row, and colours error pages
 * red in error mode. The selected position lives in the adapter; setSelectedPosition changes it
 * and redraws every row.
 */
package com.bradarex.customworkflow.fragments.viewadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.database.model.BasePage;
import com.bradarex.customworkflow.database.model.CoverPage;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.utils.AppUtils;

import java.util.ArrayList;

public class PageListAdapter extends ArrayAdapter<BasePage> {

    private Context context;
    /**
     * Index of the highlighted row, compared with each position in getView; it is not checked
     * against the list size.
     */
    private int selectedPosition;
    private FormMode formMode;

    public PageListAdapter(Context context, ArrayList<BasePage> pages, int selectedPosition,FormMode formMode) {

        // getView is overridden and always inflates its own layout, so the -1 resource passed here
        // is never inflated by this adapter.
        this(context, -1, pages, selectedPosition,formMode);
    }

    public PageListAdapter(Context context, int resource, ArrayList<BasePage> pages, int
            selectedPosition, FormMode formMode) {

        super(context, resource, pages);
        this.selectedPosition = selectedPosition;
        this.context = context;
        this.formMode = formMode;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PageItemHolder holder;
        // A row is inflated only when no recycled view is offered; its holder goes into the tag so
        // later binds skip the view lookup.
        if (row == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            row = layoutInflater.inflate(R.layout.page_list_item_view, parent, false);
            holder = new PageItemHolder();
            holder.titleView = ViewUtils.findView(row, R.id.page_title);
            row.setTag(holder);
        } else {
            holder = (PageItemHolder) row.getTag();
        }

        BasePage page = getItem(position);
        if (page != null) {
            SpannableString spannableString;

            // Position 0 is always treated as the cover, but the template title is added only when
            // that item really is a CoverPage, e.g. title "Intro" and template "Audit" give
            // "Intro: Audit" after HTML conversion.
            if(position == 0){
                // Cover Page
                spannableString = SpannableString.valueOf(String.format("%s", page.getPageTitle()));
                if(page instanceof CoverPage) {
                    spannableString = AppUtils.toSpannableHtml(spannableString + ": " + ((CoverPage) page).getTemplateTitle());
                }
            }else{
                // Position 0 is the cover, so position n is page n; a null title becomes an empty
                // string.
                spannableString = SpannableString.valueOf(String.format(context.getString(R
                                .string.pages_list_item), position,
                        page.getPageTitle() != null ? page.getPageTitle() : ""));
            }

            // For the selected row, the bolded text is wrapped in underline tags and rebuilt from
            // HTML.
            if(selectedPosition == position){
                spannableString = AppUtils.toSpannableHtml("<u>"+applyBold(spannableString)+"</u>");
            }

            SpannableString colorSpan =spannableString;
            // Red applies only when both conditions hold; in any other mode the spans built above
            // are shown unchanged.
            if (formMode == FormMode.ERROR_MODE &&
                    page.getContainsError()) {
                colorSpan = applyColor(spannableString,context.getResources().getColor(R.color.red));
            }
            holder.titleView.setText(colorSpan);

            // Text colour is set on every bind because a recycled row keeps whatever colour its
            // last position had.
            if (selectedPosition == position) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.normal_text));
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color_primary));
            }
        }
        return row;
    }

    /**
     * Empty text is returned as is; otherwise a new SpannableString copy gets a bold span over its
     * whole length, so the argument itself gets no new span.
     */
    public SpannableString applyBold(SpannableString spannableText){
        SpannableString spannedText = spannableText;
        if (!TextUtils.isEmpty(spannableText)) {
            spannedText = new SpannableString(spannableText);
            spannedText.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableText.length(), 0);
        }
        return spannedText;
    }

    /**
     * Works like applyBold, but adds a foreground colour span covering the full text.
     */
    public SpannableString applyColor(SpannableString spannableText,int color){
        SpannableString spannedText = spannableText;
        if (!TextUtils.isEmpty(spannableText)) {
            spannedText = new SpannableString(spannableText);
            spannedText.setSpan(new ForegroundColorSpan(color), 0, spannableText.length(), 0);
        }
        return spannedText;
    }

    /**
     * Only the index is stored here; notifyDataSetChanged rebinds all rows so both the old and the
     * new selection restyle.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    static class PageItemHolder {
        TextView titleView;
    }
}
