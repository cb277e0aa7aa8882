/*
 * Five connection lifecycle states, from pending open through open to closed.
 */
package unnamed;

public enum ConnectionState3 {
    PENDING_OPEN, OPENING, OPEN, CLOSING, CLOSED
}
