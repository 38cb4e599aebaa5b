/*
 * A PureMVC proxy that stores three tutorial-display flags through AFDBConfigUtils and keeps a
 * fourth flag, whether the seeking tutorial is showing, only in memory. The config helper is
 * created in onRegister, so the persisted getters and setters work only after the proxy has been
 * registered; before that _config is still null.
 */
package com.x.dauglas.atfirstsight.main.models.tutorial;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFDBConfigUtils;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class TutorialData extends Proxy {
	public static final String NAME = "TutorialData";
	
	private AFDBConfigUtils _config;
	/**
	 * Never persisted, so it starts false on every new instance.
	 */
	private boolean _isSeekingShowing;

	public TutorialData() {
		super(NAME, null);
	}

	@Override
	public void onRegister() {
		
		LogUtils.d(NAME+": register");
		
		// Every persisted getter and setter below reads or writes through this helper.
		_config = new AFDBConfigUtils(AFFacade.getContext());
	}
	@Override
	public void onRemove() {
		LogUtils.d(NAME+": remove");
	}
	
	public boolean isDisplayTutorialHome(){
		return _config.getBoolean("tutorial_display_home");
	}
	
	public void setDisplayTutorialHome(boolean isDisplay){
		_config.config("tutorial_display_home", isDisplay);
	}
	
	public boolean isDisplayTutorialSeeking(){
		return _config.getBoolean("tutorial_display_seeking");
	}
	
	public void setDisplayTutorialSeeking(boolean isDisplay){
		_config.config("tutorial_display_seeking", isDisplay);
	}
	
	public boolean isDisplayTutorialWaiting(){
		return _config.getBoolean("tutorial_display_waiting");
	}
	
	public void setDisplayTutorialWaiting(boolean isDisplay){
		_config.config("tutorial_display_waiting", isDisplay);
	}
	
	public boolean isSeekingShowing(){
		return _isSeekingShowing;
	}
	
	public void setSeekingShowing(boolean isShowing){
		_isSeekingShowing = isShowing;
	}

}
