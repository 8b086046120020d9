// Stand-in for Minecraft's Component (the game is not served here): a literal text or a key looked
// up in every assets/*/lang/en_us.json on the classpath, with its arguments filled in.
package net.minecraft.network.chat;

import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.Gson;

public class Component {
    private static Map<String, String> language;
    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) { return new Component(key, args); }

    public static Component literal(String text) { return new Component(text, null); }

    public String getString() {
        if (args == null) return text;
        // Keys are looked up only in the en_us files on the classpath, whereas the game uses the
        // language currently selected.
        String pattern = language().getOrDefault(text, text);
        Object[] filled = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        try {
            // String.format accepts any Java format specifier, whereas the game's translatable
            // text handles only %s, %n$s and %%.
            return String.format(pattern, filled);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String toString() { return getString(); }

    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        language = new HashMap<>();
        try {
            for (URL url : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                URI uri = url.toURI();
                Path assets = "jar".equals(uri.getScheme())
                    ? FileSystems.newFileSystem(uri, Map.of()).getPath("assets") : Path.of(uri);
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path lang : (Iterable<Path>) namespaces.map(n -> n.resolve("lang/en_us.json"))::iterator) {
                        if (!Files.exists(lang)) continue;
                        try (Reader reader = Files.newBufferedReader(lang)) {
                            language.putAll(new Gson().<Map<String, String>>fromJson(reader, Map.class));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
        return language;
    }
}
