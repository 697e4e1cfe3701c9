/*
 * Backs a ListView with the children of one ZipEntryTree node at a time. getCount, getItem and
 * getView all read tree.getEntries(currentNode.getId()), so setCurrentNode followed by
 * notifyDataSetChanged switches the folder being listed. Each row shows a name and an icon, and
 * file rows add size, date and a lock marker.
 */
package com.pelvaro.media.zip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.media.R;

import java.util.ArrayList;

/**
 * 
 * Adapter to display information from a ZipEntryTree to prepare for display in
 * a ListView
 * 
 */
public class ZipEntryAdapter extends ArrayAdapter {

    private int layoutId;
    private ZipEntryTree tree;
    /**
     * The folder whose children are listed. setCurrentNode replaces it, and every lookup reads it.
     */
    private ZipEntryNode currentNode;
    private Context context;

    @Override
    public Object getItem(int position) {
        // Routes ArrayAdapter lookups to the current node's children instead of to the list passed
        // to super. Positions past the end return null.
        return getEntryAt(position);
    }

    public ZipEntryAdapter(Context context, int layoutId, ZipEntryTree tree) {
        // The list given to super holds the children of id 0. The overrides here never read it, so
        // it matters only to ArrayAdapter members that are not overridden.
        super(context, layoutId, tree.getEntries(0));
        this.context = context;
        this.layoutId = layoutId;
        currentNode = tree.getEntry(new ZipEntryNode.Location(-1, -1));
        this.tree = tree;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        // Rows are recycled, so a new one is inflated only when no convertView is given. Size and
        // date visibility is set in both branches below so a recycled row does not keep a previous
        // entry's values.
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
        }

        ZipEntryNode entry = getEntryAt(position);

        if (entry != null) {
            TextView textView = (TextView) convertView.findViewById(R.id.filename);
            TextView tvSize = (TextView) convertView.findViewById(R.id.filesize);
            TextView tvDate = (TextView) convertView.findViewById(R.id.filedate);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);

            // Set the text

            if (textView != null) {
                String name = entry.getName();
                textView.setText(name);
            }

            // Set file size and date only for files
            if (!entry.isDirectory()) {
                if (tvSize != null) {
                    tvSize.setVisibility(View.VISIBLE);
                    // getSizeText must hold a decimal integer, since Long.parseLong throws on
                    // anything else.
                    tvSize.setText(ZipUtil.formatSize(Long.parseLong(entry.getSizeText()), context));
                }

                if (tvDate != null) {
                    tvDate.setVisibility(View.VISIBLE);
                    // The leading comma makes the date read as a continuation of the size text.
                    tvDate.setText(", " + entry.getDateText());
                }
                // show lock icon if encrypted and no password is set

                if (entry.isEncrypted() && entry.getPassword() == null) {
                    convertView.findViewById(R.id.file_lock).setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether
                    // or not the lock shows.
                    convertView.findViewById(R.id.file_lock).setVisibility(View.INVISIBLE);
                }
            } else {
                // In this branch the layout must contain filesize and filedate, because these
                // views are used without the null checks of the file branch.
                tvSize.setVisibility(View.GONE);
                tvDate.setVisibility(View.GONE);
            }

            // Set an image for the icon

            if (imageView != null) {
                if (entry.isDirectory()) {
                    int drawable = R.drawable.wv_ico_folder_wv;
                    imageView.setImageResource(drawable);
                } else {
                    // File icons come from the MIME type guessed from the entry name.
                    String mimeType = ZipUtil.getMimeTypeFromFileName(entry.getName());
                    imageView.setImageResource(ZipUtil.getFileTypeIcon(mimeType));
                }
            }

        }
        return convertView;
    }

    /**
     * Returns the child at position among the current node's children. It returns null when the
     * position is past the end or the tree has no children list for the node.
     */
    public ZipEntryNode getEntryAt(int position) {
        ZipEntryNode entry = null;

        ArrayList<ZipEntryNode> children = tree.getEntries(currentNode.getId());
        if (children != null && children.size() > position) {
            entry = children.get(position);
        }

        return entry;
    }

    @Override
    public int getCount() {
        int count = 0;

        // A null currentNode or a missing children list yields an empty list rather than an
        // exception.
        if (currentNode != null) {
            ArrayList<ZipEntryNode> children = tree.getEntries(currentNode.getId());
            if (children != null) {
                count = children.size();
            }
        }

        return count;
    }

    /**
     * Resolves entry through the tree by its location instead of keeping the passed object.
     * Returns true only when that lookup finds a node, and callers must still call
     * notifyDataSetChanged to refresh the rows.
     */
    public boolean setCurrentNode(ZipEntryNode entry) {
        if (entry != null) {
            currentNode = tree.getEntry(entry.getLocation());
            if (currentNode != null) {
                return true;
            }
        }
        return false;
    }

    public ZipEntryNode getCurrentNode() {
        return currentNode;
    }
}
