/*
 * Robolectric tests for the crash-report bridge. Each test starts the game activity through
 * Engine.start and drives the bridge's static calls in the order the engine makes them. It then
 * reads the JSON report files written under the engine's backtrace directory. The first test
 * checks that extra info, a breadcrumb, the pre-assert message and the Lua dump all end up in the
 * one report that sendException writes. The second test switches the bridge's isEnable flag off by
 * reflection and expects no file at all.
 */
package extension.klb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import extension.klb.Backtrace.PFInterface;
import klb.android.GameEngine.Engine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BacktraceBridgeTest {

	/**
	 * Returns the files now in the directory named by the engine instance's backtrace path;
	 * listFiles gives null if that path is not a directory, so the length checks would then throw.
	 */
	private static File[] reports() {
		return new File(klb.android.GameEngine.PFInterface.getInstance().getBacktracePath()).listFiles();
	}

	/** Year-month-day-hour, the month from 1, nothing zero-padded. */
	private static String stamp(Calendar utc) {
		return String.format("%d-%d-%d-%d", utc.get(Calendar.YEAR), utc.get(Calendar.MONTH) + 1, utc.get(Calendar.DATE), utc.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void anAssertFromTheEngineIsReportedWithItsAttributes() throws Exception {
		Engine.start();
		PFInterface.stockAdditionalInfo("stage", "12");
		PFInterface.leaveBreadcrumb("opened shop");
		// Taken before the assert so the tomb_stone check below can accept the hour either before
		// or after the report is written, which keeps the test stable across an hour boundary.
		Calendar before = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		PFInterface.beforeAssertFunction("lua: index nil");
		PFInterface.sendLuaDump("stack…");
		PFInterface.sendException("assert failed");
		assertEquals(1, reports().length);
		JSONObject report = new JSONObject(new String(Files.readAllBytes(reports()[0].toPath()), "UTF-8"));
		assertEquals("assert failed", report.getString("message"));
		JSONObject attributes = report.getJSONObject("attributes");
		assertEquals("lua: index nil", attributes.getString("ErrMsg"));
		assertEquals("stack…", attributes.getString("luaDump"));
		assertEquals("12", attributes.getString("stage"));
		// No Lua or asset path is set in this test, so these two attributes are expected to hold
		// the values the bridge has before either is set.
		assertEquals("before_set_lua_path", attributes.getString("lua_path"));
		assertEquals("before_set_asset_path", attributes.getString("lastAssetPath"));
		String tombStone = attributes.getString("tomb_stone");
		assertTrue(tombStone, tombStone.equals(stamp(before)) || tombStone.equals(stamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")))));
		// Breadcrumbs are stored with a LOG: prefix, and the first one left is at index 0.
		assertEquals("LOG: opened shop", report.getJSONArray("breadcrumbs").getString(0));
	}

	@Test
	public void everyCallDoesNothingWhileReportingIsOff() throws Exception {
		Engine.start();
		// Set after start, so the calls below reach a bridge that was started but is now off, and
		// the directory must hold no report afterwards.
		Engine.set(PFInterface.class, "isEnable", false);
		PFInterface.stockAdditionalInfo("stage", "1");
		PFInterface.leaveBreadcrumb("x");
		PFInterface.beforeAssertFunction("x");
		PFInterface.sendLuaDump("x");
		PFInterface.sendException("off");
		assertEquals(0, reports().length);
	}
}
