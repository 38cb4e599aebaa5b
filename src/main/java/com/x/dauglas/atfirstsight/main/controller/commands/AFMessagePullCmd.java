/*
 * Hands the pull to AFBranch's message_pull and ignores the notification's body and type; the
 * command keeps no state.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFMessagePullCmd extends SimpleCommand {
	public void execute(final INotification notification) {

		AFBranch.get().message_pull();
	}

}
