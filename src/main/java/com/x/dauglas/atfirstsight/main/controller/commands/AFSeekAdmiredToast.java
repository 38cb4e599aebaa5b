/*
 * Shows an "admired" toast with the target nickname from the room data. showAdmired is used only
 * when a session room exists and checkRoomUID accepts the Msg body. With no room, or with a
 * message for another room, showAdmired2 is used instead.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import android.content.Context;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.views.common.AFToast;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFSeekAdmiredToast extends SimpleCommand {
	public void execute(final INotification notification) {
		Msg msg = (Msg) notification.getBody();
		AFSessionRoom room = AFFacade.getSessionRoom();
		RoomData roomData = AFFacade.getRoomData();
		Context context = AFFacade.getContext();
		String nickname = roomData.getTargetNickname();
		if (room == null) {
			AFToast.showAdmired2(context, nickname);
		}
		else if (room.checkRoomUID(msg)) {//message belongs to the current room
			AFToast.showAdmired(context, nickname);
		}
		else {
			AFToast.showAdmired2(context, nickname);
		}
	}
}
