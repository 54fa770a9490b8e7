package com.dorrobex.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part, under Robolectric: an Activity with a UZWebView and the module, driven by a
 * file of calls (-Dcalls=FILE), one a line: "NAME {json}" calls jsmethod_NAME, "wait MS" lets that
 * much time pass, "clean" calls onClean. Every answer is printed as "NAME -> json". Each media
 * source plays as a 10-second video. Tests drive the module through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    public final List<String> answers = Collections.synchronizedList(new ArrayList<>());
    public Activity activity;
    public YJOxePlayerModule module;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new YJOxePlayerModule(new UZWebView(activity));
    }

    /** Calls jsmethod_NAME with json; its answers go to answers as "NAME -> json". */
    public UZModuleContext call(final String name, String json) throws Exception {
        UZModuleContext moduleContext = new UZModuleContext(new JSONObject(json), (ret, close) -> {
            answers.add(name + " -> " + ret);
            System.out.println(name + " -> " + ret);
        });
        YJOxePlayerModule.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module, moduleContext);
        return moduleContext;
    }

    /** Lets ms pass on the main looper and in real time. */
    public void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The first answer that contains text, waiting up to ms for it; null if none came. */
    public String waitFor(String text, long ms) throws InterruptedException {
        for (long t = 0; t <= ms; t += 20) {
            synchronized (answers) {
                for (String answer : answers) {
                    if (answer.contains(text)) {
                        return answer;
                    }
                }
            }
            pass(20);
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split("\\s+", 2);
            if (call[0].isEmpty() || call[0].startsWith("#")) {
                continue;
            }
            if (call[0].equals("wait")) {
                pass(Long.parseLong(call[1]));
            } else if (call[0].equals("clean")) {
                module.onClean();
            } else {
                call(call[0], call.length > 1 ? call[1] : "{}");
            }
        }
    }
}
