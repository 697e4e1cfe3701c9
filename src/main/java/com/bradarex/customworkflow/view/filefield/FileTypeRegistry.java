package com.bradarex.customworkflow.view.filefield;

import com.pelvaro.workflows.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Registry of all FileType enumeration values.  This is the lookup service for all of the
 * attributes on each FileType enumeration.
 */

public class FileTypeRegistry {

    /**
     * Lazily created singleton which will be used for looking up the file type
     * and for creating the FileTypeInfo for any given file.
     */
    private static FileTypeRegistry instance;

    /**
     * A private lock object, so outside code can never synchronize on the same monitor.
     */
    private static final Object lock = new Object();

    /**
     * Obtains the singleton instance of the file type registry.
     *
     * @return the file type configuration service able to look up file type configurations.
     */
    public static FileTypeRegistry getInstance() {
        // Double-checked locking: the outer check skips the lock once set, the inner one stops two
        // threads that both saw null from each creating an instance. The field is not volatile.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FileTypeRegistry();
                }
            }
        }
        return instance;
    }


    /**
     * Looks up the list of file extensions associated with a given FileType.&nbsp;This does the
     * opposite of {@link FileTypeSelector#getMatchingTypes(List)}.
     * @param type the type to look up.
     * @return a fixed-size list of {@link String} values representing the extensions assigned to
     * this file type, or null for an unknown type.
     */

    private List<String> getExtensionsFor(FileType type) {
    	
        List<String> extensions= null;
    	// A FileType without a case here yields null, and FileTypeSelector would then throw on
    	// containsAll.
    	switch (type) {
    	
        case IMAGE:
        	// Arrays.asList gives a fixed-size list, which FileTypeInfo stores without copying.
        	extensions = Arrays.asList(
            		".bmp",
            		".exif",
            		".gif",
            		".jpeg",
            		".jpg",
            		".pdn",
            		".png",
            		".raw",
            		".svg",
            		".tif",
                    ".tiff"
            );
            break;
            
        case VIDEO:
        	extensions = Arrays.asList(
        			".3g2",
        			".3gp",
        			".avi",
                    ".flv",
                    ".m4v",
        			".mov",
        			".mp4",
        			".mpg",
                    ".ogv",
                    ".webm"
        	);
        	break;
        	
        case AUDIO:
        	extensions = Arrays.asList(
        			".aa",
        			".aac",
        			".aax",
        			".aif",
        			".aiff",
        			".alac",
        			".au",
        			".flac",
        			".iff",
        			".m3u",
        			".m4a",
        			".m4p",
        			".mid",
        			".mogg",
        			".mp2",
        			".mp3",
        			".mpa",
        			".oga",
        			".ogg",
        			".ra",
        			".wav",
        			".wma"
        	);
        	break;
        	
    	}
    	return extensions;
    }
    
    /**
     * Looks up the drawable resource of the icon associated with a given FileType.
     * @param type the type to look up.
     * @return the drawable resource id, or -1 for an unknown type.
     */
    
    private int getIconFor(FileType type) {
    	
        // The -1 default is returned only for a type without a case here.
        int iconId = -1;
    	switch (type) {
    	
        case IMAGE:iconId = R.drawable.emptystate_photo;
            	break;
            		
        case VIDEO:iconId = R.drawable.emptystate_video;
        			break;
        			
        case AUDIO:iconId = R.drawable.emptystate_audio;
        			break;
        	
    	}
    	return iconId;
    }
    
    /**
     * Looks up the position of a given FileType in the array returned by
     * {@link FileTypeSelector#getMatchingTypes(List)}.
     * @param type the type to look up.
     * @return the index of the type, or -1 for an unknown type.
     */
    
    private int getIndexFor(FileType type) {
    	
        // Each index must be distinct and below FileType.values().length, because FileTypeSelector
        // stores each type at this index in an array of that size. A -1 there would throw.
        int index = -1;
    	switch (type) {
    	
        // These positions follow the declaration order of FileType: IMAGE 0, VIDEO 1, AUDIO 2.
        case IMAGE:index = 0;
            	break;
            		
        case VIDEO:index = 1;
        			break;
        			
        case AUDIO:index = 2;
        			break;
        	
    	}
    	return index;
    }

    /**
     * Looks up the string resource of the display name associated with a given FileType.
     * @param type the type to look up.
     * @return the string resource id, or -1 for an unknown type.
     */
    private int getNameResFor(FileType type) {

        int nameResID = -1;
        switch (type) {

            case IMAGE:
                nameResID = R.string.file_type_image;
                break;

            case VIDEO:
                nameResID = R.string.file_type_video;
                break;

            case AUDIO:
                nameResID = R.string.file_type_audio;
                break;

        }
        return nameResID;
    }


    /**
     * Retrieves the FileTypeInfo for each FileType
     *
     * @return map of FileType to FileTypeInfo
     */
    public HashMap<FileType, FileTypeInfo> buildTypeMap() {

        FileType[] types = FileType.values();
        HashMap<FileType, FileTypeInfo> allTypes;
        allTypes = new HashMap<FileType, FileTypeInfo>();

        // Builds a fresh map with new FileTypeInfo objects on every call, so changes a caller
        // makes to the map never reach later callers.
        for (FileType type : types) {
            FileTypeInfo information = new FileTypeInfo(type, getExtensionsFor(type), getNameResFor(type),
                    getIconFor(type), getIndexFor(type));
            allTypes.put(type, information);
        }

        return allTypes;
    }


}
