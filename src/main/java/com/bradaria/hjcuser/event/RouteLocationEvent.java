/*
 * Declares no fields or constructors, so an instance carries nothing but its type.
 */
package com.bradaria.hjcuser.event;

public class RouteLocationEvent {

}
