/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelleria.share;

public final class PlaceholderClass {}
