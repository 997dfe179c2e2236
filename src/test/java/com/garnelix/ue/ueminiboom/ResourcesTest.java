/*
 * Scans the app's main Java sources for R constants and checks each one through reflection on the
 * generated R classes and the runtime Resources. A constant passes when it resolves to a resource
 * of the same type and name. The scan hands the check a sorted, de-duplicated set of "type.name"
 * strings.
 */
package com.garnelix.ue.ueminiboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every app R constant that src/main/java uses names the compiled resource of that type and name. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyUsedConstantResolvesToItsResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        TreeSet<String> used = usedConstants();
        // Guards against a scan that finds little or nothing, such as one run from the wrong
        // working directory, which would otherwise pass with no checks at all.
        assertTrue("too few constants found: " + used.size(), used.size() > 100);
        for (String ref : used) {
            String[] parts = ref.split("\\.");
            Object value = Class.forName(R.class.getName() + "$" + parts[0]).getField(parts[1]).get(null);
            // A styleable constant can hold an int array of attribute ids, while every other
            // constant is a single int; the single int is wrapped so that one loop handles both.
            int[] ids = value instanceof int[] ? (int[]) value : new int[] {(Integer) value};
            for (int id : ids) {
                // For "string.app_version" the expected name is R's package, a colon, then
                // "string/app_version". A styleable constant has no resource of its own, so each
                // of its ids is only checked to be an attr.
                String expected = parts[0].equals("styleable") ? null
                        : R.class.getPackage().getName() + ":" + parts[0] + "/" + parts[1];
                String actual = res.getResourceName(id);
                if (expected != null) {
                    assertEquals(ref, expected, actual);
                } else {
                    assertEquals(ref, "attr", res.getResourceTypeName(id));
                }
            }
        }
    }

    /** "type.name" for each R.type.name in src/main/java, leaving out android.R and R.java itself. */
    private static TreeSet<String> usedConstants() throws IOException {
        // Group 1 catches an android. prefix so that framework constants can be skipped. The \b
        // stops an identifier merely ending in R, such as BR, from matching.
        Pattern ref = Pattern.compile("(android\\.)?\\bR\\.(\\w+)\\.(\\w+)");
        TreeSet<String> used = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // Path.endsWith compares whole name elements, so only a file named exactly R.java is
            // left out.
            List<Path> sources = files.filter(f -> f.toString().endsWith(".java") && !f.endsWith("R.java"))
                    .collect(Collectors.toList());
            for (Path f : sources) {
                Matcher m = ref.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                while (m.find()) {
                    if (m.group(1) == null) used.add(m.group(2) + "." + m.group(3));
                }
            }
        }
        return used;
    }
}
