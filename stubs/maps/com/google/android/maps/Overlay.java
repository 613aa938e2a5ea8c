// Stand-in for the old Google Maps Overlay: only a type the app keeps in a List.
package com.google.android.maps;

/**
 * Draws nothing and handles no taps, unlike the old Maps Overlay.
 */
public class Overlay {
}
