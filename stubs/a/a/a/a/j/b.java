/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: BasicHttpParams. */
package a.a.a.a.j;

import org.apache.http.params.BasicHttpParams;

public class b extends BasicHttpParams {
}
