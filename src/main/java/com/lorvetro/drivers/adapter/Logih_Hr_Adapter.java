/*
 * Declares a public class in the adapter package with no members.
 */
package com.lorvetro.drivers.adapter;

public class Logih_Hr_Adapter {
}
