/*
 * A mediator registered under NAME for a DiscoveryFragment. It declares no notification interests,
 * so handleNotification is never reached, and its only effect is to send "setting_runnable_reset"
 * asynchronously when it is removed.
 */
package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class DiscoveryViewer extends Mediator
{
	public static final String NAME = "DiscoveryViewer";
	private DiscoveryFragment _fragment;

	public DiscoveryViewer(DiscoveryFragment fragment)
	{
		super(NAME, null);
		_fragment = fragment;
	}

	@Override
	public void handleNotification(INotification notification)
	{

	}

	@Override
	public String[] listNotificationInterests()
	{
		// The empty array means no notification is routed to this mediator.
		return new String[]{
			};
	}

	@Override
	public void onRegister()
	{
		LogUtils.d("DiscoveryViewer: register");
	}

	@Override
	public void onRemove()
	{
		LogUtils.w("DiscoveryViewer: remove");
		// Sent each time this mediator is removed, whatever the cause of the removal.
		AFFacade.get().sendAsyncNotification("setting_runnable_reset");
	}
}
