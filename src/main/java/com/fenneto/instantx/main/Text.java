/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenneto.instantx.main;

public class Text {
}
