/*
 * Holds one form template: its type, a server-deletion flag, a favorite flag and a template fields
 * string, on top of the shared FormsBaseEntity data. getFile works the same way as in FormsEntity
 * but under the templates folder. It creates the file once and keeps its package-relative path in
 * the inherited localFilePath.
 */
package com.bradarex.customworkflow.database.model;

import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.model.EntityType;

import java.io.File;
import java.io.IOException;

public class TemplateEntity extends FormsBaseEntity  {
	
	/**
	 * PUBLISHED maps to 0 and DRAFT to 1. This is the reverse of WorkflowEntity.WorkflowType, so
	 * the same int means different things in the two enums.
	 */
	public enum TemplateType {
		PUBLISHED(0), DRAFT(1);
		
		private final int value;

	    TemplateType(final int newValue) {
	        value = newValue;
	    }

	    public int getValue() { return value; }
	}
	
	private static final Logger sLogger = Logger.forClass(TemplateEntity.class);

	/**
	 * A new template counts as PUBLISHED and not deleted on the server until set otherwise.
	 */
	private TemplateType templateType = TemplateType.PUBLISHED;
    private boolean deletedOnServer = false;
    private String templateFields;
    private boolean isFavorite;

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean favorite) {
        this.isFavorite = favorite;
    }

    /**
     * When localFilePath is empty, makes the folder and file under templatesFolder and stores the
     * absolute path, trimmed after the package name, in localFilePath. Later calls return
     * getBaseDir() joined with that stored tail. An IOException is logged with the item id and
     * leaves out null.
     */
    public File getFile() {
        File out = null;
        if (TextUtils.isEmpty(localFilePath)) {
            try {
                File templateDir = new File(StoragePaths.getBaseDir() + StoragePaths.templatesFolder + getLocalFolderName());
                templateDir.mkdirs();
                File fileRef = new File(templateDir, getLocalFileName());
                fileRef.createNewFile();

                out = fileRef;
            } catch (IOException e) {
                sLogger.error("Forms", "File creation error: " + getItemId(), e);
            }
        }
        if (out != null) {
            // keep only the part of the path after the app's package name
            String absolutePath = out.getAbsolutePath();
            localFilePath = absolutePath.substring(absolutePath.indexOf(SecureForm.getAppContext().getPackageName()) +
                                                           SecureForm.getAppContext().getPackageName().length());
        } else {
            out = new File(StoragePaths.getBaseDir() + localFilePath);
        }
        return out;
    }
	
	public TemplateType getTemplateType() {
		return templateType;
	}

	public void setTemplateType(TemplateType templateType) {
		this.templateType = templateType;
	}

    public boolean getDeletedOnServer() {
        return deletedOnServer;
    }

    public void setDeletedOnServer(boolean deletedOnServer) {
        this.deletedOnServer = deletedOnServer;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.TEMPLATE_ENTITY;
    }

    public String getTemplateFields() {
        return templateFields;
    }

    public void setTemplateFields(String templateFields) {
        this.templateFields = templateFields;
    }
}
