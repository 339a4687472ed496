/*
 * Five distinct int codes, 0 through 4, each naming one kind of contact method; never
 * instantiated.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.vdata.card;

public final class ContactsMethodKind {
  public static final int KIND_EMAIL = 0;
  public static final int KIND_PHONE = 1;
  public static final int KIND_IM = 2;
  public static final int KIND_WEBSITE = 3;
  public static final int KIND_ADDRESS = 4;

  private ContactsMethodKind() {
  }
}
