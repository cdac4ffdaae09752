/*
 * Stand-in for the outside smart-card library's ticket API (com.gemplus.gemauth.api), which no registry serves.
 * Only the members that EnterpriseNhsCallbackHandler calls: it reads no card, and hands back the ticket text
 * configured in the system property com.gemplus.gemauth.api.GATicket.ticket. See the README's stand-in list.
 */
package com.gemplus.gemauth.api;

/**
 * The ticket of the smart card in the reader.
 */
public class GATicket {
  /** The system property that holds the ticket text. */
  public static final String TICKET_PROPERTY = "com.gemplus.gemauth.api.GATicket.ticket";

  public GATicket() {
  }

  /**
   * @return the configured ticket text
   * @throws Exception if no ticket is configured, as when no card is in the reader
   */
  public String getTicket() throws Exception {
    String ticket = System.getProperty(TICKET_PROPERTY);
    if (ticket == null) {
      throw new Exception("No smart-card ticket: " + TICKET_PROPERTY + " is not set");
    }
    return ticket;
  }
}
