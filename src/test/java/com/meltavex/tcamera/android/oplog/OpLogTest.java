/*
 * Drives op-log events through OpLogManager by hand and reads back what the stub server stored.
 * Each test submits or adds entries, then repeats moveToDb followed by postLogs, pausing 100 ms
 * between rounds for up to 100 rounds, until serverEntry finds the key in the server's state.json.
 * The StubLogin rule supplies the server whose storage directory is read.
 */
package com.meltavex.tcamera.android.oplog;

import static org.junit.Assert.assertEquals;

import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An op-log event goes from the builder through the database to the server, fields in order. */
@RunWith(RobolectricTestRunner.class)
public class OpLogTest {

	@Rule
	public final StubLogin stub = new StubLogin();

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts with device info bound to the Robolectric
		// application.
		DeviceInfo.initDeviceInfo(RuntimeEnvironment.getApplication());
	}

	/** The entry of the server's op-log with this key, or null. */
	private String serverEntry(String key) throws Exception {
		File state = new File(stub.server.getStorageDir(), "state.json");
		// Null until the server has written its state file, which the polling loops treat as not
		// yet arrived.
		if (!state.exists()) {
			return null;
		}
		JsonArray log = ((JsonObject) JsonParser.parse(new String(Files.readAllBytes(state.toPath()), "UTF-8")))
				.getJsonArray("opLog");
		for (int i = 0; i < log.size(); i++) {
			// The key is matched as a quoted JSON string anywhere in the entry, so the first entry
			// holding it in any field is returned as JSON text.
			if (log.get(i).toJsonString().contains("\"" + key + "\"")) {
				return log.get(i).toJsonString();
			}
		}
		return null;
	}

	@Test
	public void eventReachesTheServerWithItsFieldsInOrder() throws Exception {
		OpLog.forKey("photo_edit").action("crop").target("|lead.dot").extra("x").submit();

		OpLogManager manager = OpLogManager.getInstance();
		String entry = null;
		// Each round moves queued events into the database, then posts the database to the server.
		// The pause gives the post time to land, and after 100 rounds the assertion sees null.
		for (int i = 0; i < 100 && entry == null; i++) {
			manager.moveToDb();
			manager.postLogs();
			Thread.sleep(100);
			entry = serverEntry("photo_edit");
		}

		// Stored order is an empty first field, then key, action, target and extra.
		assertEquals("[\"\",\"photo_edit\",\"crop\",\"|lead.dot\",\"x\"]", entry);
	}

	@Test
	public void twoEventsMadeInTheSameMillisecondBothReachTheServer() throws Exception {
		LogEntry first = new LogEntry("twin_first");
		LogEntry second = new LogEntry("twin_second");
		// Equal timestamps check that two entries stamped in the same millisecond are both kept.
		second.timeStamp = first.timeStamp;
		OpLogManager manager = OpLogManager.getInstance();
		manager.addLog(first);
		manager.addLog(second);
		for (int i = 0; i < 100 && (serverEntry("twin_first") == null || serverEntry("twin_second") == null); i++) {
			manager.moveToDb();
			manager.postLogs();
			Thread.sleep(100);
		}

		// An entry built without action, target or extra stores those fields as empty strings.
		assertEquals("[\"\",\"twin_first\",\"\",\"\",\"\"]", serverEntry("twin_first"));
		assertEquals("[\"\",\"twin_second\",\"\",\"\",\"\"]", serverEntry("twin_second"));
	}
}
