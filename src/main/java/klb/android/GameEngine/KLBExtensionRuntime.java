/*
 * A singleton loads the listed bridge classes once, keeping those that exist in list order, and
 * dispatch looks up each hook by reflection on every call. Matching goes by name, static modifier
 * and argument types, so one event can reach hooks with fewer parameters than it has arguments.
 * The public on methods at the end are fixed-name entry points that only dispatch.
 */
package klb.android.GameEngine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the activity's events to the extension bridges, the classes extension.klb.NAME.PFInterface.
 * A bridge gets an event when it has a static hook of that name whose parameters take the first
 * arguments of the event; a bridge without one is skipped, and a hook that throws is logged.
 */
public class KLBExtensionRuntime {
	private static final String[] BRIDGES = { "extension.klb.AppsFlyer.PFInterface", "extension.klb.FOX.PFInterface",
			"extension.klb.Firebase.PFInterface", "extension.klb.Backtrace.PFInterface",
			"extension.klb.LovelivePlatformGameAccountsIntegration.PFInterface", "extension.klb.dranobex.PFInterface" };
	private static KLBExtensionRuntime instance = null;
	private final List<Class<?>> bridges = new ArrayList<Class<?>>();

	/**
	 * getInstance passes BRIDGES. A class that can't be found is logged and left out, so dispatch
	 * never sees it.
	 */
	KLBExtensionRuntime(String... bridgeClasses) {
		for (String name : bridgeClasses) {
			try {
				bridges.add(Class.forName(name));
			} catch (ClassNotFoundException e) {
				Log.w("KLBExtensionRuntime", "no bridge " + name);
			}
		}
	}

	public static synchronized KLBExtensionRuntime getInstance() {
		if (instance == null) {
			instance = new KLBExtensionRuntime(BRIDGES);
		}
		return instance;
	}

	/** Calls the hook on every bridge that has it; true when a hook returned true. */
	public boolean dispatch(String hook, Object... args) {
		boolean consumed = false;
		for (Class<?> bridge : bridges) {
			// getMethods lists public methods, inherited ones included, in no set order; the first
			// match is called, and the break skips other overloads of the same name.
			for (Method method : bridge.getMethods()) {
				if (!method.getName().equals(hook) || !Modifier.isStatic(method.getModifiers())
						|| !accepts(method.getParameterTypes(), args)) {
					continue;
				}
				try {
					// Extra arguments are cut to the parameter count: afterOnCreate with an
					// activity and a bundle calls a hook taking only an Activity with just the
					// activity.
					Object[] taken = new Object[method.getParameterTypes().length];
					System.arraycopy(args, 0, taken, 0, taken.length);
					// Only a returned Boolean.TRUE counts; void hooks give null and leave consumed
					// as it is. The remaining bridges still run after one consumes.
					consumed |= Boolean.TRUE.equals(method.invoke(null, taken));
				} catch (Exception e) {
					Log.e("KLBExtensionRuntime", bridge.getName() + "." + hook, e);
				}
				break;
			}
		}
		return consumed;
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length > args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// An int parameter is matched against a boxed Integer, since varargs box ints such as
			// requestCode; a null argument fits any non-primitive parameter.
			Class<?> type = types[i] == int.class ? Integer.class : types[i];
			if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	public void onExtensionEventRequest(String name, String eventName, String eventValue) {
		dispatch("onExtensionEventRequest", name, eventName, eventValue);
	}

	public void onReceiveInstallReferrer(Context context, Intent intent) {
		dispatch("onReceiveInstallReferrer", context, intent);
	}

	public void onSuccessQueryInventory(Object inventory) {
		dispatch("onSuccessQueryInventory", inventory);
	}

	public void onPayment(Object purchase) {
		dispatch("onPayment", purchase);
	}
}
