/*
 * Public final class with no fields, methods or declared constructor.
 */
package com.ez08.support;

public final class EmptyHolder {
}
