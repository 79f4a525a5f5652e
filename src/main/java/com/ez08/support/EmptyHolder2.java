/*
 * Empty final class with no fields, methods or behavior.
 */
package com.ez08.support;

public final class EmptyHolder2 {
}
