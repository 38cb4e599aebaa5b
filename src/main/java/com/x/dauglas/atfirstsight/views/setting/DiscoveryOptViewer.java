/*
 * A mediator that passes the outcome of DiscoveryOptFragment's profile update back to that
 * fragment: "update_profire_ok" calls notifyUpdateComplete(true) and "update_profire_failed" calls
 * it with false. The fragment registers it under NAME in onResume and removes it by the same name
 * in onDestroyView.
 */
package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class DiscoveryOptViewer extends Mediator
{
	public static final String NAME = "DiscoveryOptViewer";
	private DiscoveryOptFragment _fragment;

	public DiscoveryOptViewer(DiscoveryOptFragment fragment)
	{
		// The view component is null, and the fragment is kept in its own field instead.
		super(NAME, null);
		_fragment = fragment;
	}

	/***
	 * 有编辑个人资料的异步通信，因此需监听 "update_profire_ok" 与 "update_profire_failed"，
	 * 根据情况回馈提示到 fagment
	 * @param notification
	 */
	@Override
	public void handleNotification(INotification notification)
	{
		if(notification.getName().equals("update_profire_ok"))
		{
			_fragment.notifyUpdateComplete(true);
		}
		else if(notification.getName().equals("update_profire_failed"))
		{
			_fragment.notifyUpdateComplete(false);
		}
	}

	@Override
	public String[] listNotificationInterests()
	{
		// Only these names are routed to handleNotification, so both of its branches can fire.
		return new String[]{
				"update_profire_ok",
				"update_profire_failed"
		};
	}

	@Override
	public void onRegister()
	{
		LogUtils.d("DiscoveryOptViewer: register");
	}

	@Override
	public void onRemove()
	{
		LogUtils.w("DiscoveryOptViewer: remove");
	}
}
