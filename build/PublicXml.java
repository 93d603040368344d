/*
 * Produces values/public.xml under the first folder by joining two inputs: readR turns the R.java
 * source into a map from type to name to id, and main walks the resource folders and collects
 * every name each type defines into sorted sets through add. Values files are scanned tag by tag.
 * Other files contribute their file name under their folder's type. Every XML file also
 * contributes its @+id names. The output first declares each collected id as an item, then writes
 * a public entry only for names R.java already gives an id, so no id is made up here.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes RES/values/public.xml, which pins every resource that RES defines to the id that the
 * committed R.java gives it (and declares the layouts' @+id ids as values), so the aapt-built resource apk matches the R class the code is compiled against.
 * Resources of further folders (the AARs' res/, overlaid by aapt) are pinned the same way.
 * Usage: java build/PublicXml.java RES R.java [AAR_RES ...]
 */
public class PublicXml {

    /**
     * Only the class name is captured; readR keeps it as the current type for every field line
     * that follows, until the next class header.
     */
    private static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+)");
    /**
     * Only decimal literals, optionally negative, match, so a field written in hex or with a cast
     * is not read.
     */
    private static final Pattern R_FIELD = Pattern.compile("public static final int (\\w+) = (-?\\d+);");
    /**
     * string-array and integer-array come before string and integer because \b also holds before a
     * hyphen; with string first, <string-array would be taken as a string tag.
     */
    private static final Pattern VALUE = Pattern.compile(
            "<(string-array|integer-array|string|color|dimen|style|bool|integer|array|attr|item|plurals)\\b([^>]*)>");
    /**
     * The word boundary keeps attributes that merely end in name from matching.
     */
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
    private static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");
    /**
     * Dots are allowed in the id name; they become underscores only when R is looked up.
     */
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/([\\w.]+)");

    public static void main(String[] args) throws IOException {
        Path res = Paths.get(args[0]);
        Map<String, Map<String, Integer>> ids = readR(Paths.get(args[1]));
        Map<String, TreeSet<String>> defined = new TreeMap<>();
        // Visits argument 0, then 2 onward, skipping the R.java path at index 1; with args RES
        // R.java A B the folders walked are RES, A and B.
        for (int arg = 0; arg < args.length; arg = arg == 0 ? 2 : arg + 1) {
          try (Stream<Path> files = Files.walk(Paths.get(args[arg]))) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String dir = file.getParent().getFileName().toString();
                // The type is the folder name up to its first hyphen, so drawable-xxhdpi gives
                // drawable and values-v21 gives values.
                String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
                String fileName = file.getFileName().toString();
                // Only XML files are read as text; other files get an empty string, so the @+id
                // scan below finds nothing in them.
                String text = fileName.endsWith(".xml") ? Files.readString(file, StandardCharsets.UTF_8) : "";
                if (type.equals("values")) {
                    // The file being written is skipped, so a public.xml from an earlier run does
                    // not count as defining its names.
                    if (fileName.equals("public.xml")) continue;
                    Matcher m = VALUE.matcher(text);
                    while (m.find()) {
                        Matcher name = NAME.matcher(m.group(2));
                        // Tags without a name, or whose name contains a colon, add nothing.
                        if (!name.find() || name.group(1).contains(":")) continue;
                        String kind = m.group(1);
                        // string-array and integer-array are recorded as array, the same type as a
                        // plain array tag.
                        if (kind.endsWith("array")) kind = "array";
                        if (kind.equals("item")) {
                            Matcher t = TYPE.matcher(m.group(2));
                            // An item with no type attribute, such as a style or plurals entry,
                            // adds nothing.
                            if (!t.find()) continue;
                            kind = t.group(1);
                        }
                        add(defined, kind, name.group(1));
                    }
                } else {
                    // A file resource is named by its file name up to the first dot, so icon.9.png
                    // gives icon; a name with no dot makes substring throw.
                    add(defined, type, fileName.substring(0, fileName.indexOf('.')));
                }
                // Runs for values files as well as layouts and other XML, and fills the same id
                // set that values items of type id fill.
                Matcher id = NEW_ID.matcher(text);
                while (id.find()) add(defined, "id", id.group(1));
            }
          }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // aapt takes a public id only for an id that values/ defines, not one made by @+id in a layout
        for (String name : defined.getOrDefault("id", new TreeSet<>())) {
            out.append(String.format("    <item type=\"id\" name=\"%s\"/>\n", name));
        }
        for (Map.Entry<String, TreeSet<String>> e : defined.entrySet()) {
            Map<String, Integer> ofType = ids.getOrDefault(e.getKey(), Map.of());
            for (String name : e.getValue()) {
                // R field names use underscores where resource names have dots, so Theme.App is
                // looked up as Theme_App.
                Integer id = ofType.get(name.replace('.', '_'));
                // A name that R.java has no field for gets no public entry.
                if (id == null) continue;
                // The id prints as eight hex digits, so 2131165184 becomes 0x7f070000.
                out.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", e.getKey(), name, id));
            }
        }
        out.append("</resources>\n");
        // Creates values/ if needed; the write replaces any earlier public.xml.
        Files.createDirectories(res.resolve("values"));
        Files.writeString(res.resolve("values/public.xml"), out, StandardCharsets.UTF_8);
    }

    private static void add(Map<String, TreeSet<String>> defined, String type, String name) {
        defined.computeIfAbsent(type, k -> new TreeSet<>()).add(name);
    }

    private static Map<String, Map<String, Integer>> readR(Path rJava) throws IOException {
        Map<String, Map<String, Integer>> ids = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(rJava, StandardCharsets.UTF_8)) {
            Matcher c = R_CLASS.matcher(line);
            if (c.find()) type = c.group(1);
            Matcher f = R_FIELD.matcher(line);
            // Fields of the styleable class are left out, and so is any field seen before the
            // first class header.
            if (type != null && !type.equals("styleable") && f.find()) {
                ids.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), Integer.parseInt(f.group(2)));
            }
        }
        return ids;
    }
}
