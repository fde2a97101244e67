package com.altero.pugpig.app;

import android.content.Context;
import android.content.Intent;

import com.altero.pugpig.util.RunnableWith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Describes a screen to present: its ViewController class, optional arguments, and callbacks run
 * once the new screen has loaded its view. The launcher travels to the new Activity through an
 * Intent extra naming it in a process-wide table.
 */
public class ViewLauncher {
    /**
     * A ViewController that takes the launcher's arguments; it receives them after viewDidLoad,
     * before the onLoad actions run.
     */
    public interface ArgumentReceiver {
        void setLaunchArguments(Object[] arguments);
    }

    public static final String EXTRA_LAUNCHER_ID = "com.altero.pugpig.app.ViewLauncher";

    private static final Map<String, ViewLauncher> launchers = new HashMap<>();

    private final Class<?> viewControllerClass;
    private final Object[] arguments;
    private final List<RunnableWith<Object>> loadActions = new ArrayList<>();
    private final String id = UUID.randomUUID().toString();

    private ViewLauncher(Class<?> viewControllerClass, Object[] arguments) {
        this.viewControllerClass = viewControllerClass;
        this.arguments = arguments;
    }

    public static ViewLauncher launcherForClass(Class<?> viewControllerClass) {
        return new ViewLauncher(viewControllerClass, new Object[0]);
    }

    public static ViewLauncher launcherForClass(Class<?> viewControllerClass, Object argument1, Object argument2) {
        return new ViewLauncher(viewControllerClass, new Object[] {argument1, argument2});
    }

    /**
     * action receives the new ViewController after its viewDidLoad.
     */
    @SuppressWarnings("unchecked")
    public <T> void onLoad(RunnableWith<T> action) {
        if (action != null) {
            loadActions.add((RunnableWith<Object>) action);
        }
    }

    public Class<?> viewControllerClass() {
        return viewControllerClass;
    }

    public Object[] arguments() {
        return arguments.clone();
    }

    /**
     * The Intent that starts the screen; the launcher stays registered until that screen loads.
     */
    public Intent intent(Context context) {
        synchronized (launchers) {
            launchers.put(id, this);
        }
        Intent intent = new Intent(context, viewControllerClass);
        intent.putExtra(EXTRA_LAUNCHER_ID, id);
        return intent;
    }

    /**
     * The launcher that started an Activity, or null; it is removed from the table.
     */
    public static ViewLauncher launcherForIntent(Intent intent) {
        if (intent == null) return null;
        String launcherId = intent.getStringExtra(EXTRA_LAUNCHER_ID);
        if (launcherId == null) return null;
        synchronized (launchers) {
            return launchers.remove(launcherId);
        }
    }

    void didLoad(ViewController viewController) {
        if (viewController instanceof ArgumentReceiver) {
            ((ArgumentReceiver) viewController).setLaunchArguments(arguments());
        }
        for (RunnableWith<Object> action : loadActions) {
            action.run(viewController);
        }
    }
}
