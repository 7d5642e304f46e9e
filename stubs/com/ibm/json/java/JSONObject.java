/*
 * Stand-in for the JSON library of the product's maker, which this project may not use.
 * It holds only what plugins/loaders/maps calls: parse(String) and get(String); the parsing
 * is handed to org.json.
 */
package com.ibm.json.java;

public class JSONObject {

	private final org.json.JSONObject json;

	private JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	/**
	 * Parses a JSON object text; throws org.json.JSONException when the text is not one.
	 */
	public static Object parse(String text) {
		return new JSONObject(new org.json.JSONObject(text));
	}

	/**
	 * The value under key, or null when the object has none.
	 */
	public Object get(String key) {
		return json.opt(key);
	}
}
