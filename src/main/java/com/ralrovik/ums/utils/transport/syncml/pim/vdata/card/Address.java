/*
 * Converts between an AddressData and the seven-part ADR value, ordered pobox, neighborhood,
 * street, city, region, postcode, country and separated by semicolons; parseAndroidAdr builds the
 * string and parseADRValue splits it back.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.vdata.card;

public final class Address {

  private Address() {
  }

  /**
   * A null input gives null; a null field contributes nothing, but all six separators are always
   * written, so an address with only city "Paris" gives ";;;Paris;;;".
   */
  public static String parseAndroidAdr(AddressData mAndroidAdr) {
    if (mAndroidAdr == null) {
      return null;
    }
    // ADR: pobox;neighborhood;street;city;region;postcode;country
    StringBuilder adrSB = new StringBuilder();
    if (mAndroidAdr.pobox != null) {
      adrSB.append(mAndroidAdr.pobox);
    }
    adrSB.append(";");
    if (mAndroidAdr.neighborhood != null) {
      adrSB.append(mAndroidAdr.neighborhood);
    }
    adrSB.append(";");
    if (mAndroidAdr.street != null) {
      adrSB.append(mAndroidAdr.street);
    }
    adrSB.append(";");
    if (mAndroidAdr.city != null) {
      adrSB.append(mAndroidAdr.city);
    }
    adrSB.append(";");
    if (mAndroidAdr.region != null) {
      adrSB.append(mAndroidAdr.region);
    }
    adrSB.append(";");
    if (mAndroidAdr.postCode != null) {
      adrSB.append(mAndroidAdr.postCode);
    }
    adrSB.append(";");
    if (mAndroidAdr.country != null) {
      adrSB.append(mAndroidAdr.country);
    }
    return adrSB.toString();
  }

  public static AddressData parseADRValue(String adrValue) {
    if (adrValue == null) {
      return null;
    }
    // Line endings are normalised first: CRLF becomes LF, then any lone CR that remains is
    // dropped.
    adrValue = adrValue.replaceAll("\r\n", "\n");
    adrValue = adrValue.replaceAll("\r", "");
    AddressData ad = new AddressData();
    // Split on semicolons that are not escaped with a backslash
    String[] adrArray = adrValue.split("(?<!\\\\);");
    if (adrArray.length > 0) {
      ad.pobox = adrArray[0];
    }
    if (adrArray.length > 1) {
      ad.neighborhood = adrArray[1];
    }
    if (adrArray.length > 2) {
      ad.street = adrArray[2];
    }
    if (adrArray.length > 3) {
      ad.city = adrArray[3];
    }
    if (adrArray.length > 4) {
      ad.region = adrArray[4];
    }
    if (adrArray.length > 5) {
      ad.postCode = adrArray[5];
    }
    if (adrArray.length > 6) {
      ad.country = adrArray[6];
    }

    return ad;
  }
}
