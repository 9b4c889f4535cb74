// Stand-in for Sable's SubLevelLoadingTicket: only what More Aero Links calls.
package dev.ryanhcode.sable.api.sublevel.ticket;

public record SubLevelLoadingTicket(SubLevelLoadingTicketType<?> type, Object key) {
}
