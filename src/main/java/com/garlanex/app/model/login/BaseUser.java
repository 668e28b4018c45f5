/*
 * Declares an empty public class with no fields or methods, so it carries no state.
 */
package com.garlanex.app.model.login;

public class BaseUser {
}
