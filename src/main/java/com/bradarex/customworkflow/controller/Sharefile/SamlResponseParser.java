/*
 * Pulls login details out of a SAML response with a SAX handler, and the constructor does all the
 * parsing. Text inside each element is gathered, and when a Status, SubDomain, AccessToken or
 * NameID element closes, its value is kept; elements are matched by local name, ignoring case.
 * When the outer document ends, the AccessToken text is Base64-decoded and parsed again by this
 * same handler, so the inner document can fill in fields or replace every value except the first
 * Status. isValid then needs a user ID, both domain parts, a token and a SUCCESS status.
 */
package com.bradarex.customworkflow.controller.Sharefile;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SamlResponseParser extends DefaultHandler {
    private static final com.pelvaro.commons.logger.Logger logger =
            com.pelvaro.commons.logger.Logger.forClass(SamlResponseParser.class);

    private static String subDomainTag = "SubDomain";
    private static String accessTokenTag = "AccessToken";
    private static String statusTag = "Status";
    private static String nameIdTag = "NameID";

    private String subDomain;
    private String controlPlane;
    private String samlToken;
    private String userId;
    private String status;
    /**
     * Set on the first endDocument so that the nested parse of the decoded token does not decode
     * again.
     */
    private boolean endProcessed = false;
    /**
     * Holds the character data since the latest start tag; it is cleared only at start tags, never
     * at end tags.
     */
    private StringBuilder textBuffer = new StringBuilder(256);

    /**
     * Parses the given SAML response XML.
     * @param response the SAML response
     */
    public SamlResponseParser(String response) {
        parseXmlString(response);
    }

    private void parseXmlString(String xml) {
        // Null or empty input skips parsing, which leaves every field null, so isValid returns
        // false.
        if(!TextUtils.isEmpty(xml)) {
            byte[] xmlBytes = xml.getBytes();
            parseXmlBytes(xmlBytes);
        }
    }

    private void parseXmlBytes(byte[] xmlBytes) {
        if(xmlBytes == null)
            return;

        SAXParserFactory factory = SAXParserFactory.newInstance();

        try {
            // With namespace awareness, localName is the element name without its prefix, and that
            // is what endElement compares.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            java.io.InputStream is = new java.io.ByteArrayInputStream(xmlBytes);
            parser.parse(is, this);
        } catch (SAXException | ParserConfigurationException | IOException e) {
            // Parse errors are printed and swallowed; any fields assigned before the error keep
            // their values.
            e.printStackTrace();
        }
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // External entities are never loaded
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        textBuffer.setLength(0); // Clear capture buffer
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        textBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        // Only the first non-empty Status is kept, so a later one, including one inside the
        // decoded token, cannot replace it.
        if (statusTag.equalsIgnoreCase(localName) && TextUtils.isEmpty(status)) {
            status = textBuffer.toString();
        } else if (subDomainTag.equalsIgnoreCase(localName)) {
            splitSubDomain(textBuffer.toString());
        } else if (accessTokenTag.equalsIgnoreCase(localName) ) {
            samlToken = textBuffer.toString();
        } else if (nameIdTag.equalsIgnoreCase(localName)) {
            userId = textBuffer.toString();
        }
    }

    private void splitSubDomain(String domainLocation) {
        if(TextUtils.isEmpty(domainLocation)) {
            return;
        }
        // Splits at the first dot: "acme.bradarex.com" gives subDomain "acme" and controlPlane
        // "bradarex.com".
        if(domainLocation.indexOf(".") < 0) {
            // Text without a dot sets neither part, and isValid then fails.
            return;
        }
        subDomain = domainLocation.substring(0, domainLocation.indexOf("."));
        // Everything after the first dot stays together, so "a.b.c" yields "a" and "b.c".
        controlPlane = domainLocation.substring(domainLocation.indexOf(".") + 1, domainLocation.length());
    }

    @Override
    public void endDocument() {
        if(!endProcessed) {
            // The nested parse calls endDocument again on this handler; the flag stops that call
            // from decoding the token a second time.
            endProcessed = true;
            // The access token holds a Base64 encoded XML document that is parsed too
            if(!TextUtils.isEmpty(samlToken)) {
                try {
                    byte[] decodedBytes = Base64.decode(samlToken, Base64.DEFAULT);
                    parseXmlBytes(decodedBytes);
                } catch (IllegalArgumentException e) {
                    // Invalid Base64 is printed and ignored, leaving the values from the outer
                    // document as they are.
                    e.printStackTrace();
                }
            }
        }

    }

    public boolean isValid() {
        boolean isEmailValid = !TextUtils.isEmpty(userId);
        boolean isSubDomainValid = !TextUtils.isEmpty(subDomain);
        boolean isSAMLResponse = !TextUtils.isEmpty(samlToken);
        boolean isControlPlaneValid = !TextUtils.isEmpty(controlPlane);

        logger.debug("Forms", "IsValid : " + "isEmailValid = " + isEmailValid + ", isSubDomainValid = " +
                isSubDomainValid + ", isSAMLResponse = " + isSAMLResponse + " , isControlPlaneValid " + isControlPlaneValid);

        // The status must equal the name of TokenFetcher's SUCCESS constant, ignoring case.
        return (isEmailValid && isSubDomainValid && isSAMLResponse && isControlPlaneValid
                && TokenFetcher.FetchStatus.SUCCESS.toString().equalsIgnoreCase(status)) ? true : false;
    }



    @Override
    public String toString() {
        return  " [SubDomain : " + subDomain + "] \n"
                + " [User ID : " + userId + "] \n"
                + " [SAML TOKEN : " + samlToken + "] \n";
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getControlPlane() {
        return controlPlane;
    }

    public String getSamlToken() {
        return samlToken;
    }

    public String getUserId() {
        return userId;
    }
}
