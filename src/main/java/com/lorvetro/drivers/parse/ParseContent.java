/*
 * Declares a public class in the parse package with no members.
 */
package com.lorvetro.drivers.parse;

public class ParseContent {
}
