/*
 * Checks the app's JsonObject wrapper. Nested objects and arrays come back as its own JsonObject
 * and JsonArray types. toString gives back the input text with its key order kept, and missing
 * keys or non-object text fail with JsonException.
 */
package com.garlanex.app.util;

import com.garlanex.app.util.json.JsonArray;
import com.garlanex.app.util.json.JsonException;
import com.garlanex.app.util.json.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JsonObjectTest {

	@Test
	public void nestedValuesComeBackAsWrappers() throws JsonException {
		JsonObject page = new JsonObject("{\"content\":[{\"type\":\"text\",\"css\":{\"left\":3}}],\"n\":1}");
		Object content = page.get("content");
		assertTrue(content instanceof JsonArray);
		Object item = ((JsonArray) content).get(0);
		assertTrue(item instanceof JsonObject);
		assertTrue(((JsonObject) item).get("css") instanceof JsonObject);
		assertEquals(3, ((JsonObject) item).optJsonObject("css").getInt("left"));
		assertEquals("{\"content\":[{\"type\":\"text\",\"css\":{\"left\":3}}],\"n\":1}", page.toString());
	}

	@Test
	public void missingKeysAndBadTextFail() {
		// For a missing key, opt gives null and optString gives an empty string, while getString
		// throws. Text holding an array is rejected by the object constructor.
		JsonObject empty = new JsonObject();
		assertNull(empty.opt("x"));
		assertEquals("", empty.optString("x"));
		try {
			empty.getString("x");
			fail();
		} catch (JsonException expected) {
		}
		try {
			new JsonObject("[1]");
			fail();
		} catch (JsonException expected) {
		}
	}
}
