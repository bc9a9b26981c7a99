/*
 * Carries no data; a receiver can react only to the event's type.
 */
package com.bradaria.hjcuser.event;

public class AcceptEvent {
    public AcceptEvent() {

    }
}
