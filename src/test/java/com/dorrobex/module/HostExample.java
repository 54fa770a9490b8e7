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
 * The host's part under Robolectric: an Activity, a UZWebView and the module run the calls file
 * -Dcalls=FILE (README), printing each answer. Each media source plays as a 10-second video.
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

    /** Runs calls as the calls file gives them; answers keeps each answer without its quotes. */
    public void run(String... calls) throws Exception {
        for (String line : calls) {
            String[] call = line.trim().split("\\s+", 2);
            if (call[0].isEmpty() || call[0].startsWith("#")) {
                continue;
            }
            if (call[0].equals("wait")) {
                pass(Long.parseLong(call[1]));
            } else if (call[0].equals("clean")) {
                module.onClean();
            } else {
                UZModuleContext moduleContext = new UZModuleContext(new JSONObject(call.length > 1 ? call[1] : "{}"), (ret, close) -> {
                    answers.add((call[0] + " -> " + ret).replace("\"", ""));
                    System.out.println(call[0] + " -> " + ret);
                });
                YJOxePlayerModule.class.getMethod("jsmethod_" + call[0], UZModuleContext.class).invoke(module, moduleContext);
            }
        }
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
        for (long t = 0; ; t += 20) {
            for (String answer : answers.toArray(new String[0])) {
                if (answer.contains(text)) {
                    return answer;
                }
            }
            if (t >= ms) {
                return null;
            }
            pass(20);
        }
    }

    @Test
    public void run() throws Exception {
        run(Files.readAllLines(Paths.get(System.getProperty("calls"))).toArray(new String[0]));
    }
}
