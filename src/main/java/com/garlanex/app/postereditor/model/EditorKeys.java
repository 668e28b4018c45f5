/*
 * Attribute keys for page data. Page collects every public static final String declared here into
 * its allowed-key set by reflection, so adding a constant also makes Page accept it in
 * setAttribute.
 */
package com.garlanex.app.postereditor.model;

public interface EditorKeys {
    String WIDTH_KEY = "size.width";
    String HEIGHT_KEY = "size.height";

    String BACKGROUND_IMAGE_KEY = "background.image";
    String BACKGROUND_MODE_KEY = "background.mode";
    String PAGE_INDEX_KEY = "pageIndex";

    String BG_COLOR_KEY = "bgcolor";



    String BG_PIC_KEY = "bgpic";
    String BG_PIC_TYPE_KEY = "bgpictype";
    String BG_PIC_HEIGHT_KEY = "bgpicheight";
    String BG_PIC_WIDTH_KEY = "bgpicwidth";
    String BG_PIC_LEFT_KEY = "bgpicleft";
    String BG_PIC_TOP_KEY = "bgpictop";
    String BG_PIC_SIZE_KEY = "bgpicsize";
}
