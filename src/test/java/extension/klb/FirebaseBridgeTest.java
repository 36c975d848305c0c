/*
 * Robolectric tests for the Firebase bridge, covering analytics events and the rewarded-ad flow.
 * Before each test the bridge's static mStatus and mRewardedAd are reset by reflection and the
 * activity is started, so every test begins with no ad loaded. The play helper follows the
 * engine's order, preload then show, and runs the main looper after each so the shadowed
 * RewardedAd callbacks fire. It returns the onAdMobCallback lines that Engine recorded as
 * kind,cmd. RewardedAd.setNext chooses how the next ad behaves.
 */
package extension.klb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import extension.klb.Firebase.PFInterface;
import klb.android.GameEngine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseBridgeTest {
	@Before
	public void start() throws Exception {
		// Both fields are static, so without this reset a loaded or in-progress ad from an earlier
		// test would carry over.
		Engine.set(PFInterface.class, "mStatus", 0);
		Engine.set(PFInterface.class, "mRewardedAd", null);
		Engine.start();
	}

	private List<String> play(boolean npa) {
		// Only this run's callbacks are kept; the list returned is Engine's shared list itself, so
		// a later play call empties it again.
		Engine.received.clear();
		PFInterface.PreloadRewardedAd(npa, "stage_end");
		Engine.idle();
		PFInterface.ShowRewardedAd();
		Engine.idle();
		return Engine.received;
	}

	@Test
	public void startKeepsThePushTokenAndEnablesAnalytics() {
		String token = klb.android.GameEngine.PFInterface.getKeyChain("remoteToken", "remoteToken");
		assertNotNull(token);
		// Index 1 of the FirebaseAnalytics log is expected to be the collection line written
		// during start.
		assertEquals("collection enabled", Engine.log("FirebaseAnalytics").get(1));
		// A second start must keep the stored token rather than replace it.
		Engine.start();
		assertEquals(token, klb.android.GameEngine.PFInterface.getKeyChain("remoteToken", "remoteToken"));
	}

	@Test
	public void analyticsEventsFromTheEngine() {
		// The value is read as alternating keys and values: stage,3,rank,S gives stage=3 and
		// rank=S, while an odd count such as a,1,b gives a single Error entry instead of any
		// pairs.
		PFInterface.onExtensionEventRequest("FirebaseOnExtensionEventRequest", "stage_clear", "stage,3,rank,S");
		PFInterface.onExtensionEventRequest("FirebaseOnExtensionEventRequest", "odd", "a,1,b");
		List<String> log = Engine.log("FirebaseAnalytics");
		// subList(2, 4) skips the two lines written during start.
		assertEquals(Arrays.asList("logEvent stage_clear {rank=S, stage=3}", "logEvent odd {Error=invalid KVP format}"),
				log.subList(2, 4));
	}

	@Test
	public void aRewardedAdWatchedToTheEnd() {
		assertEquals(Arrays.asList("onAdMobCallback 0,0", "onAdMobCallback 0,2", "onAdMobCallback 0,3"), play(false));
		// The first AdMob line is the load, with an empty extras part after the unit id when npa
		// is false.
		assertEquals("load ca-app-pub-0000000000000000/0000000000 ", Engine.log("AdMob").get(0));
	}

	@Test
	public void aNonPersonalizedPreloadCarriesNpa() {
		play(true);
		assertEquals("load ca-app-pub-0000000000000000/0000000000 AdMobAdapter:npa=1", Engine.log("AdMob").get(0));
	}

	@Test
	public void showBeforeALoadDoesNothing() {
		PFInterface.ShowRewardedAd();
		Engine.idle();
		assertEquals(Collections.emptyList(), Engine.log("AdMob"));
	}

	@Test
	public void aFailedLoadGivesOneZero() {
		RewardedAd.setNext(RewardedAd.LOAD_FAILS);
		// A failed load reports kind 1 with cmd 0 and nothing more, since no ad is left for the
		// show to use.
		assertEquals(Collections.singletonList("onAdMobCallback 1,0"), play(false));
	}

	@Test
	public void aSecondPreloadWhileOneIsInProgressIsRefused() {
		PFInterface.PreloadRewardedAd(false, "a");
		PFInterface.PreloadRewardedAd(true, "b");
		Engine.idle();
		// The second preload comes before the looper has run the first, so it is refused and only
		// one load is logged.
		assertEquals(1, Engine.log("AdMob").size());
	}

	@Test
	public void leavingEarlyGivesOneTwoAndAFailedShowOneOne() {
		RewardedAd.setNext(RewardedAd.VIEWER_LEAVES);
		assertEquals(Arrays.asList("onAdMobCallback 0,0", "onAdMobCallback 1,2"), play(false));
		RewardedAd.setNext(RewardedAd.SHOW_FAILS);
		// play clears received each time, so this list holds only the failed-show run.
		assertEquals(Arrays.asList("onAdMobCallback 0,0", "onAdMobCallback 1,1"), play(false));
	}

	@Test
	public void eventsBeforeAfterOnCreateAreIgnored() throws Exception {
		// Switched off after start; the event must then leave no trace in the analytics log.
		Engine.set(PFInterface.class, "isEnable", false);
		PFInterface.onExtensionEventRequest("FirebaseOnExtensionEventRequest", "early", "a,1");
		assertTrue(Engine.log("FirebaseAnalytics").toString(), !Engine.log("FirebaseAnalytics").toString().contains("early"));
	}
}
