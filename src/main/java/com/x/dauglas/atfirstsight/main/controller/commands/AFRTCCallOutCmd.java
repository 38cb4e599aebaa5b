/*
 * Starts an outgoing call. The Boolean body picks video or audio, and the notification type
 * carries the target UID. A contact statistic is sent first. An AFCallSender mediator is
 * registered only when FeatureChecker.register returns null or reports okay.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.session.AFCallSender;
import com.x.dauglas.atfirstsight.main.models.session.FeatureChecker;
import com.x.dauglas.atfirstsight.statistics.AFStatType;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFRTCCallOutCmd extends SimpleCommand {
	public void execute(final INotification notification) {
		boolean is_video = (Boolean) notification.getBody();
		AFFacade.get().sendNotification("stat_contact", is_video 
				? AFStatType.CONTACT_TYPE.CONTACT_TYPE_VIDEO : AFStatType.CONTACT_TYPE.CONTACT_TYPE_AUDIO);

		FeatureChecker check = FeatureChecker.register(is_video,true);
		if (check == null || check.isOkay()) {
			String targetUID = notification.getType();
			AFCallSender sender = new AFCallSender(targetUID, is_video);
			AFFacade.get().registerMediator(sender);
		}
	}
}
