package com.meltavex.http;

/**
 * One HTTP request as the executor sends it: its url and the object it was made for (the tag), and
 * the loadable that receives its outcome.
 */
public class HttpRequest {

	private final String url;
	private final Object tag;

	public HttpRequest(String url, Object tag, BaseLoadable loadable) {
		this.url = url;
		this.tag = tag;
		// A null loadable is allowed. The request never stores the loadable; only the loadable
		// holds the link back.
		if (loadable != null) {
			loadable.setRequest(this);
		}
	}

	public String getUrl() {
		return url;
	}

	public Object getTag() {
		return tag;
	}
}
