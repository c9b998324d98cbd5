import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build-time helper, run by the JDK's single-file source launcher (java GenPublicXml.java ...).
 *
 * gen    R.java resDir out/public.xml [--allow-new]
 *        Writes an aapt v1 public.xml that pins every resource present in resDir to the id that
 *        the hand-kept R.java gives it. Only resources that exist in resDir are listed, because
 *        aapt v1 rejects a public entry for a resource it did not see.
 * verify R.java aaptGeneratedR.java
 *        Checks that every constant aapt wrote (with -J) has the same value in the given R.java.
 */
public class GenPublicXml {
  private static final Pattern CLASS = Pattern.compile("public\\s+static\\s+final\\s+class\\s+(\\w+)");
  private static final Pattern FIELD =
      Pattern.compile("public\\s+static\\s+final\\s+int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
  private static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

  public static void main(String[] args) throws Exception {
    if (args.length >= 4 && args[0].equals("gen")) {
      gen(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]),
          args.length > 4 && args[4].equals("--allow-new"));
    } else if (args.length == 3 && args[0].equals("verify")) {
      verify(Paths.get(args[1]), Paths.get(args[2]));
    } else {
      System.err.println("usage: gen R.java resDir public.xml [--allow-new] | verify R.java generatedR.java");
      System.exit(2);
    }
  }

  /** type -> (java field name -> id) for every int constant of R.java, styleable left out. */
  static Map<String, Map<String, Integer>> parseR(Path rJava) throws IOException {
    Map<String, Map<String, Integer>> ids = new TreeMap<>();
    String type = null;
    for (String line : Files.readAllLines(rJava, StandardCharsets.UTF_8)) {
      Matcher c = CLASS.matcher(line);
      if (c.find() && !c.group(1).equals("R")) {
        type = c.group(1);
        continue;
      }
      Matcher f = FIELD.matcher(line);
      if (f.find() && type != null && !type.equals("styleable")) {
        String v = f.group(2);
        int id = v.startsWith("0x") ? (int) Long.parseLong(v.substring(2), 16) : Integer.parseInt(v);
        ids.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), id);
      }
    }
    return ids;
  }

  /** type -> resource names defined in resDir (files, values entries, @+id). */
  static Map<String, Set<String>> scanRes(Path resDir) throws Exception {
    Map<String, Set<String>> found = new TreeMap<>();
    List<Path> dirs = new ArrayList<>();
    try (Stream<Path> s = Files.list(resDir)) {
      s.filter(Files::isDirectory).sorted().forEach(dirs::add);
    }
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    for (Path dir : dirs) {
      String type = dir.getFileName().toString().split("-")[0];
      List<Path> files = new ArrayList<>();
      try (Stream<Path> s = Files.list(dir)) {
        s.filter(Files::isRegularFile).sorted().forEach(files::add);
      }
      for (Path file : files) {
        String fileName = file.getFileName().toString();
        if (fileName.startsWith(".")) {
          continue;
        }
        if (type.equals("values")) {
          if (fileName.equals("public.xml")) {
            continue;
          }
          Document doc = dbf.newDocumentBuilder().parse(file.toFile());
          NodeList kids = doc.getDocumentElement().getChildNodes();
          for (int i = 0; i < kids.getLength(); i++) {
            if (kids.item(i).getNodeType() == Node.ELEMENT_NODE) {
              addValue(found, (Element) kids.item(i));
            }
          }
        } else {
          String name = fileName.substring(0, fileName.indexOf('.') < 0 ? fileName.length() : fileName.indexOf('.'));
          add(found, type, name);
        }
        if (fileName.endsWith(".xml")) {
          Matcher m = PLUS_ID.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
          while (m.find()) {
            add(found, "id", m.group(1));
            add(found, PLUS_ONLY, m.group(1));
          }
        }
      }
    }
    return found;
  }

  /** Pseudo type: ids that only an @+id creates (aapt v1 checks public.xml before it sees those). */
  static final String PLUS_ONLY = " @+id";
  /** Pseudo type: ids declared in values/ with <item type="id">. */
  static final String VALUES_ID = " values-id";

  static void addValue(Map<String, Set<String>> found, Element e) {
    String tag = e.getLocalName() != null ? e.getLocalName() : e.getTagName();
    String name = e.getAttribute("name");
    switch (tag) {
      case "attr":
        add(found, "attr", name);
        addEnumIds(found, e);
        break;
      case "string": case "color": case "dimen": case "style": case "bool": case "integer":
      case "plurals": case "drawable": case "fraction":
        add(found, tag, name);
        break;
      case "array": case "string-array": case "integer-array":
        add(found, "array", name);
        break;
      case "item":
        add(found, e.getAttribute("type"), name);
        if (e.getAttribute("type").equals("id")) {
          add(found, VALUES_ID, name);
        }
        break;
      case "declare-styleable":
        NodeList attrs = e.getElementsByTagName("attr");
        for (int i = 0; i < attrs.getLength(); i++) {
          String a = ((Element) attrs.item(i)).getAttribute("name");
          if (!a.contains(":")) {
            add(found, "attr", a);
          }
          addEnumIds(found, (Element) attrs.item(i));
        }
        break;
      default:
        break; // eat-comment, skip, public, ...
    }
  }

  /** aapt v1 makes an id (R.id.both, ...) of every <enum>/<flag> name of an attr, in values. */
  static void addEnumIds(Map<String, Set<String>> found, Element attr) {
    NodeList kids = attr.getChildNodes();
    for (int i = 0; i < kids.getLength(); i++) {
      if (kids.item(i).getNodeType() == Node.ELEMENT_NODE) {
        Element k = (Element) kids.item(i);
        String tag = k.getLocalName() != null ? k.getLocalName() : k.getTagName();
        if (tag.equals("enum") || tag.equals("flag")) {
          add(found, "id", k.getAttribute("name"));
          add(found, VALUES_ID, k.getAttribute("name"));
        }
      }
    }
  }

  static void add(Map<String, Set<String>> found, String type, String name) {
    if (!type.isEmpty() && !name.isEmpty()) {
      found.computeIfAbsent(type, k -> new TreeSet<>()).add(name);
    }
  }

  static final String MARKER = "generated at build time from ";
  private static final Pattern PUBLIC = Pattern.compile(
      "<public\\s+type=\"([^\"]+)\"\\s+name=\"([^\"]+)\"\\s+id=\"0x([0-9a-fA-F]+)\"");

  static void gen(Path rJava, Path resDir, Path out, boolean allowNew) throws Exception {
    Map<String, Map<String, Integer>> r = parseR(rJava);
    if (Files.exists(out) && !new String(Files.readAllBytes(out), StandardCharsets.UTF_8).contains(MARKER)) {
      // a checked-in res/values/public.xml: keep it, only check its ids against R.java
      Matcher m = PUBLIC.matcher(new String(Files.readAllBytes(out), StandardCharsets.UTF_8));
      List<String> bad = new ArrayList<>();
      int n = 0;
      while (m.find()) {
        n++;
        Integer want = r.getOrDefault(m.group(1), Map.of()).get(m.group(2).replace('.', '_'));
        if (want == null || want != (int) Long.parseLong(m.group(3), 16)) {
          bad.add(m.group(1) + "/" + m.group(2) + " 0x" + m.group(3) + " (R.java: "
              + (want == null ? "none" : String.format("0x%08x", want)) + ")");
        }
      }
      if (!bad.isEmpty()) {
        System.err.println("GenPublicXml: checked-in " + out + " disagrees with R.java: " + bad);
        System.exit(1);
      }
      System.out.println("GenPublicXml: kept checked-in " + out + " (" + n + " entries agree with R.java)");
      return;
    }
    Map<String, Set<String>> found = scanRes(resDir);
    TreeMap<Integer, String> lines = new TreeMap<>();
    List<String> missing = new ArrayList<>();
    for (Map.Entry<String, Set<String>> t : found.entrySet()) {
      if (t.getKey().startsWith(" ")) {
        continue;
      }
      Map<String, Integer> byName = r.getOrDefault(t.getKey(), Map.of());
      for (String name : t.getValue()) {
        Integer id = byName.get(name.replace('.', '_'));
        if (id == null) {
          missing.add(t.getKey() + "/" + name);
          continue;
        }
        String prev = lines.put(id, String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />",
            t.getKey(), name, id));
        if (prev != null) {
          throw new IllegalStateException("two resources map to 0x" + Integer.toHexString(id) + ": " + prev);
        }
      }
    }
    if (!missing.isEmpty()) {
      String msg = "resources in " + resDir + " that " + rJava + " has no id for: " + missing;
      if (!allowNew) {
        System.err.println("GenPublicXml: " + msg);
        System.exit(1);
      }
      System.err.println("GenPublicXml: warning: " + msg + " (aapt will give them free ids)");
    }
    StringBuilder sb = new StringBuilder();
    sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    sb.append("<!-- " + MARKER).append(rJava.getFileName()).append(": do not edit -->\n");
    sb.append("<resources>\n");
    // aapt v1 rejects a public id that only a layout's @+id defines ("Public symbol id/x declared
    // here is not defined"), so such ids are declared here; one declared twice is an error too.
    Set<String> plusOnly = new TreeSet<>(found.getOrDefault(PLUS_ONLY, Set.of()));
    plusOnly.removeAll(found.getOrDefault(VALUES_ID, Set.of()));
    for (String id : plusOnly) {
      sb.append("    <item type=\"id\" name=\"").append(id).append("\" />\n");
    }
    for (String l : lines.values()) {
      sb.append(l).append('\n');
    }
    sb.append("</resources>\n");
    Files.createDirectories(out.getParent());
    Files.write(out, sb.toString().getBytes(StandardCharsets.UTF_8));
    System.out.println("GenPublicXml: pinned " + lines.size() + " resources to R.java ids in " + out);
  }

  static void verify(Path given, Path generated) throws IOException {
    if (!Files.exists(generated)) {
      System.out.println("GenPublicXml: aapt wrote no R.java (no resources), nothing to verify");
      return;
    }
    Map<String, Map<String, Integer>> want = parseR(given);
    Map<String, Map<String, Integer>> got = parseR(generated);
    List<String> bad = new ArrayList<>();
    int n = 0;
    for (Map.Entry<String, Map<String, Integer>> t : got.entrySet()) {
      for (Map.Entry<String, Integer> f : t.getValue().entrySet()) {
        n++;
        Integer w = want.getOrDefault(t.getKey(), Map.of()).get(f.getKey());
        if (!f.getValue().equals(w)) {
          bad.add(String.format("%s.%s: aapt 0x%08x, R.java %s", t.getKey(), f.getKey(), f.getValue(),
              w == null ? "none" : String.format("0x%08x", w)));
        }
      }
    }
    if (!bad.isEmpty()) {
      System.err.println("GenPublicXml: aapt ids differ from R.java:\n  " + String.join("\n  ", bad));
      System.exit(1);
    }
    System.out.println("GenPublicXml: all " + n + " ids aapt assigned match R.java");
  }
}
