/*
 * Holds no fields, so an instance carries only its type.
 */
package com.misaren.explorer.event;

public class HomeEvent {
}
