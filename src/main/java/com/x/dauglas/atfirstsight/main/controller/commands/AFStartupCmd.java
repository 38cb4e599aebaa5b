/*
 * Casts the notification body to an Intent and hands it to AFAccountLogger.register; a body of any
 * other type fails the cast.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import android.content.Intent;

import com.x.dauglas.atfirstsight.main.models.account.AFAccountLogger;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFStartupCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {
        Intent intent = (Intent) notification.getBody();
        AFAccountLogger.register(intent);

    }

}
