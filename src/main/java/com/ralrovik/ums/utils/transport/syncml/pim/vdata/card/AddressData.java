/*
 * Mutable holder for one postal address, filled by Address.parseADRValue and read by
 * Address.parseAndroidAdr; its fields are public, so the getters and setters cover only some of
 * them.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.vdata.card;

public class AddressData {

  /**
   * The seven ADR parts start as "" rather than null, so a part missing from a short ADR value
   * reads as empty.
   */
  public String street = "";
  public String pobox = "";
  public String neighborhood = "";
  public String city = "";
  public String region = "";
  public String postCode = "";
  public String country = "";

  /**
   * Unlike the ADR parts, concatenation, extended and type start as null.
   */
  public String concatenation = null;
  public String extended = null;
  public String type = null;
  public String label = "";

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getConcatenation() {
    return concatenation;
  }

  public void setConcatenation(String concatenation) {
    this.concatenation = concatenation;
  }

  public String getExtended() {
    return extended;
  }

  public void setExtended(String extended) {
    this.extended = extended;
  }

  public String getStreet() {
    return street;
  }

  public void setStreet(String street) {
    this.street = street;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getPostCode() {
    return postCode;
  }

  public void setPostCode(String postCode) {
    this.postCode = postCode;
  }
}
