/*
 * Stages a segment passes through, from send buffer to receive buffer.
 */
package sk.nortatia.siete.tcpsimulator;

public enum SegmentType { IN_SEND_BUFFER, CAN_BE_SEND, SEND, SENDING, DELIVERED, IN_RECEIVE_BUFFER }
