package com.garlanex.app.view.own;

/**
 * Empty class that declares no fields, methods or constructors.
 */
public class PlaceholderStub {
}
