/*
 * Models a filled-in form: its identity, the form it belongs to, a lifecycle state, a version
 * number, creation and update times, an attachment folder, the list of field values, and links to
 * a workflow instance, an approval context and a document share. Gson maps each Java field to the
 * capitalised JSON key in its annotation, and maps the StateEnum constants to the strings "Draft",
 * "Finalized", "Submitted" and "Disabled". Values are set by chaining the fluent methods or by
 * calling the setters. Nothing is validated, so any combination of state and times can be built.
 * Equality, hashing and the printed form cover all twelve values plus the ODataType parent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A filled-in form: its values, state and the folder of its attachments.
 */
public class Submission extends ODataType {
  /**
   * State of the submission
   */
  public enum StateEnum {
    /**
     * Each annotation gives the JSON string for its constant, so DRAFT is written and read as
     * "Draft"; a state spelled any other way, such as "draft", matches none of the four names
     * given here.
     */
    @SerializedName("Draft")
    DRAFT("Draft"),
    
    @SerializedName("Finalized")
    FINALIZED("Finalized"),
    
    @SerializedName("Submitted")
    SUBMITTED("Submitted"),
    
    @SerializedName("Disabled")
    DISABLED("Disabled");

    /**
     * Holds the same text as the annotation above its constant, and is what toString returns.
     */
    private String value;

    StateEnum(String value) {
      this.value = value;
    }

    /**
     * Returns the mixed-case text rather than the constant name, so SUBMITTED prints as
     * "Submitted".
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }

  @SerializedName("Id")
  private String id = null;

  @SerializedName("Name")
  private String name = null;

  @SerializedName("FormId")
  private String formId = null;

  /**
   * Starts as null, so a new Submission has no state until state or setState is called.
   */
  @SerializedName("State")
  private StateEnum state = null;

  /**
   * Stored exactly as given; no method in this class increments it or compares it across saves.
   */
  @SerializedName("Version")
  private Integer version = null;

  /**
   * Created and updated are never checked against each other, so updated may be set to a time
   * earlier than created.
   */
  @SerializedName("Created")
  private DateTime created = null;

  @SerializedName("Updated")
  private DateTime updated = null;

  @SerializedName("Folder")
  private SFItem folder = null;

  /**
   * Starts as an empty ArrayList that addValuesItem appends to. The values and setValues methods
   * replace it with the caller's list, and after either is passed null, addValuesItem throws
   * NullPointerException.
   */
  @SerializedName("Values")
  private List<Data> values = new ArrayList<Data>();

  @SerializedName("WorkflowInstance")
  private WorkflowInstance workflowInstance = null;

  @SerializedName("ApprovalContext")
  private ApprovalContext approvalContext = null;

  @SerializedName("DocumentShare")
  private DocumentShare documentShare = null;

  public Submission id(String id) {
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

  public Submission name(String name) {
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

  public Submission formId(String formId) {
    this.formId = formId;
    return this;
  }

   /**
   * Get formId
   * @return formId
  **/
  public String getFormId() {
    return formId;
  }

  public void setFormId(String formId) {
    this.formId = formId;
  }

  public Submission state(StateEnum state) {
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

  public Submission version(Integer version) {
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

  public Submission created(DateTime created) {
    this.created = created;
    return this;
  }

   /**
   * Get created
   * @return created
  **/
  public DateTime getCreated() {
    return created;
  }

  public void setCreated(DateTime created) {
    this.created = created;
  }

  public Submission updated(DateTime updated) {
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

  public Submission folder(SFItem folder) {
    this.folder = folder;
    return this;
  }

   /**
   * Get folder
   * @return folder
  **/
  public SFItem getFolder() {
    return folder;
  }

  public void setFolder(SFItem folder) {
    this.folder = folder;
  }

  public Submission values(List<Data> values) {
    this.values = values;
    return this;
  }

  /**
   * Appends to whichever list is current, including one handed in by a caller, so that caller's
   * own list grows too.
   */
  public Submission addValuesItem(Data valuesItem) {
    this.values.add(valuesItem);
    return this;
  }

   /**
   * Get values
   * @return values
  **/
  public List<Data> getValues() {
    return values;
  }

  public void setValues(List<Data> values) {
    this.values = values;
  }

  public Submission workflowInstance(WorkflowInstance workflowInstance) {
    this.workflowInstance = workflowInstance;
    return this;
  }

   /**
   * Get workflowInstance
   * @return workflowInstance
  **/
  public WorkflowInstance getWorkflowInstance() {
    return workflowInstance;
  }

  public void setWorkflowInstance(WorkflowInstance workflowInstance) {
    this.workflowInstance = workflowInstance;
  }

  public Submission approvalContext(ApprovalContext approvalContext) {
    this.approvalContext = approvalContext;
    return this;
  }

   /**
   * Get approvalContext
   * @return approvalContext
  **/
  public ApprovalContext getApprovalContext() {
    return approvalContext;
  }

  public void setApprovalContext(ApprovalContext approvalContext) {
    this.approvalContext = approvalContext;
  }

  public Submission documentShare(DocumentShare documentShare) {
    this.documentShare = documentShare;
    return this;
  }

   /**
   * Get documentShare
   * @return documentShare
  **/
  public DocumentShare getDocumentShare() {
    return documentShare;
  }

  public void setDocumentShare(DocumentShare documentShare) {
    this.documentShare = documentShare;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Submission submission = (Submission) o;
    // All twelve values must match, and then the parent must agree. The values list is compared by
    // position, and created and updated use Joda DateTime equality, which counts the time zone, so
    // the same instant stored in two different zones makes two submissions unequal.
    return Objects.equals(this.id, submission.id) &&
        Objects.equals(this.name, submission.name) &&
        Objects.equals(this.formId, submission.formId) &&
        Objects.equals(this.state, submission.state) &&
        Objects.equals(this.version, submission.version) &&
        Objects.equals(this.created, submission.created) &&
        Objects.equals(this.updated, submission.updated) &&
        Objects.equals(this.folder, submission.folder) &&
        Objects.equals(this.values, submission.values) &&
        Objects.equals(this.workflowInstance, submission.workflowInstance) &&
        Objects.equals(this.approvalContext, submission.approvalContext) &&
        Objects.equals(this.documentShare, submission.documentShare) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes the same twelve values that equals compares, followed by the parent's hash.
    return Objects.hash(id, name, formId, state, version, created, updated, folder, values, workflowInstance, approvalContext, documentShare, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Submission {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    formId: ").append(toIndentedString(formId)).append("\n");
    // StateEnum.toString supplies the text, so this line reads "state: Draft" rather than "state:
    // DRAFT".
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    version: ").append(toIndentedString(version)).append("\n");
    sb.append("    created: ").append(toIndentedString(created)).append("\n");
    sb.append("    updated: ").append(toIndentedString(updated)).append("\n");
    sb.append("    folder: ").append(toIndentedString(folder)).append("\n");
    // The multi-line text of each Data value is pushed four spaces to the right, so nested fields
    // line up under this block.
    sb.append("    values: ").append(toIndentedString(values)).append("\n");
    sb.append("    workflowInstance: ").append(toIndentedString(workflowInstance)).append("\n");
    sb.append("    approvalContext: ").append(toIndentedString(approvalContext)).append("\n");
    sb.append("    documentShare: ").append(toIndentedString(documentShare)).append("\n");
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
        // Runs after the ODataType parent's initializers and records "Submission" as the type name
        // for every new instance.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("Submission");
        }
    }
}
