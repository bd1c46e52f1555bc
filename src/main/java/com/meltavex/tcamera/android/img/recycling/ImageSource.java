package com.meltavex.tcamera.android.img.recycling;

import java.util.Locale;

/**
 * Where an image uri points, told by its scheme: "http://", "https://", "file://", "content://",
 * "assets://" or "drawable://".
 */
public enum ImageSource {
	HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN("");

	private String scheme;
	private String uriPrefix;

	ImageSource(String scheme) {
		this.scheme = scheme;
		uriPrefix = scheme + "://";
	}

	/**
	 * Returns the source of the uri, or UNKNOWN for a null uri or another scheme.
	 */
	public static ImageSource fromUri(String uri) {
		if (uri != null) {
			for (ImageSource s : values()) {
				if (s.belongsTo(uri)) {
					return s;
				}
			}
		}
		return UNKNOWN;
	}

	private boolean belongsTo(String uri) {
		// Matching ignores case and uses a fixed locale, so the result does not depend on the
		// device language. UNKNOWN never matches any uri.
		return this != UNKNOWN && uri.toLowerCase(Locale.US).startsWith(uriPrefix);
	}

	/**
	 * Adds this scheme to a path, e.g. FILE.wrap("/sdcard/a.jpg") gives "file:///sdcard/a.jpg".
	 */
	public String wrap(String path) {
		return uriPrefix + path;
	}

	/**
	 * Takes this scheme off a uri, e.g. FILE.unwrap("file:///sdcard/a.jpg") gives "/sdcard/a.jpg".
	 */
	public String unwrap(String uri) {
		if (!belongsTo(uri)) {
			throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
		}
		return uri.substring(uriPrefix.length());
	}
}
