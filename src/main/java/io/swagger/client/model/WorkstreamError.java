/*
 * Models the error body a service returns, adding a typed error code to whatever the superclass
 * carries. Gson reads the "ErrorCode" JSON string into one of the ErrorCodeEnum constants through
 * their @SerializedName texts, and writes it back the same way. equals, hashCode and toString each
 * combine this class's error code with the superclass's own result, so both parts must agree for
 * two errors to be equal.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The Error Object returned when any service error occurs.
 */
public class WorkstreamError extends Error {
  /**
   * Identifies the error occurred in the Workstream service.
   */
  public enum ErrorCodeEnum {
    @SerializedName("Unknown")
    UNKNOWN("Unknown"),
    
    @SerializedName("Forbidden")
    FORBIDDEN("Forbidden"),
    
    @SerializedName("MalformedJson")
    MALFORMEDJSON("MalformedJson"),
    
    @SerializedName("TokenExpired")
    TOKENEXPIRED("TokenExpired"),
    
    @SerializedName("InvalidUri")
    INVALIDURI("InvalidUri"),
    
    @SerializedName("DuplicateValues")
    DUPLICATEVALUES("DuplicateValues"),
    
    @SerializedName("RequiredValue")
    REQUIREDVALUE("RequiredValue"),
    
    @SerializedName("InvalidValue")
    INVALIDVALUE("InvalidValue"),
    
    @SerializedName("InvalidFileName")
    INVALIDFILENAME("InvalidFileName"),
    
    @SerializedName("InvalidStepSequence")
    INVALIDSTEPSEQUENCE("InvalidStepSequence"),
    
    @SerializedName("InvalidEnumValue")
    INVALIDENUMVALUE("InvalidEnumValue"),
    
    /**
     * Gson matches these texts exactly, including case, so a response value of "notfound" does not
     * map to NOTFOUND.
     */
    @SerializedName("NotFound")
    NOTFOUND("NotFound"),
    
    @SerializedName("FavoritesLimitReached")
    FAVORITESLIMITREACHED("FavoritesLimitReached"),
    
    @SerializedName("Timeout")
    TIMEOUT("Timeout"),
    
    @SerializedName("ServerOutOfDate")
    SERVEROUTOFDATE("ServerOutOfDate"),
    
    @SerializedName("RenderFailure")
    RENDERFAILURE("RenderFailure"),
    
    @SerializedName("TemplateVersionMismatch")
    TEMPLATEVERSIONMISMATCH("TemplateVersionMismatch"),
    
    @SerializedName("AccountVersionMismatch")
    ACCOUNTVERSIONMISMATCH("AccountVersionMismatch"),
    
    @SerializedName("NoShareFilePermission")
    NOSHAREFILEPERMISSION("NoShareFilePermission"),
    
    @SerializedName("ShareFileItemNotFound")
    SHAREFILEITEMNOTFOUND("ShareFileItemNotFound"),
    
    @SerializedName("OutOfRange")
    OUTOFRANGE("OutOfRange"),
    
    /**
     * The wire text here is "OutofLengthLimits" with a lower-case o, and only that exact form maps
     * to this constant.
     */
    @SerializedName("OutofLengthLimits")
    OUTOFLENGTHLIMITS("OutofLengthLimits"),
    
    @SerializedName("TagNotFound")
    TAGNOTFOUND("TagNotFound"),
    
    @SerializedName("InvalidTagType")
    INVALIDTAGTYPE("InvalidTagType"),
    
    @SerializedName("FolderNotVersioned")
    FOLDERNOTVERSIONED("FolderNotVersioned"),
    
    @SerializedName("TemplateCycleDetected")
    TEMPLATECYCLEDETECTED("TemplateCycleDetected"),
    
    @SerializedName("ResourceWithSameNameAlreadyExists")
    RESOURCEWITHSAMENAMEALREADYEXISTS("ResourceWithSameNameAlreadyExists"),
    
    @SerializedName("InitiationForbiddenDueToArchivedTemplate")
    INITIATIONFORBIDDENDUETOARCHIVEDTEMPLATE("InitiationForbiddenDueToArchivedTemplate"),
    
    @SerializedName("InitiationForbiddenDueToUnPublishedTemplate")
    INITIATIONFORBIDDENDUETOUNPUBLISHEDTEMPLATE("InitiationForbiddenDueToUnPublishedTemplate"),
    
    @SerializedName("TemplateUpdateForbiddenOnNonDraftTemplate")
    TEMPLATEUPDATEFORBIDDENONNONDRAFTTEMPLATE("TemplateUpdateForbiddenOnNonDraftTemplate"),
    
    @SerializedName("PatchForbiddenOnNonPublishedTemplate")
    PATCHFORBIDDENONNONPUBLISHEDTEMPLATE("PatchForbiddenOnNonPublishedTemplate"),
    
    @SerializedName("BadTemplateDueToAchivedForm")
    BADTEMPLATEDUETOACHIVEDFORM("BadTemplateDueToAchivedForm"),
    
    @SerializedName("EncryptionServiceNotConfigured")
    ENCRYPTIONSERVICENOTCONFIGURED("EncryptionServiceNotConfigured"),
    
    @SerializedName("LessThanMinimum")
    LESSTHANMINIMUM("LessThanMinimum"),
    
    @SerializedName("OneValueExpected")
    ONEVALUEEXPECTED("OneValueExpected"),
    
    @SerializedName("TriggerTypeChangeForbiddenForPatch")
    TRIGGERTYPECHANGEFORBIDDENFORPATCH("TriggerTypeChangeForbiddenForPatch"),
    
    @SerializedName("StepTypeChangeForbiddenForPatch")
    STEPTYPECHANGEFORBIDDENFORPATCH("StepTypeChangeForbiddenForPatch"),
    
    @SerializedName("FilterVersionMismatch")
    FILTERVERSIONMISMATCH("FilterVersionMismatch"),
    
    @SerializedName("FileCopyFailure")
    FILECOPYFAILURE("FileCopyFailure"),
    
    @SerializedName("ExportAsCSVForbiddenOnDraftTemplate")
    EXPORTASCSVFORBIDDENONDRAFTTEMPLATE("ExportAsCSVForbiddenOnDraftTemplate"),
    
    @SerializedName("NoValidApprovers")
    NOVALIDAPPROVERS("NoValidApprovers"),
    
    @SerializedName("MultipleRightSigSteps")
    MULTIPLERIGHTSIGSTEPS("MultipleRightSigSteps"),
    
    @SerializedName("InstanceNotResumable")
    INSTANCENOTRESUMABLE("InstanceNotResumable"),
    
    @SerializedName("StepNotFound")
    STEPNOTFOUND("StepNotFound"),
    
    @SerializedName("StepTypeCannotBeRetried")
    STEPTYPECANNOTBERETRIED("StepTypeCannotBeRetried"),
    
    @SerializedName("AlreadyResumed")
    ALREADYRESUMED("AlreadyResumed"),
    
    @SerializedName("NoCitrixCloudAccount")
    NOCITRIXCLOUDACCOUNT("NoCitrixCloudAccount"),
    
    @SerializedName("CouldNotCreateWebRelayEndpoint")
    COULDNOTCREATEWEBRELAYENDPOINT("CouldNotCreateWebRelayEndpoint"),
    
    @SerializedName("OnPremRequestDenied")
    ONPREMREQUESTDENIED("OnPremRequestDenied"),
    
    @SerializedName("SubmissionVersionMismatch")
    SUBMISSIONVERSIONMISMATCH("SubmissionVersionMismatch"),
    
    @SerializedName("PublishPlaceholderStep")
    PUBLISHPLACEHOLDERSTEP("PublishPlaceholderStep"),
    
    @SerializedName("SubmissionUpdateForbiddenDueToUnPublishedTemplate")
    SUBMISSIONUPDATEFORBIDDENDUETOUNPUBLISHEDTEMPLATE("SubmissionUpdateForbiddenDueToUnPublishedTemplate"),
    
    @SerializedName("WorkflowTemplateShareCreationForbiddenOnNonPublishedTemplate")
    WORKFLOWTEMPLATESHARECREATIONFORBIDDENONNONPUBLISHEDTEMPLATE("WorkflowTemplateShareCreationForbiddenOnNonPublishedTemplate"),
    
    @SerializedName("WorkflowTemplateShareUpdateForbiddenOnExpiredShare")
    WORKFLOWTEMPLATESHAREUPDATEFORBIDDENONEXPIREDSHARE("WorkflowTemplateShareUpdateForbiddenOnExpiredShare"),
    
    @SerializedName("SubmissionInitiationForbiddenOnExpiredShare")
    SUBMISSIONINITIATIONFORBIDDENONEXPIREDSHARE("SubmissionInitiationForbiddenOnExpiredShare"),
    
    /**
     * The last constant ends with a semicolon, which closes the constant list before the field and
     * constructor; a new code goes before it, followed by a comma.
     */
    @SerializedName("SubmissionUpdationForbiddenWithInvalidShareToken")
    SUBMISSIONUPDATIONFORBIDDENWITHINVALIDSHARETOKEN("SubmissionUpdationForbiddenWithInvalidShareToken");

    /**
     * Every constant passes a non-null literal here, so toString always returns real text and
     * never "null".
     */
    private String value;

    ErrorCodeEnum(String value) {
      this.value = value;
    }

    /**
     * Returns the wire text, e.g. MALFORMEDJSON prints "MalformedJson", whereas name() would give
     * "MALFORMEDJSON".
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }

  /**
   * Stays null when the JSON has no "ErrorCode" key or its text matches no constant, since Gson's
   * enum handling yields null for unknown names; check for null before switching on it, as a
   * switch on null throws NullPointerException.
   */
  @SerializedName("ErrorCode")
  private ErrorCodeEnum errorCode = null;

  public WorkstreamError() {
    // Runs only for a subclass that implements ODataType, which gets tagged with the fixed name
    // "WorkstreamError".
    if(this instanceof ODataType){
        ((ODataType)((Object)this)).setOdataType("WorkstreamError");
    }
  }

  /**
   * Fluent form of setErrorCode, e.g. new WorkstreamError().errorCode(ErrorCodeEnum.NOTFOUND) sets
   * the code and returns the same object.
   */
  public WorkstreamError errorCode(ErrorCodeEnum errorCode) {
    this.errorCode = errorCode;
    return this;
  }

   /**
   * Identifies the error occurred in the Workstream service.
   * @return errorCode
  **/
  public ErrorCodeEnum getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(ErrorCodeEnum errorCode) {
    this.errorCode = errorCode;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass means a subclass instance never equals a plain WorkstreamError.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkstreamError workstreamError = (WorkstreamError) o;
    // The error code is compared first; the && short-circuit consults the superclass's equals only
    // when the codes match.
    return Objects.equals(this.errorCode, workstreamError.errorCode) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes the error code together with the superclass's hash, so objects equal under equals,
    // which checks both parts, also hash alike.
    return Objects.hash(errorCode, super.hashCode());
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class WorkstreamError {\n");
    // The superclass's text goes on the first indented line; toIndentedString shifts its later
    // lines by four spaces so they nest under this class's header.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    errorCode: ").append(toIndentedString(errorCode)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null argument, such as an error code never set, prints as "null" instead of failing on
    // toString.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
