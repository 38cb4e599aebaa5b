/*
 * Hands the notification straight to the current state handler's checkHomeState and ignores the
 * note body.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFCheckHomeStatusCmd extends SimpleCommand {
    @Override
    public void execute(INotification note) {
        AFStateHandler.get().checkHomeState();
    }
}
