/*
 * Describes a workflow template: identity and text fields, stream and version numbers, a favorite
 * flag, a Joda DateTime of the last update, a publication state and the Trigger that starts it.
 * Gson's SerializedName binds each field to a capitalized JSON key, and the nested StateEnum turns
 * the "State" strings into constants. Every field starts as null and has a fluent setter returning
 * this, a getter and a plain setter. equals, hashCode and toString cover all ten fields and then
 * the ODataType parent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

import java.util.Objects;

/**
 * A workflow template, triggered by a form.
 */
public class WorkflowTemplate extends ODataType {
  /**
   * Publication state of the template
   */
  public enum StateEnum {
    /**
     * SerializedName on each constant makes Gson read and write the string "Draft" rather than the
     * constant name DRAFT, so renaming the constant leaves the JSON form unchanged.
     */
    @SerializedName("Draft")
    DRAFT("Draft"),
    
    @SerializedName("Published")
    PUBLISHED("Published"),
    
    @SerializedName("Unpublished")
    UNPUBLISHED("Unpublished");

    /**
     * The wire string for the constant, set once by the constructor from a non-null literal.
     */
    private String value;

    StateEnum(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      // Returns the wire form, so PUBLISHED prints as "Published", which is also what the
      // template's toString shows for state.
      return String.valueOf(value);
    }
  }

  @SerializedName("Id")
  private String id = null;

  @SerializedName("Name")
  private String name = null;

  @SerializedName("Description")
  private String description = null;

  @SerializedName("StreamId")
  private String streamId = null;

  /**
   * A boxed Integer rather than an int, so a value never set stays null instead of becoming 0 and
   * can be told apart from a real zero.
   */
  @SerializedName("StreamVersion")
  private Integer streamVersion = null;

  @SerializedName("Version")
  private Integer version = null;

  @SerializedName("Favorite")
  private Boolean favorite = null;

  /**
   * Compared with Joda's DateTime.equals, which checks both the instant and the chronology, so the
   * same moment in two time zones makes two templates unequal.
   */
  @SerializedName("Updated")
  private DateTime updated = null;

  @SerializedName("State")
  private StateEnum state = null;

  /**
   * Declared as the base Trigger; its concrete kind is carried by the odata type, which Trigger's
   * initializer sets to "Trigger" for a plain instance.
   */
  @SerializedName("Trigger")
  private Trigger trigger = null;

  public WorkflowTemplate id(String id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public WorkflowTemplate name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Get name
   * @return name
  **/
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public WorkflowTemplate description(String description) {
    this.description = description;
    return this;
  }

   /**
   * Get description
   * @return description
  **/
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public WorkflowTemplate streamId(String streamId) {
    this.streamId = streamId;
    return this;
  }

   /**
   * Get streamId
   * @return streamId
  **/
  public String getStreamId() {
    return streamId;
  }

  public void setStreamId(String streamId) {
    this.streamId = streamId;
  }

  public WorkflowTemplate streamVersion(Integer streamVersion) {
    this.streamVersion = streamVersion;
    return this;
  }

   /**
   * Get streamVersion
   * @return streamVersion
  **/
  public Integer getStreamVersion() {
    return streamVersion;
  }

  public void setStreamVersion(Integer streamVersion) {
    this.streamVersion = streamVersion;
  }

  public WorkflowTemplate version(Integer version) {
    this.version = version;
    return this;
  }

   /**
   * Get version
   * @return version
  **/
  public Integer getVersion() {
    return version;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  public WorkflowTemplate favorite(Boolean favorite) {
    this.favorite = favorite;
    return this;
  }

   /**
   * Get favorite
   * @return favorite
  **/
  public Boolean getFavorite() {
    return favorite;
  }

  public void setFavorite(Boolean favorite) {
    this.favorite = favorite;
  }

  public WorkflowTemplate updated(DateTime updated) {
    this.updated = updated;
    return this;
  }

   /**
   * Get updated
   * @return updated
  **/
  public DateTime getUpdated() {
    return updated;
  }

  public void setUpdated(DateTime updated) {
    this.updated = updated;
  }

  /**
   * Accepts null, which leaves the state unset so that toString prints it as "null".
   */
  public WorkflowTemplate state(StateEnum state) {
    this.state = state;
    return this;
  }

   /**
   * Get state
   * @return state
  **/
  public StateEnum getState() {
    return state;
  }

  public void setState(StateEnum state) {
    this.state = state;
  }

  public WorkflowTemplate trigger(Trigger trigger) {
    this.trigger = trigger;
    return this;
  }

   /**
   * Get trigger
   * @return trigger
  **/
  public Trigger getTrigger() {
    return trigger;
  }

  public void setTrigger(Trigger trigger) {
    this.trigger = trigger;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkflowTemplate workflowTemplate = (WorkflowTemplate) o;
    // Ten fields plus the parent's are compared; trigger equality relies on Trigger's equals,
    // which requires the exact same class, so two different Trigger subclasses never match.
    return Objects.equals(this.id, workflowTemplate.id) &&
        Objects.equals(this.name, workflowTemplate.name) &&
        Objects.equals(this.description, workflowTemplate.description) &&
        Objects.equals(this.streamId, workflowTemplate.streamId) &&
        Objects.equals(this.streamVersion, workflowTemplate.streamVersion) &&
        Objects.equals(this.version, workflowTemplate.version) &&
        Objects.equals(this.favorite, workflowTemplate.favorite) &&
        Objects.equals(this.updated, workflowTemplate.updated) &&
        Objects.equals(this.state, workflowTemplate.state) &&
        Objects.equals(this.trigger, workflowTemplate.trigger) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Must list the same fields as equals, including super.hashCode(), or equal templates could
    // hash differently in a HashMap or HashSet.
    return Objects.hash(id, name, description, streamId, streamVersion, version, favorite, updated, state, trigger, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WorkflowTemplate {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    streamId: ").append(toIndentedString(streamId)).append("\n");
    sb.append("    streamVersion: ").append(toIndentedString(streamVersion)).append("\n");
    sb.append("    version: ").append(toIndentedString(version)).append("\n");
    sb.append("    favorite: ").append(toIndentedString(favorite)).append("\n");
    sb.append("    updated: ").append(toIndentedString(updated)).append("\n");
    // The enum appears as its wire string through StateEnum.toString, and the DateTime through its
    // own toString.
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    trigger: ").append(toIndentedString(trigger)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

    {
        // Always true, as the class extends ODataType; it sets the type name after the parent
        // constructor has run.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("WorkflowTemplate");
        }
    }
}
