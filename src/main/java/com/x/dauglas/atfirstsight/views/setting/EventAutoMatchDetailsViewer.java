/*
 * A mediator that passes "EVENT_AUTOMATCH_SCHOOL_STATS_UPDATE" to
 * EventAutoMatchDetailsFragment.refresh, using the notification body as the success flag. The
 * fragment registers it in onResume and removes it by NAME in onDestroy.
 */
package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class EventAutoMatchDetailsViewer extends Mediator
{
	public static final String NAME = "EventAutoMatchDetailsViewer";
	private EventAutoMatchDetailsFragment _fragment;
	

	public EventAutoMatchDetailsViewer(EventAutoMatchDetailsFragment fragment)
	{
		super(NAME, null);
		_fragment = fragment;
	}

	@Override
	public void handleNotification(INotification notification)
	{
		switch (notification.getName())
		{
			case "EVENT_AUTOMATCH_SCHOOL_STATS_UPDATE":
				// The body must be a non-null Boolean, because the cast and the unboxing throw
				// otherwise.
				_fragment.refresh((Boolean)notification.getBody());
				break;
		}
	}

	@Override
	public String[] listNotificationInterests()
	{
		return new String[]{
				"EVENT_AUTOMATCH_SCHOOL_STATS_UPDATE"
			};
	}

	@Override
	public void onRegister()
	{
		super.onRegister();
		LogUtils.d("EventAutoMatchDetailsViewer: register");
	}

	@Override
	public void onRemove()
	{
		super.onRemove();
		LogUtils.w("EventAutoMatchDetailsViewer: remove");
	}
}
