package com.garlanex.app.account;

/**
 * The package's placeholder.
 */
public class Placeholder {
}
