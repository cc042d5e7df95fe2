/*
 * Unpacks each .aar in folder args[0] into its own folder under args[1], for example lib.aar into
 * args[1]/lib, then extracts every .jar found under that folder into the one folder args[2], which
 * all AARs share.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Maven puts no AAR on a class path. Run by the build: unpacks each .aar of a folder into a folder of its own
 * (its res/ is read by aapt), and its classes.jar and libs/*.jar into a classes folder.
 * java tools/Aars.java aarFiles unpackedDir classesDir
 */
public class Aars {
    public static void main(String[] args) throws IOException {
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        // listFiles gives null when args[0] is not a readable folder, and the run then ends with
        // nothing written.
        if (aars == null) {
            return;
        }
        for (File aar : aars) {
            Path into = new File(args[1], aar.getName().replaceAll("\\.aar$", "")).toPath();
            unzip(Files.newInputStream(aar.toPath()), into);
            for (Path jar : Files.walk(into).filter(p -> p.toString().endsWith(".jar")).toArray(Path[]::new)) {
                unzip(Files.newInputStream(jar), new File(args[2]).toPath());
            }
        }
    }

    private static void unzip(InputStream in, Path into) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path target = into.resolve(entry.getName()).normalize();
                // An entry whose normalized target leaves into, such as ../x, is skipped.
                // META-INF/ is left out of both the unpacked and the classes folders.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/") || !target.startsWith(into.normalize())) {
                    continue;
                }
                // Directory entries are skipped, so each file's parent folders are created here.
                Files.createDirectories(target.getParent());
                Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
