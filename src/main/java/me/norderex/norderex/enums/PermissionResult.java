/*
 * Three-valued result type with the constants DENIED, GRANTED and INVALID and no integer mapping.
 */
package me.norderex.norderex.enums;

public enum PermissionResult {
    DENIED, GRANTED, INVALID
}
