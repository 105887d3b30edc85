/*
 * An empty class with no fields, methods or explicit constructor.
 */
package com.misaren.explorer.cleaner.event;

public class FinishEvent {
}
