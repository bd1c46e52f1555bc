/* Stand-in for the upload SDK's repackaged (obfuscated) Apache HttpClient/httpmime: EntityUtils. */
package a.a.a.a.m;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public final class d {

	/** EntityUtils.toString(entity) */
	public static String c(HttpEntity entity) throws IOException {
		return EntityUtils.toString(entity);
	}
}
