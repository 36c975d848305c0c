/*
 * Starts GameEngineActivity through Engine.start, prints what Engine recorded as reaching the
 * engine, then prints each log line whose tag is one of the listed names.
 */
package klb.android.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs GameEngineActivity in Robolectric, with Engine playing the engine's part, and
 * prints what reached the engine and what the stand-ins recorded during start-up.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		Engine.start();
		System.out.println("== GameEngineActivity started ==");
		System.out.println("reached the engine: " + Engine.received);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// String.matches must match the whole tag, so a tag that only contains one of these
			// names is skipped.
			if (item.tag.matches("AppsFlyer|FOX|FirebaseAnalytics|AdMob|Backtrace|Lobi")) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
	}
}
