/*
 * Four packaging units with no attached values; each one's ordinal comes from the order in which
 * it is declared.
 */
package com.alverel.packinfo;

public enum EunmPackUnit {
    /**
     * Trunck:车
     * Box:盒
     * pkg:本
     * ticket:券
      */
    Trunck, Box, pkg, ticket
}
