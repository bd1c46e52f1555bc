/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: HttpClient. */
package a.a.a.a.b;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;

public interface j {

	/** execute(request) */
	a.a.a.a.s a(HttpUriRequest request) throws IOException;
}
