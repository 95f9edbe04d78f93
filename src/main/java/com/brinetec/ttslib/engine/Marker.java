/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.brinetec.ttslib.engine;

class Marker {
}
