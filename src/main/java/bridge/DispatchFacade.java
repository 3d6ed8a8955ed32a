/*
 * Static entry points that hand their arguments to DispatchSupport or DispatchBase and return what
 * those helpers return. The three Result methods take a base Result and return the helper's
 * Result.
 */
package bridge;

import i4.Result;
import p4.Source;
import p4.Target;

public final class DispatchFacade extends DispatchBase {

	public static Result attach(final Source source, final Result base) {
		return DispatchSupport.attachSource(source, base);
	}

	public static Result attachWith(final Target target, final Object payload, final Result base) {
		return DispatchSupport.attachTarget(target, payload, base);
	}

	public static Result finish(final Result base) {
		return DispatchSupport.finishResult(base);
	}

	public static Object createToken() {
		return DispatchBase.token();
	}
}
