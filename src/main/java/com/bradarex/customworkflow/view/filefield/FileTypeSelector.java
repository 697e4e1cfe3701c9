package com.bradarex.customworkflow.view.filefield;

import java.util.HashMap;
import java.util.List;

/**
 * Service to determine allowable file or attachment types for a given file field.
 */

public class FileTypeSelector {

    /**
     * Retrieves each matching type, placed at its index; slots of types that do not match
     * stay null.
     *
     * @param extensions list of file extensions (like '.png', '.jpg').  A type is returned when
     *                   all of its extensions are contained in this list. If no extensions are
     *                   present then all types are returned.
     * @return array of file types that match the given extensions.
     */
    public static FileTypeInfo[] getMatchingTypes(List<String> extensions) {

        // The array is sized by the number of enum values, so each index from the registry must be
        // below that count, or the store into typeList would throw.
        FileType[] fileTypes = FileType.values();
        FileTypeInfo[] typeList = new FileTypeInfo[fileTypes.length];
        HashMap<FileType, FileTypeInfo> infoMap = FileTypeRegistry.getInstance().buildTypeMap();
        for (FileType type : fileTypes) {
            FileTypeInfo fileTypeInfo = infoMap.get(type);
            // An empty list matches every type, and containsAll needs each of the type's
            // extensions present, so a partial overlap never matches.
            if (extensions.size() == 0 || extensions.containsAll(fileTypeInfo.getExtensions())) {
                // Slots of types that do not match stay null, so callers must skip nulls.
                typeList[fileTypeInfo.getIndex()] = fileTypeInfo;
            }
        }
        return typeList;
    }
}
