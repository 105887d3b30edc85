/*
 * An empty class with no state or behavior beyond Object's.
 */
package com.misaren.explorer.cleaner.event;

public class JunkShowDialogEvent {
}
