/*
 * Models a money amount as a Currency code from a fixed enum plus a Double Amount, which Gson maps
 * to the JSON keys "Currency" and "Amount". Each CurrencyEnum constant carries a @SerializedName
 * string that Gson reads and writes, and the constant also keeps that string in its value field
 * for toString. The fluent methods currency and amount set a field and return this so calls can
 * chain, while equals, hashCode and toString all use both fields plus the ODataType superclass
 * result. Because the class is an ODataType, every new instance gets its OData type name from the
 * initializer at the end.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class MoneyDataValue extends ODataType {
  /**
   * ISO 4217 currency code
   */
  public enum CurrencyEnum {
    
    
    /**
     * Declaration order fixes each constant's ordinal, so USD is ordinal 0 and EUR is 1.
     * Reordering changes ordinal(), compareTo and the order of values() for any code that relies
     * on them.
     */
    @SerializedName("USD")
    USD(String.valueOf("USD")),
    
    @SerializedName("EUR")
    EUR(String.valueOf("EUR")),
    
    @SerializedName("AFN")
    AFN(String.valueOf("AFN")),
    
    @SerializedName("ALL")
    ALL(String.valueOf("ALL")),
    
    @SerializedName("DZD")
    DZD(String.valueOf("DZD")),
    
    @SerializedName("AOA")
    AOA(String.valueOf("AOA")),
    
    @SerializedName("ARS")
    ARS(String.valueOf("ARS")),
    
    @SerializedName("AMD")
    AMD(String.valueOf("AMD")),
    
    @SerializedName("AWG")
    AWG(String.valueOf("AWG")),
    
    @SerializedName("AUD")
    AUD(String.valueOf("AUD")),
    
    @SerializedName("AZN")
    AZN(String.valueOf("AZN")),
    
    @SerializedName("BSD")
    BSD(String.valueOf("BSD")),
    
    @SerializedName("BHD")
    BHD(String.valueOf("BHD")),
    
    @SerializedName("BDT")
    BDT(String.valueOf("BDT")),
    
    @SerializedName("BBD")
    BBD(String.valueOf("BBD")),
    
    @SerializedName("BYR")
    BYR(String.valueOf("BYR")),
    
    @SerializedName("BZD")
    BZD(String.valueOf("BZD")),
    
    @SerializedName("BMD")
    BMD(String.valueOf("BMD")),
    
    @SerializedName("BTN")
    BTN(String.valueOf("BTN")),
    
    @SerializedName("BOB")
    BOB(String.valueOf("BOB")),
    
    @SerializedName("BAM")
    BAM(String.valueOf("BAM")),
    
    @SerializedName("BWP")
    BWP(String.valueOf("BWP")),
    
    @SerializedName("BRL")
    BRL(String.valueOf("BRL")),
    
    @SerializedName("BND")
    BND(String.valueOf("BND")),
    
    @SerializedName("BGN")
    BGN(String.valueOf("BGN")),
    
    @SerializedName("BIF")
    BIF(String.valueOf("BIF")),
    
    @SerializedName("KHR")
    KHR(String.valueOf("KHR")),
    
    @SerializedName("CAD")
    CAD(String.valueOf("CAD")),
    
    @SerializedName("CVE")
    CVE(String.valueOf("CVE")),
    
    @SerializedName("KYD")
    KYD(String.valueOf("KYD")),
    
    @SerializedName("CLP")
    CLP(String.valueOf("CLP")),
    
    @SerializedName("CNY")
    CNY(String.valueOf("CNY")),
    
    @SerializedName("COP")
    COP(String.valueOf("COP")),
    
    @SerializedName("KMF")
    KMF(String.valueOf("KMF")),
    
    @SerializedName("CDF")
    CDF(String.valueOf("CDF")),
    
    @SerializedName("CRC")
    CRC(String.valueOf("CRC")),
    
    @SerializedName("HRK")
    HRK(String.valueOf("HRK")),
    
    @SerializedName("CUP")
    CUP(String.valueOf("CUP")),
    
    @SerializedName("CZK")
    CZK(String.valueOf("CZK")),
    
    @SerializedName("DKK")
    DKK(String.valueOf("DKK")),
    
    @SerializedName("DJF")
    DJF(String.valueOf("DJF")),
    
    @SerializedName("DOP")
    DOP(String.valueOf("DOP")),
    
    @SerializedName("XCD")
    XCD(String.valueOf("XCD")),
    
    @SerializedName("EGP")
    EGP(String.valueOf("EGP")),
    
    @SerializedName("ERN")
    ERN(String.valueOf("ERN")),
    
    @SerializedName("ETB")
    ETB(String.valueOf("ETB")),
    
    @SerializedName("FKP")
    FKP(String.valueOf("FKP")),
    
    @SerializedName("FJD")
    FJD(String.valueOf("FJD")),
    
    @SerializedName("GMD")
    GMD(String.valueOf("GMD")),
    
    @SerializedName("GEL")
    GEL(String.valueOf("GEL")),
    
    @SerializedName("GHS")
    GHS(String.valueOf("GHS")),
    
    @SerializedName("GIP")
    GIP(String.valueOf("GIP")),
    
    @SerializedName("GTQ")
    GTQ(String.valueOf("GTQ")),
    
    @SerializedName("GNF")
    GNF(String.valueOf("GNF")),
    
    @SerializedName("GYD")
    GYD(String.valueOf("GYD")),
    
    @SerializedName("HTG")
    HTG(String.valueOf("HTG")),
    
    @SerializedName("HNL")
    HNL(String.valueOf("HNL")),
    
    @SerializedName("HKD")
    HKD(String.valueOf("HKD")),
    
    @SerializedName("HUF")
    HUF(String.valueOf("HUF")),
    
    @SerializedName("ISK")
    ISK(String.valueOf("ISK")),
    
    @SerializedName("INR")
    INR(String.valueOf("INR")),
    
    @SerializedName("IDR")
    IDR(String.valueOf("IDR")),
    
    @SerializedName("IRR")
    IRR(String.valueOf("IRR")),
    
    @SerializedName("IQD")
    IQD(String.valueOf("IQD")),
    
    @SerializedName("ILS")
    ILS(String.valueOf("ILS")),
    
    @SerializedName("JMD")
    JMD(String.valueOf("JMD")),
    
    @SerializedName("JPY")
    JPY(String.valueOf("JPY")),
    
    @SerializedName("JOD")
    JOD(String.valueOf("JOD")),
    
    @SerializedName("KZT")
    KZT(String.valueOf("KZT")),
    
    @SerializedName("KES")
    KES(String.valueOf("KES")),
    
    @SerializedName("KWD")
    KWD(String.valueOf("KWD")),
    
    @SerializedName("KGS")
    KGS(String.valueOf("KGS")),
    
    @SerializedName("LAK")
    LAK(String.valueOf("LAK")),
    
    @SerializedName("LBP")
    LBP(String.valueOf("LBP")),
    
    @SerializedName("LSL")
    LSL(String.valueOf("LSL")),
    
    @SerializedName("LRD")
    LRD(String.valueOf("LRD")),
    
    @SerializedName("LYD")
    LYD(String.valueOf("LYD")),
    
    @SerializedName("MOP")
    MOP(String.valueOf("MOP")),
    
    @SerializedName("MKD")
    MKD(String.valueOf("MKD")),
    
    @SerializedName("MGA")
    MGA(String.valueOf("MGA")),
    
    @SerializedName("MWK")
    MWK(String.valueOf("MWK")),
    
    @SerializedName("MYR")
    MYR(String.valueOf("MYR")),
    
    @SerializedName("MVR")
    MVR(String.valueOf("MVR")),
    
    @SerializedName("MRO")
    MRO(String.valueOf("MRO")),
    
    @SerializedName("MUR")
    MUR(String.valueOf("MUR")),
    
    @SerializedName("MXN")
    MXN(String.valueOf("MXN")),
    
    @SerializedName("MDL")
    MDL(String.valueOf("MDL")),
    
    @SerializedName("MNT")
    MNT(String.valueOf("MNT")),
    
    @SerializedName("MAD")
    MAD(String.valueOf("MAD")),
    
    @SerializedName("MZN")
    MZN(String.valueOf("MZN")),
    
    @SerializedName("MMK")
    MMK(String.valueOf("MMK")),
    
    @SerializedName("NAD")
    NAD(String.valueOf("NAD")),
    
    @SerializedName("NPR")
    NPR(String.valueOf("NPR")),
    
    @SerializedName("ANG")
    ANG(String.valueOf("ANG")),
    
    @SerializedName("TWD")
    TWD(String.valueOf("TWD")),
    
    @SerializedName("NZD")
    NZD(String.valueOf("NZD")),
    
    @SerializedName("NIO")
    NIO(String.valueOf("NIO")),
    
    @SerializedName("NGN")
    NGN(String.valueOf("NGN")),
    
    @SerializedName("KPW")
    KPW(String.valueOf("KPW")),
    
    @SerializedName("NOK")
    NOK(String.valueOf("NOK")),
    
    @SerializedName("OMR")
    OMR(String.valueOf("OMR")),
    
    @SerializedName("PKR")
    PKR(String.valueOf("PKR")),
    
    @SerializedName("PAB")
    PAB(String.valueOf("PAB")),
    
    @SerializedName("PGK")
    PGK(String.valueOf("PGK")),
    
    @SerializedName("PYG")
    PYG(String.valueOf("PYG")),
    
    @SerializedName("PEN")
    PEN(String.valueOf("PEN")),
    
    @SerializedName("PHP")
    PHP(String.valueOf("PHP")),
    
    @SerializedName("PLN")
    PLN(String.valueOf("PLN")),
    
    @SerializedName("GBP")
    GBP(String.valueOf("GBP")),
    
    @SerializedName("QAR")
    QAR(String.valueOf("QAR")),
    
    @SerializedName("RON")
    RON(String.valueOf("RON")),
    
    @SerializedName("RUB")
    RUB(String.valueOf("RUB")),
    
    @SerializedName("RWF")
    RWF(String.valueOf("RWF")),
    
    @SerializedName("SHP")
    SHP(String.valueOf("SHP")),
    
    @SerializedName("WST")
    WST(String.valueOf("WST")),
    
    @SerializedName("SAR")
    SAR(String.valueOf("SAR")),
    
    @SerializedName("RSD")
    RSD(String.valueOf("RSD")),
    
    @SerializedName("SCR")
    SCR(String.valueOf("SCR")),
    
    @SerializedName("SLL")
    SLL(String.valueOf("SLL")),
    
    @SerializedName("SGD")
    SGD(String.valueOf("SGD")),
    
    @SerializedName("SBD")
    SBD(String.valueOf("SBD")),
    
    @SerializedName("SOS")
    SOS(String.valueOf("SOS")),
    
    @SerializedName("ZAR")
    ZAR(String.valueOf("ZAR")),
    
    @SerializedName("KRW")
    KRW(String.valueOf("KRW")),
    
    @SerializedName("SSP")
    SSP(String.valueOf("SSP")),
    
    @SerializedName("LKR")
    LKR(String.valueOf("LKR")),
    
    @SerializedName("SDG")
    SDG(String.valueOf("SDG")),
    
    @SerializedName("SRD")
    SRD(String.valueOf("SRD")),
    
    @SerializedName("SZL")
    SZL(String.valueOf("SZL")),
    
    @SerializedName("SEK")
    SEK(String.valueOf("SEK")),
    
    @SerializedName("CHF")
    CHF(String.valueOf("CHF")),
    
    @SerializedName("SYP")
    SYP(String.valueOf("SYP")),
    
    @SerializedName("STD")
    STD(String.valueOf("STD")),
    
    @SerializedName("TJS")
    TJS(String.valueOf("TJS")),
    
    @SerializedName("TZS")
    TZS(String.valueOf("TZS")),
    
    @SerializedName("THB")
    THB(String.valueOf("THB")),
    
    @SerializedName("TOP")
    TOP(String.valueOf("TOP")),
    
    @SerializedName("TTD")
    TTD(String.valueOf("TTD")),
    
    @SerializedName("TND")
    TND(String.valueOf("TND")),
    
    @SerializedName("TRY")
    TRY(String.valueOf("TRY")),
    
    @SerializedName("TMT")
    TMT(String.valueOf("TMT")),
    
    @SerializedName("UGX")
    UGX(String.valueOf("UGX")),
    
    @SerializedName("UAH")
    UAH(String.valueOf("UAH")),
    
    @SerializedName("AED")
    AED(String.valueOf("AED")),
    
    @SerializedName("UYU")
    UYU(String.valueOf("UYU")),
    
    @SerializedName("UZS")
    UZS(String.valueOf("UZS")),
    
    @SerializedName("VUV")
    VUV(String.valueOf("VUV")),
    
    @SerializedName("VEF")
    VEF(String.valueOf("VEF")),
    
    @SerializedName("VND")
    VND(String.valueOf("VND")),
    
    @SerializedName("YER")
    YER(String.valueOf("YER")),
    
    /**
     * The last constant ends with a semicolon, which separates the constant list from the enum's
     * field and constructor. Adding a code after it means moving the semicolon.
     */
    @SerializedName("ZMW")
    ZMW(String.valueOf("ZMW"));


    /**
     * Wire string for the constant; the constructor sets it once and only toString reads it.
     */
    private String value;

    /**
     * Enum constructors run once per constant when the enum class is initialized, so from then on
     * every constant has a non-null value.
     */
    CurrencyEnum(String value) {
      this.value = value;
    }

    /**
     * Returns the wire string rather than the constant name, so MoneyDataValue.toString prints a
     * code such as "USD" through this method.
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }

  @SerializedName("Currency")
  private CurrencyEnum currency = null;

  /**
   * Boxed Double, so a missing amount stays null rather than 0.0. No rounding or currency-specific
   * scale is applied here.
   */
  @SerializedName("Amount")
  private Double amount = null;

  /**
   * Fluent setter that returns this, so new
   * MoneyDataValue().currency(CurrencyEnum.EUR).amount(12.5) builds a value in one expression.
   */
  public MoneyDataValue currency(CurrencyEnum currency) {
    this.currency = currency;
    return this;
  }

   /**
   * ISO 4217 currency code
   * @return currency
  **/
  public CurrencyEnum getCurrency() {
    // Returns the enum constant itself, or null when no currency was set or read.
    return currency;
  }

  public void setCurrency(CurrencyEnum currency) {
    this.currency = currency;
  }

  /**
   * Accepts null, which clears the amount. setAmount, unlike amount(...), returns nothing and
   * cannot be chained.
   */
  public MoneyDataValue amount(Double amount) {
    this.amount = amount;
    return this;
  }

   /**
   * Get amount
   * @return amount
  **/
  public Double getAmount() {
    // May be null, and a caller that unboxes it to double would then get a NullPointerException.
    return amount;
  }

  public void setAmount(Double amount) {
    this.amount = amount;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The cast cannot fail after the getClass check, and that check also means a subclass instance
    // never equals a MoneyDataValue.
    MoneyDataValue moneyDataValue = (MoneyDataValue) o;
    // Amounts compare with Double.equals, so 0.0 and -0.0 are unequal while two NaN amounts are
    // equal. Enum currencies compare by identity.
    return Objects.equals(this.currency, moneyDataValue.currency) &&
        Objects.equals(this.amount, moneyDataValue.amount) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields plus the superclass hash, which keeps it consistent with equals
    // so equal values land in the same bucket.
    return Objects.hash(currency, amount, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MoneyDataValue {\n");
    // Prints the superclass text first, indented as a nested block, before this class's own
    // fields.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
    // A null amount prints as "null"; a set one prints through Double.toString, so 12.5 prints as
    // "12.5".
    sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Puts four spaces after every newline so multi-line nested output keeps its indentation. A
    // one-line string comes back unchanged.
    return o.toString().replace("\n", "\n    ");
  }

    {
        // Instance initializer that runs on each construction, after the superclass constructor
        // and before the rest of the constructor. Since this class extends ODataType the check
        // always passes, and the OData type is set to "MoneyDataValue". A subclass initializer
        // runs later and would replace it.
        if (this instanceof ODataType) {
            ((ODataType)this).setOdataType("MoneyDataValue");
        }
    }
}
