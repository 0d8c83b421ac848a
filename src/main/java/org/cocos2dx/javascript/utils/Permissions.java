/*
 * Declares three outcome constants, GRANTED, DENIED and NOT_FOUND, with no behaviour of their own.
 */
package org.cocos2dx.javascript.utils;

public enum Permissions {
    GRANTED, DENIED, NOT_FOUND
}
