/*
 * Converts contact feeds from the server SDK into local ContactEntity objects. toContactEntities
 * walks the feed's list and hands each element to toContactEntity, which builds the entity and
 * logs any null contact. Each entity is flagged as a new contact and stamped with the current
 * time.
 */
package com.bradarex.customworkflow.backend;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.sharefile.api.models.SFContact;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.customworkflow.database.model.ContactEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ContactMapper {

    private static final Logger LOG = Logger.forClass(ContactMapper.class);

    /**
     * Returns null, not an empty list, when the feed or its inner list is null. An empty inner
     * list gives an empty list. Null elements are skipped, so a feed of three contacts with one
     * null gives two entities.
     */
    public static List<ContactEntity> toContactEntities (SFODataFeed<SFContact> feed) {
        List<ContactEntity> contacts = null;
        if (feed != null) {
            List<SFContact> list = feed.getFeed();
            if (list != null) {
                contacts = new ArrayList<>();
                for (SFContact contact : list) {
                    ContactEntity entity = toContactEntity(contact);
                    if (entity != null) {
                        contacts.add(entity);
                    }
                }
            }


        } else {
            LOG.error("Sharefile", "Contacts feed is null.", new String[0]);
        }
        return contacts;
    }

    public static ContactEntity toContactEntity(SFContact contact) {
        ContactEntity entity = null;
        if (contact != null) {
            entity = new ContactEntity();
            entity.setFirstName(contact.getFirstName());
            entity.setLastName(contact.getLastName());
            entity.setPrimaryEmail(contact.getEmail());
            entity.setDisplayName(contact.getName());
            entity.setNewContact(true);
            // Epoch milliseconds do not depend on the calendar's time zone, so this is simply the
            // current time in ms since 1970 UTC.
            entity.setLastUpdatedAt(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis());
            // The contact's server-side id is kept in userServerId so the local row can be matched
            // back to the server contact.
            entity.setUserServerId(contact.getId());
        }
        else  {
            LOG.error("Sharefile", "Contact is null", new String[0]);
        }
        return entity;
    }

}
