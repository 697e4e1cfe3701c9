/*
 * Carries one currency choice as a Gson-mapped model: the JSON key "Currency" holds one of the
 * three-letter codes listed in CurrencyEnum, and Gson maps that text to and from the matching
 * constant through each constant's @SerializedName. The class adds this single field to what
 * ODataType holds, and its equality, hashing and text output fold in the ODataType part by calling
 * the super methods. An instance initializer sets the type name "CurrencyDescription" through
 * setOdataType each time an object is built, so a new object carries its type name before any
 * setter runs.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A currency the service accepts.
 */
public class CurrencyDescription extends ODataType {
  /**
   * ISO 4217 currency code
   */
  public enum CurrencyEnum {
    @SerializedName("USD")
    USD("USD"),
    
    @SerializedName("EUR")
    EUR("EUR"),
    
    @SerializedName("AFN")
    AFN("AFN"),
    
    @SerializedName("ALL")
    ALL("ALL"),
    
    @SerializedName("DZD")
    DZD("DZD"),
    
    @SerializedName("AOA")
    AOA("AOA"),
    
    @SerializedName("ARS")
    ARS("ARS"),
    
    @SerializedName("AMD")
    AMD("AMD"),
    
    @SerializedName("AWG")
    AWG("AWG"),
    
    @SerializedName("AUD")
    AUD("AUD"),
    
    @SerializedName("AZN")
    AZN("AZN"),
    
    @SerializedName("BSD")
    BSD("BSD"),
    
    @SerializedName("BHD")
    BHD("BHD"),
    
    @SerializedName("BDT")
    BDT("BDT"),
    
    @SerializedName("BBD")
    BBD("BBD"),
    
    @SerializedName("BYR")
    BYR("BYR"),
    
    @SerializedName("BZD")
    BZD("BZD"),
    
    @SerializedName("BMD")
    BMD("BMD"),
    
    @SerializedName("BTN")
    BTN("BTN"),
    
    @SerializedName("BOB")
    BOB("BOB"),
    
    @SerializedName("BAM")
    BAM("BAM"),
    
    @SerializedName("BWP")
    BWP("BWP"),
    
    @SerializedName("BRL")
    BRL("BRL"),
    
    @SerializedName("BND")
    BND("BND"),
    
    @SerializedName("BGN")
    BGN("BGN"),
    
    @SerializedName("BIF")
    BIF("BIF"),
    
    @SerializedName("KHR")
    KHR("KHR"),
    
    @SerializedName("CAD")
    CAD("CAD"),
    
    @SerializedName("CVE")
    CVE("CVE"),
    
    @SerializedName("KYD")
    KYD("KYD"),
    
    @SerializedName("CLP")
    CLP("CLP"),
    
    @SerializedName("CNY")
    CNY("CNY"),
    
    @SerializedName("COP")
    COP("COP"),
    
    @SerializedName("KMF")
    KMF("KMF"),
    
    @SerializedName("CDF")
    CDF("CDF"),
    
    @SerializedName("CRC")
    CRC("CRC"),
    
    @SerializedName("HRK")
    HRK("HRK"),
    
    @SerializedName("CUP")
    CUP("CUP"),
    
    @SerializedName("CZK")
    CZK("CZK"),
    
    @SerializedName("DKK")
    DKK("DKK"),
    
    @SerializedName("DJF")
    DJF("DJF"),
    
    @SerializedName("DOP")
    DOP("DOP"),
    
    @SerializedName("XCD")
    XCD("XCD"),
    
    @SerializedName("EGP")
    EGP("EGP"),
    
    @SerializedName("ERN")
    ERN("ERN"),
    
    @SerializedName("ETB")
    ETB("ETB"),
    
    @SerializedName("FKP")
    FKP("FKP"),
    
    @SerializedName("FJD")
    FJD("FJD"),
    
    @SerializedName("GMD")
    GMD("GMD"),
    
    @SerializedName("GEL")
    GEL("GEL"),
    
    @SerializedName("GHS")
    GHS("GHS"),
    
    @SerializedName("GIP")
    GIP("GIP"),
    
    @SerializedName("GTQ")
    GTQ("GTQ"),
    
    @SerializedName("GNF")
    GNF("GNF"),
    
    @SerializedName("GYD")
    GYD("GYD"),
    
    @SerializedName("HTG")
    HTG("HTG"),
    
    @SerializedName("HNL")
    HNL("HNL"),
    
    @SerializedName("HKD")
    HKD("HKD"),
    
    @SerializedName("HUF")
    HUF("HUF"),
    
    @SerializedName("ISK")
    ISK("ISK"),
    
    @SerializedName("INR")
    INR("INR"),
    
    @SerializedName("IDR")
    IDR("IDR"),
    
    @SerializedName("IRR")
    IRR("IRR"),
    
    @SerializedName("IQD")
    IQD("IQD"),
    
    @SerializedName("ILS")
    ILS("ILS"),
    
    @SerializedName("JMD")
    JMD("JMD"),
    
    @SerializedName("JPY")
    JPY("JPY"),
    
    @SerializedName("JOD")
    JOD("JOD"),
    
    @SerializedName("KZT")
    KZT("KZT"),
    
    @SerializedName("KES")
    KES("KES"),
    
    @SerializedName("KWD")
    KWD("KWD"),
    
    @SerializedName("KGS")
    KGS("KGS"),
    
    @SerializedName("LAK")
    LAK("LAK"),
    
    @SerializedName("LBP")
    LBP("LBP"),
    
    @SerializedName("LSL")
    LSL("LSL"),
    
    @SerializedName("LRD")
    LRD("LRD"),
    
    @SerializedName("LYD")
    LYD("LYD"),
    
    @SerializedName("MOP")
    MOP("MOP"),
    
    @SerializedName("MKD")
    MKD("MKD"),
    
    @SerializedName("MGA")
    MGA("MGA"),
    
    @SerializedName("MWK")
    MWK("MWK"),
    
    @SerializedName("MYR")
    MYR("MYR"),
    
    @SerializedName("MVR")
    MVR("MVR"),
    
    @SerializedName("MRO")
    MRO("MRO"),
    
    @SerializedName("MUR")
    MUR("MUR"),
    
    @SerializedName("MXN")
    MXN("MXN"),
    
    @SerializedName("MDL")
    MDL("MDL"),
    
    @SerializedName("MNT")
    MNT("MNT"),
    
    @SerializedName("MAD")
    MAD("MAD"),
    
    @SerializedName("MZN")
    MZN("MZN"),
    
    @SerializedName("MMK")
    MMK("MMK"),
    
    @SerializedName("NAD")
    NAD("NAD"),
    
    @SerializedName("NPR")
    NPR("NPR"),
    
    @SerializedName("ANG")
    ANG("ANG"),
    
    @SerializedName("TWD")
    TWD("TWD"),
    
    @SerializedName("NZD")
    NZD("NZD"),
    
    @SerializedName("NIO")
    NIO("NIO"),
    
    @SerializedName("NGN")
    NGN("NGN"),
    
    @SerializedName("KPW")
    KPW("KPW"),
    
    @SerializedName("NOK")
    NOK("NOK"),
    
    @SerializedName("OMR")
    OMR("OMR"),
    
    @SerializedName("PKR")
    PKR("PKR"),
    
    @SerializedName("PAB")
    PAB("PAB"),
    
    @SerializedName("PGK")
    PGK("PGK"),
    
    @SerializedName("PYG")
    PYG("PYG"),
    
    @SerializedName("PEN")
    PEN("PEN"),
    
    @SerializedName("PHP")
    PHP("PHP"),
    
    @SerializedName("PLN")
    PLN("PLN"),
    
    @SerializedName("GBP")
    GBP("GBP"),
    
    @SerializedName("QAR")
    QAR("QAR"),
    
    @SerializedName("RON")
    RON("RON"),
    
    @SerializedName("RUB")
    RUB("RUB"),
    
    @SerializedName("RWF")
    RWF("RWF"),
    
    @SerializedName("SHP")
    SHP("SHP"),
    
    @SerializedName("WST")
    WST("WST"),
    
    @SerializedName("SAR")
    SAR("SAR"),
    
    @SerializedName("RSD")
    RSD("RSD"),
    
    @SerializedName("SCR")
    SCR("SCR"),
    
    @SerializedName("SLL")
    SLL("SLL"),
    
    @SerializedName("SGD")
    SGD("SGD"),
    
    @SerializedName("SBD")
    SBD("SBD"),
    
    @SerializedName("SOS")
    SOS("SOS"),
    
    @SerializedName("ZAR")
    ZAR("ZAR"),
    
    @SerializedName("KRW")
    KRW("KRW"),
    
    @SerializedName("SSP")
    SSP("SSP"),
    
    @SerializedName("LKR")
    LKR("LKR"),
    
    @SerializedName("SDG")
    SDG("SDG"),
    
    @SerializedName("SRD")
    SRD("SRD"),
    
    @SerializedName("SZL")
    SZL("SZL"),
    
    @SerializedName("SEK")
    SEK("SEK"),
    
    @SerializedName("CHF")
    CHF("CHF"),
    
    @SerializedName("SYP")
    SYP("SYP"),
    
    @SerializedName("STD")
    STD("STD"),
    
    @SerializedName("TJS")
    TJS("TJS"),
    
    @SerializedName("TZS")
    TZS("TZS"),
    
    @SerializedName("THB")
    THB("THB"),
    
    @SerializedName("TOP")
    TOP("TOP"),
    
    @SerializedName("TTD")
    TTD("TTD"),
    
    @SerializedName("TND")
    TND("TND"),
    
    @SerializedName("TRY")
    TRY("TRY"),
    
    @SerializedName("TMT")
    TMT("TMT"),
    
    @SerializedName("UGX")
    UGX("UGX"),
    
    @SerializedName("UAH")
    UAH("UAH"),
    
    @SerializedName("AED")
    AED("AED"),
    
    @SerializedName("UYU")
    UYU("UYU"),
    
    @SerializedName("UZS")
    UZS("UZS"),
    
    @SerializedName("VUV")
    VUV("VUV"),
    
    @SerializedName("VEF")
    VEF("VEF"),
    
    @SerializedName("VND")
    VND("VND"),
    
    @SerializedName("YER")
    YER("YER"),
    
    /**
     * The semicolon ends the constant list. Declaration order fixes ordinal() and the order of
     * values(), so USD is ordinal 0, EUR ordinal 1, and reordering the list changes those numbers.
     */
    @SerializedName("ZMW")
    ZMW("ZMW");

    /**
     * Text form of the constant, set once by the constructor from the literal in each constant's
     * declaration.
     */
    private String value;

    /**
     * Enum constructors run only while the enum class is initialized, once per constant, so value
     * is fixed before any constant is used.
     */
    CurrencyEnum(String value) {
      this.value = value;
    }

    /**
     * Returns the stored code rather than going through name(); String.valueOf would print "null"
     * for a null, but every constant here passes a non-null literal. For these currencies the
     * result equals name(), e.g. GBP.toString() gives "GBP".
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }

  /**
   * Null until set; if the "Currency" key is absent from the JSON it stays null, and toString then
   * prints "null" for it.
   */
  @SerializedName("Currency")
  private CurrencyEnum currency = null;

  /**
   * Fluent setter: assigns and returns this so calls can chain, e.g. new
   * CurrencyDescription().currency(CurrencyEnum.EUR). Passing null clears the value.
   */
  public CurrencyDescription currency(CurrencyEnum currency) {
    this.currency = currency;
    return this;
  }

   /**
   * Get currency
   * @return currency
  **/
  public CurrencyEnum getCurrency() {
    return currency;
  }

  /**
   * Same assignment as currency(...) but returns nothing; null is stored as given.
   */
  public void setCurrency(CurrencyEnum currency) {
    this.currency = currency;
  }


  /**
   * Two objects are equal only when they have exactly the same runtime class, hold the same
   * currency constant or both hold null, and their ODataType parts compare equal through
   * super.equals.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    // The same reference returns true at once without looking at any field.
    if (this == o) {
      return true;
    }
    // getClass is used rather than instanceof, so a subclass instance is never equal to a plain
    // CurrencyDescription, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CurrencyDescription currencyDescription = (CurrencyDescription) o;
    // Enum constants are singletons, so this comparison amounts to an identity check, with null
    // equal only to null.
    return Objects.equals(this.currency, currencyDescription.currency) &&
        super.equals(o);
  }

  /**
   * Hashes the same inputs that equals compares, currency plus the super hash, so equal objects
   * get equal hashes; a null currency counts as 0 inside Objects.hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(currency, super.hashCode());
  }


  /**
   * Builds a multi-line dump: a header line, the ODataType part's own text, then the currency,
   * with each nested block pushed in by four spaces.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CurrencyDescription {\n");
    // The parent's text may span several lines; toIndentedString indents its inner lines so they
    // sit under this object's header.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null prints as the literal "null" instead of throwing.
    if (o == null) {
      return "null";
    }
    // Only line breaks are replaced, so the first line gets no extra indent because the caller has
    // already written four spaces before it. Example: "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

    {
        // Instance initializer: it runs on every construction before the constructor body, so each
        // instance of this class starts tagged "CurrencyDescription". A subclass's own initializer
        // runs after this one and can replace the tag.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("CurrencyDescription");
        }
    }
}
