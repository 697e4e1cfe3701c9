/*
 * Holds a captured signature as base64 text, together with its MIME type and the Joda DateTime at
 * which it was signed, bound to the JSON keys "Base64EncodedSignature", "SignatureMimeType" and
 * "Signed". No method decodes or checks the text or the type; both are stored and compared exactly
 * as given. Objects are built by chaining the fluent methods or by calling the setters, and any of
 * the three values may remain null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

import java.util.Objects;

/**
 * A signature image with the time it was signed.
 */
public class SignDataValue extends ODataType {
  /**
   * The image stays encoded; no method in this class decodes it.
   */
  @SerializedName("Base64EncodedSignature")
  private String base64EncodedSignature = null;

  @SerializedName("SignatureMimeType")
  private String signatureMimeType = null;

  /**
   * A Joda DateTime carries a time zone, which matters for the equality check below.
   */
  @SerializedName("Signed")
  private DateTime signed = null;

  public SignDataValue base64EncodedSignature(String base64EncodedSignature) {
    this.base64EncodedSignature = base64EncodedSignature;
    return this;
  }

   /**
   * Get base64EncodedSignature
   * @return base64EncodedSignature
  **/
  public String getBase64EncodedSignature() {
    return base64EncodedSignature;
  }

  public void setBase64EncodedSignature(String base64EncodedSignature) {
    this.base64EncodedSignature = base64EncodedSignature;
  }

  public SignDataValue signatureMimeType(String signatureMimeType) {
    this.signatureMimeType = signatureMimeType;
    return this;
  }

   /**
   * Get signatureMimeType
   * @return signatureMimeType
  **/
  public String getSignatureMimeType() {
    return signatureMimeType;
  }

  public void setSignatureMimeType(String signatureMimeType) {
    this.signatureMimeType = signatureMimeType;
  }

  public SignDataValue signed(DateTime signed) {
    this.signed = signed;
    return this;
  }

   /**
   * Get signed
   * @return signed
  **/
  public DateTime getSigned() {
    return signed;
  }

  public void setSigned(DateTime signed) {
    this.signed = signed;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SignDataValue signDataValue = (SignDataValue) o;
    // Joda DateTime equality compares both the instant and the chronology, so 12:00 UTC and 13:00
    // at UTC+1 are the same moment but count as unequal here.
    return Objects.equals(this.base64EncodedSignature, signDataValue.base64EncodedSignature) &&
        Objects.equals(this.signatureMimeType, signDataValue.signatureMimeType) &&
        Objects.equals(this.signed, signDataValue.signed) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(base64EncodedSignature, signatureMimeType, signed, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SignDataValue {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    // The full base64 text goes into toString, so a large image produces a very long string.
    sb.append("    base64EncodedSignature: ").append(toIndentedString(base64EncodedSignature)).append("\n");
    sb.append("    signatureMimeType: ").append(toIndentedString(signatureMimeType)).append("\n");
    sb.append("    signed: ").append(toIndentedString(signed)).append("\n");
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
        // Records "SignDataValue" as the type name each time an instance is constructed.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("SignDataValue");
        }
    }
}
