package com.evdelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdelix.api.Defines;
import com.evdelix.ui.activities.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The README's start command (not part of the test run): the backend stand-in, then MainActivity
 * under Robolectric as its host runs it (create, start, resume, then the window shown), and what
 * the screen shows.
 * Run: mvn -o -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(0);
        // Set before MainActivity is built, because the api objects keep the URL they are created
        // with.
        Defines.BASE_URL = backend.baseUrl();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 100 ms of looper time plus a 20 ms real pause run about 2 s of
            // scheduled main-thread work and give background network threads time to deliver their
            // answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("backend stand-in at " + backend.baseUrl());
        System.out.println("screen: " + activity.getCurrentFragmentName());
        print(activity.getWindow().getDecorView());
        backend.stop();
    }

    /**
     * Walks the view tree depth-first. A view that is not VISIBLE is skipped with all its
     * children. A TextView with text is printed but not descended into.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
