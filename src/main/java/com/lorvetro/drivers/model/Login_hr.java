/*
 * Declares a public model class with no fields or methods.
 */
package com.lorvetro.drivers.model;

public class Login_hr {
}
