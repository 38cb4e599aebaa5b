/*
 * Launches the camera proxy's default intent from the facade's activity with
 * AFProxyCamera.RequestCode, so the result returns to that activity under that request code.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.AFProxyCamera;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFOpenCameraCmd extends SimpleCommand {
	public void execute(final INotification notification) {
		 AFProxyCamera proxy = AFFacade.getCameraProxy();
		 AFFacade.getActivity().startActivityForResult(proxy.getDefaultIntent(), AFProxyCamera.RequestCode);
	}
}
