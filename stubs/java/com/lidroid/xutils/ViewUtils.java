// Stand-in for xUtils 2 (com.lidroid.xutils): fills a handler's @ViewInject fields from a view
// tree and binds its @OnClick / @OnCompoundButtonCheckedChange methods as listeners.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.IntFunction;

public class ViewUtils {

    public static void inject(Object handler, View view) {
        inject(handler, view::findViewById);
    }

    public static void inject(Object handler, Activity activity) {
        inject(handler, activity::findViewById);
    }

    // Only the handler's own class is scanned. A missing id leaves the field null and binds nothing.
    private static void inject(final Object handler, IntFunction<View> finder) {
        try {
            // Only @ViewInject fields are filled here, whereas xUtils 2 also fills @ResInject
            // fields from resources.
            for (Field field : handler.getClass().getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    field.setAccessible(true);
                    field.set(handler, finder.apply(inject.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Only @OnClick and @OnCompoundButtonCheckedChange methods are bound here, whereas xUtils
        // 2 also binds its other event annotations, such as @OnLongClick and @OnItemClick.
        for (final Method method : handler.getClass().getDeclaredMethods()) {
            OnClick click = method.getAnnotation(OnClick.class);
            OnCompoundButtonCheckedChange checked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
            if (click != null || checked != null) {
                method.setAccessible(true);
            }
            if (click != null) {
                for (int id : click.value()) {
                    View view = finder.apply(id);
                    if (view != null) {
                        view.setOnClickListener(v -> invoke(method, handler, v));
                    }
                }
            }
            if (checked != null) {
                for (int id : checked.value()) {
                    View view = finder.apply(id);
                    if (view != null) {
                        ((CompoundButton) view).setOnCheckedChangeListener(
                                (button, isChecked) -> invoke(method, handler, button, isChecked));
                    }
                }
            }
        }
    }

    // An exception thrown by the handler method reaches the caller of the listener unchanged.
    private static void invoke(Method method, Object handler, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
