// Android build step for Maven (no Android SDK): run by exec-maven-plugin at generate-sources as
// `java build/AndroidBuild.java <basedir> <notBuilt>`. It copies the app's sources that are in the
// build, unzips the AARs' classes, runs Debian's aapt over the app's res with the AARs' res as
// overlays, writes one R class per library package, BuildConfig, and Robolectric's test config.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as a single-file program: main sets the shared base and target paths first, and every
 * helper resolves its paths from them, so main must run before any of them.
 */
public class AndroidBuild {
    /**
     * The framework resource APK is passed to aapt with -I and is also dumped to learn which
     * android: attributes exist.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "fr.talbetra.qinqo";
    static Path base, target;

    /**
     * The order of steps matters: sources are copied, each AAR is unpacked and its res added as
     * one more -S overlay, aapt runs once, and only then can the library R classes take their
     * values from aapt's R.txt. args[0] is required and args[1] is optional.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Set<String> notBuilt = new HashSet<>();
        // Splits on commas or whitespace, so "a/B.java, c/D.java" yields two entries, and blank
        // pieces from leading separators are dropped.
        if (args.length > 1)
            for (String s : args[1].split("[,\\s]+")) if (!s.isBlank()) notBuilt.add(s.trim());
        copySources(notBuilt);
        List<Path> aars = listAars("aars");
        List<Path> testAars = new ArrayList<>();
        Set<String> names = aars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // A test AAR with the same file name as a main AAR is skipped, so each library is unpacked
        // and overlaid once.
        for (Path p : listAars("aars-test")) if (!names.contains(p.getFileName().toString())) testAars.add(p);
        Path res = target.resolve("aar-res");
        Map<String, Set<String>> librarySymbols = new TreeMap<>();
        Set<String> frameworkAttrs = frameworkAttrs();
        List<String> aaptArgs = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "--no-version-vectors", "-m", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-F", target.resolve("qinqo.ap_").toString(),
                "-J", target.resolve("generated-sources/r").toString(),
                "--output-text-symbols", target.resolve("r-txt").toString(),
                "-S", base.resolve("src/main/res").toString(), "-A", base.resolve("src/main/assets").toString()));
        // Main AARs come before test AARs, so their -S folders follow the app's own res in that
        // order.
        for (Path aar : concat(aars, testAars)) {
            boolean test = testAars.contains(aar);
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = res.resolve(name);
            String pkg = null;
            List<String> rTxt = List.of();
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                // Classes from test-only AARs go to test-classes, which keeps them off the main
                // classpath.
                Path classes = target.resolve(test ? "test-classes" : "classes");
                Path stamp = target.resolve("aar-stamps").resolve(name);
                // The stamp file marks an AAR as already extracted, and deleting target/aar-stamps
                // forces extraction again. The manifest and R.txt are still read on every run.
                if (!Files.exists(stamp)) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar"))
                            unzip(zip.getInputStream(e), classes);
                        else if (e.getName().startsWith("res/") && !e.isDirectory()) {
                            String rel = e.getName();
                            String folder = rel.split("/")[1];
                            Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
                            // Folders qualified -v30 or above are dropped. For example, values-v31
                            // gives 31 >= 30 and is skipped, while values-v21 is kept.
                            if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                            byte[] data = zip.getInputStream(e).readAllBytes();
                            // Only values folders get the attr and item rule, and other XML files
                            // get the attribute rule.
                            if (rel.endsWith(".xml")) data = rewrite(new String(data, StandardCharsets.UTF_8),
                                    folder.startsWith("values"), frameworkAttrs).getBytes(StandardCharsets.UTF_8);
                            Path dest = out.resolve(rel);
                            Files.createDirectories(dest.getParent());
                            Files.write(dest, data);
                        }
                    }
                    Files.createDirectories(stamp.getParent());
                    Files.writeString(stamp, "");
                }
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                if (manifest != null) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(
                            new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                }
                ZipEntry r = zip.getEntry("R.txt");
                if (r != null) rTxt = new String(zip.getInputStream(r).readAllBytes(), StandardCharsets.UTF_8).lines().toList();
            }
            // An overlay is added only when res files were extracted, so an AAR without res adds
            // nothing to the aapt command.
            if (Files.isDirectory(out.resolve("res"))) {
                aaptArgs.add("-S");
                aaptArgs.add(out.resolve("res").toString());
            }
            // Symbols are collected only when the library package has no hand-written R.java. From
            // the line "int string app_name 0x7f0e0001" the key "string app_name" is kept, and its
            // value comes later from aapt's own R.txt.
            if (pkg != null && !rTxt.isEmpty() && !Files.exists(base.resolve("src/main/java/" + pkg.replace('.', '/') + "/R.java")))
                for (String line : rTxt) {
                    String[] f = line.split(" ", 4);
                    if (f.length >= 3) librarySymbols.computeIfAbsent(pkg, k -> new TreeSet<>()).add(f[1] + " " + f[2]);
                }
        }
        // aapt needs both output folders to exist before it writes into them.
        Files.createDirectories(target.resolve("r-txt"));
        Files.createDirectories(target.resolve("generated-sources/r"));
        run(aaptArgs);
        writeLibraryRClasses(librarySymbols);
        writeBuildConfig();
        writeTestConfig();
    }

    /**
     * Returns a new list and leaves both inputs unchanged.
     */
    static <T> List<T> concat(List<T> a, List<T> b) {
        List<T> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    static List<Path> listAars(String dir) throws IOException {
        Path d = target.resolve(dir);
        if (!Files.isDirectory(d)) return List.of();
        try (Stream<Path> s = Files.list(d)) {
            // Sorting keeps the AAR order, and so the overlay order given to aapt, the same on
            // every run.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Copies src/main/java into target/app-src, leaving out the files not yet built and the given R.java. */
    static void copySources(Set<String> notBuilt) throws IOException {
        Path src = base.resolve("src/main/java"), out = target.resolve("app-src");
        // Clears the previous copy so that deleted or newly excluded files do not linger.
        deleteTree(out);
        List<Path> files;
        try (Stream<Path> s = Files.walk(src, FileVisitOption.FOLLOW_LINKS)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            String rel = src.relativize(f).toString();
            // rel uses the platform's separator, so notBuilt entries must match that form, such as
            // fr/talbetra/qinqo/Foo.kt on Unix. The app's R.java is left out because aapt
            // generates one.
            if (notBuilt.contains(rel) || rel.equals(APP_PACKAGE.replace('.', '/') + "/R.java")) continue;
            Path dest = out.resolve(rel);
            Files.createDirectories(dest.getParent());
            Files.copy(f, dest);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order visits children before their parent, so each directory is already
            // empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static void unzip(InputStream in, Path dest) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // Jar manifests are skipped so that the several jars do not overwrite one another's
            // MANIFEST.MF.
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path f = dest.resolve(e.getName());
            Files.createDirectories(f.getParent());
            // REPLACE_EXISTING lets a later jar overwrite a class file at the same path from an
            // earlier jar.
            Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The three rewrites that aapt 10 needs in library res. */
    static String rewrite(String xml, boolean values, Set<String> frameworkAttrs) {
        // The first rewrite turns <id name="x"/> into <item type="id" name="x"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // In values files the pattern matches an <attr> or <item> naming an android: attribute. In
        // other files it matches an android:name="..." attribute together with its leading
        // whitespace. DOTALL lets an item body span several lines.
        Matcher m = Pattern.compile(values
                ? "<attr name=\"android:(\\w+)\"\\s*/>|<item name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)"
                : "\\sandroid:(\\w+)=\"[^\"]*\"", Pattern.DOTALL).matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // Group 1 is set by the attr form or the plain attribute form, and group 2 by the item
            // form.
            String attr = m.group(1) != null ? m.group(1) : m.group(2);
            // A match whose attribute the framework defines is kept as written, and any other
            // match is removed. quoteReplacement keeps $ and \ in the kept text literal.
            m.appendReplacement(sb, frameworkAttrs.contains(attr) ? Matcher.quoteReplacement(m.group()) : "");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static Set<String> frameworkAttrs() throws Exception {
        // The dump result is cached in target, so aapt dump runs only while the cache file is
        // absent.
        Path cache = target.resolve("framework-attrs.txt");
        if (!Files.exists(cache)) {
            Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
            Set<String> attrs = new TreeSet<>();
            // Each occurrence of "android:attr/name" in the output, stderr included, adds that
            // name.
            Matcher m = Pattern.compile("android:attr/(\\w+)").matcher(new String(p.getInputStream().readAllBytes()));
            while (m.find()) attrs.add(m.group(1));
            p.waitFor();
            Files.createDirectories(target);
            Files.write(cache, attrs);
        }
        return new HashSet<>(Files.readAllLines(cache));
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build, and the message names only the first two arguments,
        // such as "failed: aapt package".
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
    }

    /** One R class per library package: its own symbols, with the values aapt gave them. */
    static void writeLibraryRClasses(Map<String, Set<String>> librarySymbols) throws IOException {
        Map<String, String[]> values = new HashMap<>();
        // Only lines with four fields are kept. For "int[] styleable Foo { 0x1, 0x2 }" the split
        // stops at 4, so the whole array stays in the fourth field.
        for (String line : Files.readAllLines(target.resolve("r-txt/R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], f);
        }
        for (Map.Entry<String, Set<String>> e : librarySymbols.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String symbol : e.getValue()) {
                String[] f = values.get(symbol);
                // A library symbol that aapt did not emit is skipped and does not fail the build.
                if (f == null) continue;
                // Tightens the array braces, so "{ 0x1, 0x2 }" becomes "{0x1, 0x2}".
                String value = f[0].equals("int[]") ? f[3].replace("{ ", "{").replace(" }", "}") : f[3];
                // Fields are grouped into one nested class per resource type, and the TreeMap and
                // TreeSet keep both classes and fields in sorted order.
                types.computeIfAbsent(f[1], k -> new StringBuilder()).append("    public static final ").append(f[0])
                        .append(' ').append(f[2]).append(" = ").append(value).append(";\n");
            }
            StringBuilder java = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            types.forEach((type, body) -> java.append("  public static final class ").append(type).append(" {\n")
                    .append(body).append("  }\n"));
            java.append("}\n");
            // Written into the same source folder as aapt's output, so all generated R classes sit
            // together.
            Path f = target.resolve("generated-sources/r/" + e.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, java);
        }
    }

    static void writeBuildConfig() throws IOException {
        // Unlike the other writers, this one does not create its package folder, so the folder
        // must already exist when it runs.
        Path f = target.resolve("generated-sources/r/" + APP_PACKAGE.replace('.', '/') + "/BuildConfig.java");
        Files.writeString(f, "package " + APP_PACKAGE + ";\n\npublic final class BuildConfig {\n"
                + "  public static final boolean DEBUG = true;\n"
                + "  public static final String APPLICATION_ID = \"" + APP_PACKAGE + "\";\n}\n");
    }

    static void writeTestConfig() throws IOException {
        // Placed under test-classes so that Robolectric can find it on the test classpath. It
        // points at aapt's package output and at the unmerged manifest and assets.
        Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "android_resource_apk=" + target.resolve("qinqo.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }
}
