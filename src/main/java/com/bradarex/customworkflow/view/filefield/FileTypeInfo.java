package com.bradarex.customworkflow.view.filefield;

import java.util.List;

/**
 * FileTypeInfo is meant to carry registry information out of the registry to someone
 * using it.
 */

public class FileTypeInfo {

    /**
     * Actual value of this type from FileType enumeration.
     */
    private FileType type;

    /**
     * The list of extensions mapped to this enumeration, e.g. ".jpg"
     */
    private List<String> extensions;

    /**
     * The name of this enumeration to display to the user.
     */
    private int nameResId;

    /**
     * The id of the icon to use to represent this enumeration.
     */
    private int iconResId;

    /**
     * The index of this enumeration in the enumerated values returned from FileType.values()
     */
    private int index;

    /**
     * Constructs a new FileTypeInfo so that it can carry information back from a call to
     * look up a FileType's attributes.
     */
    public FileTypeInfo(FileType type, List<String> extensions, int nameResId, int iconResId, int index) {
        // The extensions list is kept as given, so anyone holding the caller's list shares it with
        // this object.
        this.type = type;
        this.extensions = extensions;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.index = index;
    }

    /*
     * getters (greater docs inline)
     */

    public FileType getType() {
        return type;
    }

    /**
     * For registry-built instances this is a fixed-size list, so add or remove throws.
     */
    public List<String> getExtensions() {
        return extensions;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * For registry-built instances this is the position used by FileTypeSelector's result array:
     * 0, 1 or 2.
     */
    public int getIndex(){
        return index;
    }

}
