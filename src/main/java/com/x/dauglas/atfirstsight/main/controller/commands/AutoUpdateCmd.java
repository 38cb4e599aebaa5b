/*
 * Starts automatic updating by calling AutoUpdater.register each time the command executes; the
 * notification body is ignored.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.main.models.event.AutoUpdater;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AutoUpdateCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {
        AutoUpdater.register();
    }

}
