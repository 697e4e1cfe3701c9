package com.pelvaro.media.zip;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Stores the zip entries as a tree keyed by parent id, where each node's Location holds its parent
 * id and its index within that parent's child list.
 */
public class ZipEntryTree {

    @SuppressWarnings("unused")
    private static final String TAG = ZipEntryTree.class.getSimpleName();

    // Root of the tree will always be 0
    private SparseArray<ArrayList<ZipEntryNode>> entriesByParent = new SparseArray<ArrayList<ZipEntryNode>>();

    /**
     * Id 0 is reserved for the root, so allocated ids start at 1 and never collide with it.
     */
    private int nextId = 1;

    public ZipEntryTree() {

    }

    public void addEntry(int parentId, ZipEntryNode entry) {
        // Add a new ZipEntry keyed off the parent id
        ArrayList<ZipEntryNode> entries = entriesByParent.get(parentId);
        if(entries == null) {
            entries = new ArrayList<ZipEntryNode>();
            entriesByParent.put(parentId, entries);
        }

        // The node's location is recorded before adding, so itemIndex equals its position in the
        // list; removing entries would leave these stale.
        entry.setLocation(parentId, entries.size());
        entries.add(entry);
    }

    public ArrayList<ZipEntryNode> getEntries(int parentId) {
        return entriesByParent.get(parentId);
    }

    public int allocateId() {
        return nextId++;
    }

    public void addPath(String[] path, net.lingala.zip4j.model.FileHeader file) {
        // Work down the children matching each section of the path

        int parentId = 0;
        int depth;
        boolean found = true;
        // Descends while each path segment matches an existing child; depth stops at the first
        // segment that has no match.
        for(depth = 0; depth < path.length && found; ) {
            found = false;
            ArrayList<ZipEntryNode> entries = getEntries(parentId);
            if(entries != null) {
                for (ZipEntryNode entry : entries) {
                    if (path[depth].equals(entry.getName())) {
                        found = true;
                        parentId = entry.getId();
                        ++depth;
                        break;
                    }
                }
            }
        }

        // Now create any folders that didn't exist
        ZipEntryNode lastFolder = null;
        // Creates nodes only for the unmatched tail; for "a/b/c" with "a" present, "b" and "c" get
        // new ids under it.
        for(; depth < path.length; ++depth) {
            // create new entry
            lastFolder = new ZipEntryNode(path[depth], allocateId());
            addEntry(parentId, lastFolder);
            // Now we've added a reference to this id so it exists as a parent for the next entry
            parentId = lastFolder.getId();
        }
        // Only the deepest newly created node gets the header; if every segment already existed,
        // nothing is created and the header is dropped.
        if (lastFolder != null) {
            lastFolder.setHeader(file);
        }
    }

    public ZipEntryNode getEntry(ZipEntryNode.Location location) {
        if(location != null) {
            // A location of (-1, -1) is what a node has before addEntry, and it is treated as the
            // root here.
            if (location.listIndex == -1 && location.itemIndex == -1) {
                // The root is a special case
                return new ZipEntryNode("", 0);
            }
            ArrayList<ZipEntryNode> entries = entriesByParent.get(location.listIndex);
            if (entries != null && entries.size() > location.itemIndex) {
                return entries.get(location.itemIndex);
            }
        }
        return null;
    }

    // Finds the location of the entry whose id is the given node's parent id
    public ZipEntryNode.Location getLocation(ZipEntryNode node) {
        // The root (id 0) sits in no list; getEntry knows it by the location (-1, -1).
        if (node.getLocation().listIndex == 0) {
            return new ZipEntryNode.Location(-1, -1);
        }
        // Scans every possible parent id below nextId, so the cost grows with the total node
        // count.
        for(int i = 0; i < nextId; ++i) {
            ArrayList<ZipEntryNode> entries = entriesByParent.get(i);
            if(entries != null) {
                int j = 0;
                for (ZipEntryNode entry : entries) {
                    // Matches the entry whose id equals the node's parent id, giving the parent's
                    // own location for navigating up one level.
                    if (entry.getId() == node.getLocation().listIndex) {
                        return new ZipEntryNode.Location(i, j);
                    }
                    ++j;
                }
            }
        }
        return null;
    }
}
