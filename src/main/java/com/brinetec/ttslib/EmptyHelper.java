/*
 * Declares an empty final class with no fields or methods.
 */
package com.brinetec.ttslib;

public final class EmptyHelper {
}
