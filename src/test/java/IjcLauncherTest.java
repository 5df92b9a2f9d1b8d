/*
 * Tests IjcLauncher by running its main in a child JVM and checking which folder the instantjchem
 * program was started in. withStandIn copies stubs/bin/instantjchem into a folder, launch runs the
 * JVM with a given class path and requires exit code 0, and startedIn waits for that folder's
 * started.log and reads it. The last test calls getCodeBaseDir in-process instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IjcLauncherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // main ends with System.exit, so it runs in a child JVM, which must exit with 0.
    private static Process launch(String classPath, String... args) throws Exception {
        // Using java.home runs the child on the same Java runtime as the test.
        List<String> command = new ArrayList<>(List.of(
                System.getProperty("java.home") + "/bin/java", "-cp", classPath, "IjcLauncher"));
        Collections.addAll(command, args);
        Process process = new ProcessBuilder(command).start();
        assertEquals(0, process.waitFor());
        return process;
    }

    private static File withStandIn(File folder) throws Exception {
        Files.copy(Paths.get("stubs/bin/instantjchem"), folder.toPath().resolve("instantjchem"));
        return folder;
    }

    // The launcher does not wait for the stand-in, so its record may come a little later.
    private static String startedIn(File folder) throws Exception {
        File record = new File(folder, "started.log");
        // File.length is 0 for a missing file, so this waits up to 100 × 100 ms, about ten
        // seconds, and stops as soon as the record has content.
        for (int i = 0; i < 100 && record.length() == 0; i++) {
            Thread.sleep(100);
        }
        return Files.readString(record.toPath()).trim();
    }

    @Test
    public void startsInAnExistingFolderGivenAsFirstArgument() throws Exception {
        File folder = withStandIn(tmp.newFolder());
        launch("target/classes", folder.getPath());
        assertEquals(folder.getCanonicalPath(), startedIn(folder));
    }

    @Test
    public void startsInTheBinFolderBesideTheJarWhenTheArgumentDoesNotExist() throws Exception {
        // The space in "launcher home" checks that the jar location is resolved to a usable path.
        File bin = withStandIn(tmp.newFolder("launcher home", "bin"));
        File jar = new File(bin.getParentFile(), "ijclauncher.jar");
        // The jar holds only IjcLauncher.class, so the code base is the jar file and its sibling
        // bin folder is expected.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("IjcLauncher.class"));
            Files.copy(Paths.get("target/classes/IjcLauncher.class"), out);
        }
        launch(jar.getPath(), "missing");
        assertEquals(bin.getCanonicalPath(), startedIn(bin));
    }

    @Test
    public void reportsAFailedStartAndStillExitsWithZero() throws Exception {
        // With no argument the launcher falls back to target/classes/bin, which has no
        // instantjchem, so the start fails but the exit code must still be 0.
        String stderr = new String(launch("target/classes").getErrorStream().readAllBytes());
        assertTrue(stderr, stderr.contains("[" + new File("target/classes/bin").getCanonicalPath() + "]: "));
        assertTrue(stderr, stderr.contains("command failed"));
    }

    @Test
    public void findsTheCanonicalClassFolderAsCodeBase() throws Exception {
        assertEquals(new File("target/classes").getCanonicalPath(), IjcLauncher.getCodeBaseDir());
    }
}
