package com.bradarex.customworkflow.backend;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.sharefile.api.models.SFODataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A list that skips added items whose id is already contained.
 */
public class UniqueItemList<T extends SFODataObject> extends ArrayList<T>{

    private static final Logger logger = Logger.forClass(UniqueItemList.class);

    /**
     * Checks if our inner list already has an object with the given id
     *
     * @param id the id to check for
     * @return true if there is such an object or false if not
     */
    boolean containsId(String id) {
        if (id != null) {
            Iterator<T> iterator = iterator();
            while (iterator.hasNext()) {
                T item = iterator.next();
                // This is a linear scan, so each addAll call costs list size times input size.
                if (id.equals(item.getId())) {
                    logger.debug("Sharefile", "Set already contains: " + item.getId());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        for (T t : c) {
            if (!containsId(t.getId())) {
                super.add(t);
            }
        }
        return true;
    }
}
