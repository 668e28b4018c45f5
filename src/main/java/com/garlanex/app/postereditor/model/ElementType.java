/*
 * Type tags for an element's "type" field; ElementFactory builds only text, pic and shape.
 */
package com.garlanex.app.postereditor.model;

public interface ElementType {

    String TYPE_TEXT = "ptext";
    String TYPE_PIC = "pic";
    String TYPE_PASTER = "paster";
    String TYPE_SHAPE = "pshape"; //形状 eg 圆/正方形/图案

    String TYPE_CARD = "card";
}
