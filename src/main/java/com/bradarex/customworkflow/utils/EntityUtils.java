/*
 * Entity helpers over the DAOs: reading a template's stored file by server id, and saving a
 * changed encryption state.
 */
package com.bradarex.customworkflow.utils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.TemplateEntity;
import com.bradarex.customworkflow.encryption.EncryptionState;

import java.util.ArrayList;
import java.util.List;

public class EntityUtils {
    private static final Logger logger = Logger.forClass(EntityUtils.class);

    public static String findTemplateBody(final String id) {

        final TemplatesDao templatesDao = TemplatesDao.getInstance();
        // A null id is passed as the string "null".
        List<BaseEntity> templateEntities = templatesDao.query("serverId = ?",
                new String[]{String.valueOf(id)}, null);
        // No match, a null list or several matches all give null, so duplicates by server id are
        // treated as missing.
        if (templateEntities != null && templateEntities.size() == 1) {
            final TemplateEntity templateEntity = (TemplateEntity) templateEntities.get(0);
            // Returns the content of the stored file; FormParser parses it as a Form.
            return FileUtils.readFileContent(templateEntity.getFullPath());
        }

        return null;
    }

    public static void setEncryptionStateAndSave(BaseEntityDao dao, BaseEntity entity, EncryptionState state) {
        entity.setEncryptionState(state);
        // Forms entities update only the encryptionState column; other entities are written in
        // full.
        if (entity instanceof FormsEntity) {
            List<String> args = new ArrayList<>();
            args.add("encryptionState");
            dao.updatePartial(entity, args);

        } else {
            dao.update(entity);
        }
    }

}
