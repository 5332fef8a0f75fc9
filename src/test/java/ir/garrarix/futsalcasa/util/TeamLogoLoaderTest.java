package ir.garrarix.futsalcasa.util;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamLogoLoaderTest {

    @Test
    public void copyFileCopiesAFileWhole() throws Exception {
        byte[] logo = new byte[20000];
        new Random(7).nextBytes(logo);
        File from = File.createTempFile("logo", ".png");
        File to = File.createTempFile("copy", ".png");
        Files.write(from.toPath(), logo);

        TeamLogoLoader.copyFile(from.getPath(), to.getPath());

        assertArrayEquals(logo, Files.readAllBytes(to.toPath()));
    }
}
