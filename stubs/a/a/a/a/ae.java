/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: StatusLine (the code never names this class; only b() is called). */
package a.a.a.a;

import org.apache.http.StatusLine;

public class ae {

	private final StatusLine statusLine;

	ae(StatusLine statusLine) {
		this.statusLine = statusLine;
	}

	/** getStatusCode() */
	public int b() {
		return statusLine.getStatusCode();
	}
}
