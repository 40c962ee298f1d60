/*
 * Declares a final class that cannot be subclassed and has no members.
 */
package com.syvelix.client.utils;

public final class FormUtils {
}
