/*
 * Callbacks AFAbstractRequest calls for the AuthFail and Banned return codes.
 */
package com.x.dauglas.atfirstsight.network.handlers;

public interface IReturnCodeHandler {
	void onAuthFail();
	void onBanned();
}
