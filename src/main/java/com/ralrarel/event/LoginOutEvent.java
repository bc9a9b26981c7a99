package com.ralrarel.event;

/**
 * Posted when the user logs out; every open BaseActivity finishes on it.
 */
public class LoginOutEvent {
}
