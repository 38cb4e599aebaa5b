/*
 * Declares the single callback through which a footer receives the elapsed time in milliseconds.
 */
package com.x.dauglas.atfirstsight.views.session;

public interface AFRTCBaseFooter {

	void notifyTimeChanged(long milliseconds);
}
