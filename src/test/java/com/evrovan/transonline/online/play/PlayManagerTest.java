/*
 * Records each PlayListener callback in order and saves the audio file's bytes at every start. A
 * helper waits until a given event has been seen a set number of times, idling the main looper as
 * it goes. Another helper works out clip length from the WAV header. The tests check that a second
 * play stops the first one, that a longer text gives longer audio, that stopping during loading
 * ends with stop and no start, and that an empty text fails with a load error.
 */
package com.evrovan.transonline.online.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrovan.transonline.online.play.mp3.AudioBean;
import com.vivo.scanner.StartEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayManagerTest {
    /**
     * Callback names in the order they arrive; the assertions compare whole sequences.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Audio bytes in start order, copied at onStart while the file is still there.
     */
    private final List<byte[]> audio = new ArrayList<>();
    private PlayError failure;

    /**
     * Each callback adds its name to events; onStart also reads the clip's file.
     */
    private final PlayListener listener = new PlayListener() {
        @Override
        public void onStart(AudioBean bean) {
            events.add("start");
            try {
                audio.add(Files.readAllBytes(bean.getAudioFile().toPath()));
            } catch (java.io.IOException e) {
                // A read failure is rethrown as an assertion error so that the test fails at that
                // point.
                throw new AssertionError(e);
            }
        }

        @Override
        public void onFailed(AudioBean bean, PlayError error) {
            events.add("failed");
            failure = error;
        }

        @Override
        public void onComplete(AudioBean bean) {
            events.add("complete");
        }

        @Override
        public void onLoading(AudioBean bean) {
            events.add("loading");
        }

        @Override
        public void onStop(AudioBean bean) {
            events.add("stop");
        }

        @Override
        public void onResume(AudioBean bean) {
            events.add("resume");
        }

        @Override
        public void onPause(AudioBean bean) {
            events.add("pause");
        }
    };

    @Before
    public void setUp() {
        StartEnv.prepare();
    }

    /**
     * Polls for up to 10 s until the event has been recorded count times, running posted
     * main-looper work between checks.
     */
    private void waitFor(String event, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000;
                events.stream().filter(event::equals).count() < count && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Seconds of speech in a 16-bit PCM WAV. */
    private static double seconds(byte[] wav) {
        // Reads the header little-endian, as WAV stores its fields.
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals("WAVE", new String(wav, 8, 4));
        // Counts the bytes after a 44-byte header and divides by the byte rate at offset 28; 64044
        // bytes at 32000 bytes/s gives 2.0 s.
        return (wav.length - 44) / (double) header.getInt(28);
    }

    @Test
    public void readsTheTextAloud() throws Exception {
        PlayManager player = new PlayManager();
        // The text is URL-encoded before it is passed in.
        player.startPlay(3, URLEncoder.encode("hello"), "en", listener);
        waitFor("start", 1);
        // Starting again while the first clip plays is what produces the stop between the two
        // starts.
        player.startPlay(3, URLEncoder.encode("good morning, the menu has rice, fish and tea"), "en", listener);
        waitFor("start", 2);
        // Advances the looper clock 1.1 s so that the second clip's completion can be delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(List.of("loading", "start", "stop", "loading", "start", "complete"), events);
        assertTrue("speech of the text", seconds(audio.get(0)) > 0.3);
        // The second text is much longer, so its clip must last more than twice as long.
        assertTrue("a longer text speaks longer", seconds(audio.get(1)) > 2 * seconds(audio.get(0)));
        player.releasePlay();
    }

    @Test
    public void stoppingWhileLoadingDropsTheClipAndNothingFetchedFails() throws Exception {
        PlayManager player = new PlayManager();
        player.startPlay(3, URLEncoder.encode("hello world"), "en", listener);
        // Stops right away, while the clip is still loading.
        player.stopPlay();
        // Waits real time so that a fetch still running can end; the idle after it then runs
        // anything that was posted.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Only loading and stop appear, so no start was delivered for the dropped clip.
        assertEquals(List.of("loading", "stop"), events);
        // An empty text yields nothing to play and ends in onFailed.
        player.startPlay(3, "", "en", listener);
        waitFor("failed", 1);
        assertEquals(PlayError.ERROR_LOAD, failure.getCode());
        player.releasePlay();
    }
}
