/*
 * Wraps one ObjectAnimator on a float property of a view, tracks whether it is running, and
 * reports its end to an optional listener. start() shows the optional touch-isolation view, marks
 * the helper running and starts the animator through MainThread; the end callback each constructor
 * installs notifies the listener (at once, or after a delay in the seven-argument form), clears
 * the running flag and hides the isolation view. The setters return this so they can be chained
 * before start().
 */
package com.x.dauglas.atfirstsight.views.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;

import com.x.dauglas.quickframework.utils.MainThread;

public class AFAnimatoionHelper {
	
	private ObjectAnimator _animator;
	private OnAnimationEndListener _listener;
	/**
	 * Made visible for the whole run and hidden at its end; it must be set before start() to be
	 * shown.
	 */
	private View _touchIsolation;
	private boolean _running = false; 

	/**
	 * 动画执行类
	 * @param view 需要动画的视图
	 * @param type 类型
	 * @param valueStart 启动值 
	 * @param valueEnd 动画后值
	 * @param duration 持续时间
	 */
	public AFAnimatoionHelper(final View view, String type, float valueStart, float valueEnd, long duration) {
		_animator = ObjectAnimator.ofFloat(
				view,
				type,
				valueStart,
				valueEnd).setDuration(duration);
		_animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {}
			
			@Override
			public void onAnimationRepeat(Animator animator) {}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				// The listener is called before _running is cleared, so isRunning() still reports
				// true inside it.
				if (_listener != null)
					_listener.onAnimationEnd();
				_running = false;
				if (_touchIsolation != null)
					_touchIsolation.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {}
		});
	}
	
	/**
	 * 动画执行类
	 * @param view 需要动画的视图
	 * @param type 类型
	 * @param valueStart 启动值 
	 * @param valueEnd 动画后值
	 * @param duration 持续时间
	 */
	public AFAnimatoionHelper(View view, String type, float valueStart, float valueEnd, long duration, final long delay, boolean needHelper) {
		// With needHelper the animator targets a Helper wrapper, which offers only translationY,
		// so type must then be "translationY"; its setter also requests a new layout.
		if(needHelper){
			_animator = ObjectAnimator.ofFloat(
					new Helper(view),
					type,
					valueStart,
					valueEnd).setDuration(duration);
		}else{
			_animator = ObjectAnimator.ofFloat(
					view,
					type,
					valueStart,
					valueEnd).setDuration(duration);
		}
		
		
		
		_animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {}
			
			@Override
			public void onAnimationRepeat(Animator animator) {}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				// A listener runs delay ms after the end, when _running is already false.
				if (_listener != null){
					// new Handler() binds to the looper of the thread running this callback.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							_listener.onAnimationEnd();
						}
					}, delay);
				}
				_running = false;
				if (_touchIsolation != null)
					_touchIsolation.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {}
		});
	}
		
	/**
	 * 动画执行类
	 * @param view 需要动画的视图
	 * @param type 类型
	 * @param value 动画后值
	 * @param duration 持续时间
	 */
	public AFAnimatoionHelper(final View view, String type, float value, long duration) {
		// With a single value the animator starts from the property's current value.
		_animator = ObjectAnimator.ofFloat(
				view,
				type,
				value).setDuration(duration);
		_animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {}
			
			@Override
			public void onAnimationRepeat(Animator animator) {}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				if (_listener != null)
					_listener.onAnimationEnd();
				_running = false;
				if (_touchIsolation != null)
					_touchIsolation.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {}
		});
	}
	
	public void start() {
		if (_touchIsolation != null) {
			_touchIsolation.setVisibility(View.VISIBLE);
		}
		_running = true;
		MainThread.run(new Runnable() {
			
			@Override
			public void run() {
				_animator.start();
			}
		});
	}

	public AFAnimatoionHelper setTouchIsolation(View view) {
		_touchIsolation = view;
		return this;
	}
	
	public AFAnimatoionHelper setOnAnimationEndListener(OnAnimationEndListener l) {
		_listener = l;
		return this;
	}
	
	public boolean isRunning() {
		return _running;
	}

	public void end(){
		// Jumps the animator to its final value, which fires the end callback and resets the
		// running flag.
		_animator.end();
	}
	
	public interface OnAnimationEndListener{
		void onAnimationEnd();
	}
	
	class Helper{
		private View view;
		
		public Helper(View view) {
			this.view = view;
		}
		
		public void setTranslationY(float value){
			view.setTranslationY(value);
		    view.requestLayout();
		}
		
		public float getTranslationY(){
			return view.getTranslationY();
		}
	}
}
