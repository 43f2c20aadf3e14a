package com.draletix.mobile.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.draletix.util.Utils;

import java.lang.reflect.Type;

import timber.log.Timber;

/**
 * The parsers exist only after init(). Calls made before init() do not throw: the resulting
 * NullPointerException is caught and logged, giving null or "".
 */
public class JsonUtil {

	private static Gson gson;
	private static Gson gsonExposed;

	/**
	 * Creates instances of the parser.
	 */
	public static void init() {
		gson = new Gson();
		// This instance serializes only fields marked @Expose. Any field without the annotation is
		// left out of the output.
		gsonExposed = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
	}

	/**
	 * Shortcut for gson.fromJson method.
	 */
	@SuppressWarnings({"unused", "unchecked"})
	public static <T> T fromJson(final String json, final Type typeOfT) {
		// Null or empty input returns null without parsing. A parse failure is logged and also
		// returns null, so null covers both cases.
		if (!Utils.isEmpty(json)) {
			try {
				return gson.fromJson(json, typeOfT);
			} catch (Throwable t) {
				Timber.w(t);
			}
		}
		return null;
	}

	/**
	 * Shortcut for gson.fromJson method.
	 */
	@SuppressWarnings({"unused", "unchecked"})
	public static <T> T fromJson(final JsonReader json, final Type typeOfT) {
		// There is no empty check here; any reader or parse error is logged and yields null.
		try {
			return gson.fromJson(json, typeOfT);
		} catch (Throwable t) {
			Timber.w(t);
		}
		return null;
	}

	/**
	 * Shortcut for gson.toJson method.
	 */
	@SuppressWarnings("unused")
	public static String toJson(final Object src, final Type typeOfSrc) {
		// A null src yields "" rather than the JSON literal "null". A serialization error also
		// yields "".
		if (src != null) {
			try {
				return gson.toJson(src, typeOfSrc);
			} catch (Throwable t) {
				Timber.w(t);
			}
		}
		return "";
	}

	/**
	 * Shortcut for gson.toJson method using the gson instance excluding all
	 * fields without an @Expose tag.
	 */
	@SuppressWarnings("unused")
	public static String toJsonExposed(final Object src, final Type typeOfSrc) {
		if (src != null) {
			try {
				return gsonExposed.toJson(src, typeOfSrc);
			} catch (Throwable t) {
				Timber.w(t);
			}
		}
		return "";
	}
}
