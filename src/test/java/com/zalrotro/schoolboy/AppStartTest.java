/*
 * Checks that the first start copies the dictionary from R.raw.dic2 to App.DIC_FILE_NAME byte for
 * byte, and that the loaded rules carry the same build number as the raw JSON. It then saves a
 * copy whose build is raised by 5 and runs App.onCreate again. Seeing the new build proves that
 * later starts read the saved file rather than the resource.
 */
package com.zalrotro.schoolboy;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AppStartTest extends GameTestBase {

    /** The first start copies R.raw.dic2 to "dic"; a later start reads the saved dictionary. */
    @Test
    public void rulesFromRawOnFirstRunThenFromSavedFile() throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (InputStream in = app.getResources().openRawResource(R.raw.dic2)) {
            in.transferTo(raw);
        }
        assertArrayEquals(raw.toByteArray(), Files.readAllBytes(app.getFileStreamPath(App.DIC_FILE_NAME).toPath()));
        int build = app.getRules().getInfo().getBuild();
        assertEquals(app.getGson().fromJson(raw.toString(StandardCharsets.UTF_8), com.zalrotro.schoolboy.model.SBRules.class)
                .getInfo().getBuild(), build);

        // Only the first "build" number in the JSON is rewritten; the replacement tolerates
        // whitespace around the colon.
        app.saveNewRules(raw.toString(StandardCharsets.UTF_8).replaceFirst("\"build\"\\s*:\\s*\\d+", "\"build\":" + (build + 5)));
        app.onCreate();
        assertEquals(build + 5, app.getRules().getInfo().getBuild());
    }
}
