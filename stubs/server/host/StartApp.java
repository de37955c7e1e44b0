package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.naver.android.globaldict.LaunchActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.AppRunner;

/**
 * Host glue, not app code: the README's start command. Starts the stand-in server (AppRunner),
 * launches the app under Robolectric from LaunchActivity as the launcher does, runs the main
 * looper until it rests, and prints the activity shown with the views and text on its screen.
 * -Dstart.clicks=id,id,... taps those views one after another as a user would, following each
 * activity the app starts, and prints the screen after each tap.
 */
@RunWith(AppRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Device.setUp();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        activity = show(activity);
        for (String id : System.getProperty("start.clicks", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            System.out.println("\n> tap " + id);
            View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
            view.performClick();
            activity = show(activity);
        }
        System.out.println("\nrequests to the stand-in server:");
        AppRunner.server().getRequests().forEach(r -> System.out.println("  " + r.method() + " " + r.uri()));
    }

    /** Runs until the app rests, follows a started activity, prints the screen; returns the activity shown. */
    private static Activity show(Activity activity) throws Exception {
        Device.rest();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            Device.rest();
        }
        System.out.println("\nactivity shown: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        return activity;
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) {
            line.append(" [checked]");
        }
        if (v instanceof WebView && ((WebView) v).getUrl() != null) {
            line.append(" url=").append(((WebView) v).getUrl());
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
