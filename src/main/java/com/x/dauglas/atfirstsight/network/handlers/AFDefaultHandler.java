/*
 * On an auth failure this posts an asynchronous ACCOUNT_KICKED notification through the facade; a
 * ban is ignored.
 */
package com.x.dauglas.atfirstsight.network.handlers;

import com.x.dauglas.atfirstsight.AFFacade;

public class AFDefaultHandler implements IReturnCodeHandler {
	public void onAuthFail() {
		AFFacade.get().sendAsyncNotification("ACCOUNT_KICKED");
	}
	public void onBanned() {
	}
}
