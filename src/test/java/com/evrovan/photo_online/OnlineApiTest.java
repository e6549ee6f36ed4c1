/*
 * Runs an external speech synthesiser to write spoken text into a temporary WAV file, sends the
 * file to the online recognition call, and checks the status, the text and the time value that
 * comes back. It then overwrites the file with non-audio bytes and expects the server-error
 * status.
 */
package com.evrovan.photo_online;

import static org.junit.Assert.assertEquals;

import com.evrovan.photo_online.bean.RecBean;
import com.vivo.scanner.StartEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OnlineApiTest {

    @Test
    public void recognisesSpeech() throws Exception {
        StartEnv.prepare();
        File wav = File.createTempFile("said", ".wav");
        // waitFor blocks until the synthesiser has finished writing the file.
        new ProcessBuilder("espeak-ng", "-v", "en-us", "-w", wav.getPath(), "hello world").start().waitFor();
        RecBean heard = OnlineApi.getMinorityLanRec(wav, "en", 42, 1.0, "imei");
        assertEquals(0, heard.status);
        assertEquals("hello world", heard.text);
        // The value 42 passed in comes back unchanged in the result's time field.
        assertEquals(42, heard.time);

        // The file is overwritten in place, so the second request sends the same path with invalid
        // content.
        Files.write(wav.toPath(), "not audio".getBytes());
        assertEquals("a refused request is a server error", RecBean.CODE_SERVCER_ERROR, OnlineApi.getMinorityLanRec(wav, "en", 43, 1.0, "imei").status);
        // Removes the temporary file once both requests are done.
        wav.delete();
    }
}
