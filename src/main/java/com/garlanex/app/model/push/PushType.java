/*
 * Codes for the payload's "type" field, which HandlePushUtil.Handle switches on; 0 is also what a
 * missing type yields.
 */
package com.garlanex.app.model.push;

public interface PushType {
    int TOPIC_PROJECT = 0;
    int TOPIC_PROJECT_LIST = 1;
    int MESSAGE = 2;
    int TOPIC_TEMPLATE = 3;
    int TOPIC_TEMPLATE_LIST = 4;
    int FORM = 5;
    int DESIGNER = 6;
    int FORM_V2 = 7;
}
