/*
 * Lists the .aar files directly inside the first argument's directory, in name order, and copies
 * every file entry of each archive's nested classes.jar under the second argument's directory,
 * overwriting existing files. An archive without classes.jar is reported and skipped, and a count
 * is printed for each archive that has one.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build-time helper (java AarClasses.java aarDir destDir): Maven resolves AAR dependencies but puts
 * none on a class path, and maven-dependency-plugin cannot unpack them ("No such archiver: 'aar'").
 * This copies the classes of every *.aar's classes.jar in aarDir into destDir (target/test-classes).
 */
public class AarClasses {
  public static void main(String[] args) throws IOException {
    Path aarDir = Paths.get(args[0]);
    Path dest = Paths.get(args[1]);
    List<Path> aars;
    // Files.list is not recursive; sorting fixes the order, so when two archives hold the same
    // path the later name's copy is the one left.
    try (Stream<Path> s = Files.list(aarDir)) {
      aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
    for (Path aar : aars) {
      int n = 0;
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        ZipEntry classesJar = zip.getEntry("classes.jar");
        if (classesJar == null) {
          System.out.println("AarClasses: " + aar.getFileName() + " has no classes.jar");
          continue;
        }
        byte[] jar;
        try (InputStream in = zip.getInputStream(classesJar)) {
          // The nested jar is buffered whole so a ZipInputStream can walk it without a temporary
          // file.
          jar = in.readAllBytes();
        }
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
          for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) {
              continue;
            }
            Path out = dest.resolve(e.getName()).normalize();
            // An entry such as ../../x.class normalizes to a path outside dest and aborts the
            // whole run.
            if (!out.startsWith(dest.normalize())) {
              throw new IOException("bad entry " + e.getName() + " in " + aar);
            }
            Files.createDirectories(out.getParent());
            // Copies only the current entry's bytes, leaving the stream ready for getNextEntry.
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            n++;
          }
        }
      }
      System.out.println("AarClasses: " + n + " files from " + aar.getFileName());
    }
  }
}
