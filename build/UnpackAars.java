/*
 * For every .aar directly inside the source folder, reads the archive as a zip stream. It copies
 * only classes.jar, AndroidManifest.xml and the res/ entries into a folder named after the
 * archive, creating parent folders as files are written.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step: Maven has no archiver for AARs, so this unpacks each FROM/NAME.aar into TO/NAME/
 * (its classes.jar, res/ and manifest). Usage: java build/UnpackAars.java FROM TO
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path to = Paths.get(args[1]);
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(Paths.get(args[0]), "*.aar")) {
            for (Path aar : aars) {
                // Only a trailing .aar is stripped, so lib.aar gives the folder lib.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = to.resolve(name);
                try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        String n = e.getName();
                        if (e.isDirectory() || !(n.equals("classes.jar") || n.startsWith("res/") || n.equals("AndroidManifest.xml"))) continue;
                        Path out = dir.resolve(n).normalize();
                        // An entry whose normalized path leaves the archive's folder through ..
                        // segments is skipped.
                        if (!out.startsWith(dir)) continue;
                        Files.createDirectories(out.getParent());
                        // Copies only the current entry's bytes, and replaces a file left by an
                        // earlier run.
                        Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
