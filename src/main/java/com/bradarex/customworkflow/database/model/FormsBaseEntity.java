/*
 * Holds the data shared by form, template and workflow records, which all extend it: title,
 * description, server id, server edit date, local folder name, and a version. The form body
 * appears in three shapes: a FormBodyEntity object, its JSON string, and the id of the stored
 * body. Setters store values as given, and none keeps the three body fields in step. Each subclass
 * names its kind through getEntityType.
 */
package com.bradarex.customworkflow.database.model;

import com.bradarex.customworkflow.model.EntityType;

public abstract class FormsBaseEntity extends BaseEntity{

	protected String localFolderName;
	protected FormBodyEntity formBodyEntity;
	protected long serverEditDate;
	protected String title;
	protected String description;
	protected String formBody;			    // Form Body Stored as a JSON String
	protected long formBodyId;			    // pointing to FormBodyEntity
	/**
	 * volatile makes a write from one thread visible to readers on other threads; setVersion is a
	 * plain write.
	 */
	protected volatile long version = 0;	// this version is used to maintain the version of the formBody
    private String serverId;

    public long getFormBodyId() {
	    return formBodyId;
    }
	public String getFormBody() {
        return formBody;
    }
	public void setFormBody(String formBody) {
        this.formBody = formBody;
    }
	public void setFormBodyId(long formBodyId) {
	    this.formBodyId = formBodyId;
    }
	public long getServerEditDate() {
		return serverEditDate;
	}

	public void setServerEditDate(long serverEditDate) {
		this.serverEditDate = serverEditDate;
	}
    public long getVersion() {
        return version;
    }
    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * A null description comes back as "", while getTitle has no such guard.
     */
    public String getDescription() {
		return (null == description) ? "" : description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
    public void setLocalFolderName(String localFolderName) {
        this.localFolderName = localFolderName;
    }
    public String getLocalFolderName() {
        return this.localFolderName;
    }

	public FormBodyEntity getFormBodyEntity() {
		return formBodyEntity;
	}

	public void setFormBodyEntity(FormBodyEntity formBodyEntity) {

		this.formBodyEntity = formBodyEntity;
	}
    public void setServerId(String serverId) {
	    this.serverId = serverId;
    }

    public String getServerId() {
	    return serverId;
    }

    public abstract EntityType getEntityType();
}
