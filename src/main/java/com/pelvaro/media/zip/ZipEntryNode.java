/*
 * One file or folder in a ZipEntryTree, identified by a numeric id and placed by a Location that
 * gives its parent's id and its index in that parent's child list. Folders created only to hold
 * deeper paths have no FileHeader, so isDirectory treats a missing header as a directory. The
 * size, date, encryption and password getters read the header and need one to be set.
 */
package com.pelvaro.media.zip;

import java.text.DateFormat;

public class ZipEntryNode {

    /**
     * listIndex is the parent id and itemIndex the position among its children; (-1, -1) marks the
     * root or a node not yet added.
     */
    static class Location {
        int listIndex;
        int itemIndex;

        Location(int listIndex, int itemIndex) {
            this.listIndex = listIndex;
            this.itemIndex = itemIndex;
        }
    }

    private net.lingala.zip4j.model.FileHeader header;

    private Location location;
    private String name;
    private int id;

    protected ZipEntryNode(String name, int id) {
        this.name = name;
        this.id = id;
        this.location = new Location(-1, -1);
    }

    public Location getLocation() {
        return location;
    }

    public int getId() {return id;}

    public net.lingala.zip4j.model.FileHeader getHeader() {
        return header;
    }

    public void setHeader(net.lingala.zip4j.model.FileHeader header) {
        this.header = header;
    }

    public String getSizeText() {
        return String.valueOf(header.getUncompressedSize());
    }

    public boolean isEncrypted() {
        return (header.isEncrypted());
    }

    public char[] getPassword() {
        return header.getPassword();
    }

    public String getDateText() {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(
                ZipUtil.dosTimeToDate( header.getLastModFileTime())).toString();
    }

    public boolean isDirectory() {
        // Nodes without a header count as folders.
        return header != null ? header.isDirectory() : true;
    }

    public String getName() {
        return name;
    }

    public void setLocation(int listIndex, int itemIndex) {
        location = new Location(listIndex, itemIndex);
    }
}
