/*
 * Holds a list of fonts that Gson reads from a JSON field named font, with data accepted as an
 * alternate name.
 */
package com.garlanex.app.postereditor.mission;

import com.google.gson.annotations.SerializedName;
import com.garlanex.app.store.model.Font;

import java.util.List;

public class TemplatePayList {

    @SerializedName(value = "font", alternate = "data") public List<Font> fonts;

}
