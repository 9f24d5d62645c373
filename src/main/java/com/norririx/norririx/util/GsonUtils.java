/*
 * Holds one Gson, created on the first synchronized getInstance call, and uses it to turn JSON
 * text into an object or a typed list and to turn objects back into JSON.
 */
package com.norririx.norririx.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One shared Gson for turning reply JSON into entities and back.
 */
public class GsonUtils {

	private static GsonUtils instance;
	private final Gson gson = new Gson();

	private GsonUtils() {
	}

	public static synchronized GsonUtils getInstance() {
		if (instance == null) {
			instance = new GsonUtils();
		}
		return instance;
	}

	public <T> T jsonToObject(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public <T> List<T> jsonToObjectList(String json, Class<T> clazz) {
		// Passing a List type built with the element class lets Gson make clazz elements rather
		// than generic maps.
		return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
	}

	public String objectToJsonStr(Object object) {
		return gson.toJson(object);
	}
}
