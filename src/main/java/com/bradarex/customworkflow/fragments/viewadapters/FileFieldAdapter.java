package com.bradarex.customworkflow.fragments.viewadapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.workflows.R;
import com.pelvaro.commons.utils.ViewUtils;
import com.bradarex.customworkflow.controller.AudioController;
import com.bradarex.customworkflow.controller.SyncItem;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.fragments.viewadapters.viewholder.AudioViewHolder;
import com.bradarex.customworkflow.fragments.viewadapters.viewholder.FileFieldViewHolder;
import com.bradarex.customworkflow.fragments.viewadapters.viewholder.ImageViewHolder;
import com.bradarex.customworkflow.fragments.viewadapters.viewholder.VideoViewHolder;
import com.bradarex.customworkflow.view.filefield.FileTypeInfo;

import java.util.List;

/**
 * A Media Files field adapter dealing with various types of Media fields<br/>
 * It uses {@link FormMode} to determine how it shows the view<br/>
 * Supports Image, Audio & Video File Fields.
 *
 */
public class FileFieldAdapter
        extends ArrayAdapter<SyncItem>
{

    private       Context           context;
    private       List<SyncItem>    items;
    private       FormMode          formMode;
    private       OnClickListener   clickListener = null;
    private       AudioController   itemListener;
    private       FileTypeInfo[]    fileFields;
    private       OnPositionActionListener actionListener;

    /**
     * Constructor to the Adapter
     *
     * @param context        a creating context
     * @param resource       the resource id
     * @param jobFiles       the job file list that we are capable of displaying
     * @param mode           the mode that it is displaying the file field in, Create/Edit/Read
     * @param actionListener the listener notified with positions
     * @param fileFields     the type of field that it is representing, Image/Video/Audio capture
     */
    private FileFieldAdapter(
            Context context,
            int resource,
            List<SyncItem> jobFiles,
            FormMode mode,
            OnPositionActionListener actionListener,

            FileTypeInfo[] fileFields)
    {
        // The resource id passed by the public constructor is -1, which works only because getView
        // inflates its own layouts and never relies on the ArrayAdapter default view.
        super(context, resource, jobFiles);
        this.context = context;
        // Keeps the same list the superclass holds, so changes made through the adapter show up in
        // items and the reverse.
        items = jobFiles;
        formMode = mode;
        this.actionListener = actionListener;
        this.fileFields = fileFields;
    }

    /**
     * Constructor to the Adapter
     *
     * @param context        a creating context
     * @param jobFiles       the job file list that we are capable of displaying
     * @param mode           the mode that it is displaying the file field in, Create/Edit/Read
     * @param actionListener the listener notified with positions
     * @param fileFields     the type of field that it is representing, Image/Video/Audio capture
     */
    public FileFieldAdapter(
            Context context,
            List<SyncItem> jobFiles,
            FormMode mode,
            OnPositionActionListener actionListener,
            FileTypeInfo[] fileFields)
    {
        // The -1 resource is never inflated, because getView overrides every view type.
        this(context, -1, jobFiles, mode, actionListener, fileFields);
    }


    @Override
    public int getViewTypeCount()
    {
        // Must equal the number of distinct values from resolveViewType, 0 to 3, or view recycling
        // can hand back a view of the wrong type.
        return 4;
    }

    @Override
    public int getItemViewType(int position)
    {
        return resolveViewType(position);
    }

    private int resolveViewType(int position)
    {
        // Mapping: UNKNOWN or anything unlisted is 0, the empty "add more" row; IMAGE is 1, VIDEO
        // is 2, AUDIO is 3. These numbers are the cases in getView and have to stay in step.
        switch ( items.get(position).getAttachment() )
        {
            case AUDIO:
                return 3;
            case IMAGE:
                return 1;
            case VIDEO:
                return 2;
            case UNKNOWN:
            default:
                return 0;
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        View view = convertView;
        FileFieldViewHolder viewHolder = null;
        SyncItem item = null;
        // Type-0 rows bind no item, so item stays null for them and is only read for media types.
        if(getItemViewType(position)!=0)
        {
            item = items.get(position);
        }

        switch ( getItemViewType(position) )
        {
            case 0:
            {
                // A recycled type-0 view is returned as is, because its icons depend only on
                // fileFields and not on the position.
                if ( convertView == null )
                {
                    // inflate the view if it was null
                    view = LayoutInflater.from(getContext())
                            .inflate(R.layout.empty_layout_for_file_field_adapter, parent, false);
                    LinearLayout uploadLayout = ViewUtils.findView(view, R.id.file_field_empty_view_upload_file_parent);
                    TextView instructionTextView = ViewUtils.findView(view, R.id.instruction_text_view);
                    instructionTextView.setText(R.string.action_add_more);
                    // generate the view for the icons based on the type of field
                    for ( FileTypeInfo fileField : fileFields )
                    {
                        // Null entries in fileFields are skipped, so they add no icon.
                        if ( fileField != null )
                        {
                            ImageView imageView = new ImageView(context);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            imageView.setLayoutParams(layoutParams);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageView.setImageResource(fileField.getIconResId());
                            uploadLayout.addView(imageView);
                        }
                    }
                }
                break;
            }
            // images
            case 1:
            {
                // Recycling depends on getItemViewType, so a non-null convertView for this type
                // always carries an ImageViewHolder tag set below.
                if ( convertView == null )
                {
                    // inflate the view if it was null
                    view = LayoutInflater.from(getContext())
                            .inflate(R.layout.file_field_image_item_view, parent, false);

                    // create the view holder that will be bound with new data
                    viewHolder = new ImageViewHolder(view, context);

                    view.setTag(viewHolder); // store the view holder
                }
                else
                {
                    viewHolder = (ImageViewHolder) view.getTag();
                }
                break;
            }
            // video
            case 2:
            {
                if ( convertView == null )
                {
                    // inflate the view if it was null
                    view = LayoutInflater.from(getContext())
                            .inflate(R.layout.file_field_video_item_view, parent, false);
                    // create the view holder that will be bound with new data
                    viewHolder = new VideoViewHolder(view, context);
                    view.setTag(viewHolder); // store the view holder
                }
                else
                {
                    viewHolder = (VideoViewHolder) view.getTag();
                }
                break;
            }
            // audio
            case 3:
            {
                if ( convertView == null )
                {
                    // inflate the view if it was null
                    view = LayoutInflater.from(getContext())
                            .inflate(R.layout.file_field_audio_item_view, parent, false);
                    // create the view holder that will be bound with new data
                    viewHolder = new AudioViewHolder(view, context);

                    view.setTag(viewHolder); // store the view holder
                }
                else
                {
                    viewHolder = (AudioViewHolder) view.getTag();
                }
                // Audio rows reattach the audio controller on every bind, keyed by the item title,
                // because a recycled holder may have belonged to another item.
                viewHolder.onStatusChanged(itemListener, item.getTitle());
                break;
            }
        }
        // bind the view holder if one was set up
        if ( viewHolder != null )
        {
            // Both setFormMode and bind receive formMode, so a mode changed through setFormMode
            // applies to later getView calls.
            viewHolder.setFormMode(formMode);
            viewHolder.bind(item, formMode);
            viewHolder.setCloseListener(clickListener, position);
        }

        return view;
    }

    /**
     * we need to set this here in order to deal with {@link FileFieldViewHolder#setCloseListener(OnClickListener, int)}
     *
     * @param clickListener FileField closeView onClickListener
     */
    public void setClickListener(OnClickListener clickListener)
    {
        // This is not pushed to views that already exist; it takes effect on their next getView.
        this.clickListener = clickListener;
    }

    public void setItemListener(AudioController itemListener)
    {
        this.itemListener = itemListener;
    }

    public void setFormMode(FormMode formMode)
    {
        this.formMode = formMode;
    }

    public void notifyActionListener(int position)
    {
        // Does nothing when the adapter was built with a null action listener.
        if ( actionListener != null )
        {
            actionListener.onPositionAction(position);
        }
    }

    /**
     * Listener that the adapter notifies with a position.
     */
    public interface OnPositionActionListener
    {
        
        /**
         * Executes an Action for the given position.
         *
         * @param position the position in the ListView
         */
        void onPositionAction(int position);

    }

}
