/*
 * Empty class with no members or behavior.
 */
package com.pelleria.share.log;

public class EmptyHolder {
}
