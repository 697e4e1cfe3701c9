package com.bradarex.customworkflow.database.model;

/**
 * A list of server constants of one type, such as the currencies (ServerConstants table).
 */
public class ServerConstantsEntity {
    private long id;
    private String type;
    /**
     * The whole list for one type is kept as a single string.
     */
    private String list;

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The only read path for the id, as its decimal text.
     */
    public String getIdString() {
        return String.valueOf(id);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }
}
