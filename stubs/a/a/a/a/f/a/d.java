/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: httpmime's HttpMultipartMode. */
package a.a.a.a.f.a;

public enum d {
	BROWSER_COMPATIBLE
}
