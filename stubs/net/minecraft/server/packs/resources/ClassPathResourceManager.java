// Stand-in for the game's pack loading (not the real game): serves "assets" or "data" files straight from the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class ClassPathResourceManager implements ResourceManager {
    private final String root;
    private final ClassLoader loader;

    /** root is "assets" (client resources) or "data" (server data). */
    public ClassPathResourceManager(String root) {
        this.root = root;
        this.loader = ClassPathResourceManager.class.getClassLoader();
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        String path = root + "/" + id.getNamespace() + "/" + id.getPath();
        URL url = loader.getResource(path);
        // Each resource gets the fixed source id "classpath" here, whereas the game's resources
        // carry the pack they came from.
        return url == null ? Optional.empty() : Optional.of(new Resource("classpath", url::openStream));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader.getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    listDirectory(Paths.get(url.toURI()), folder, filter, found);
                } else if (url.getProtocol().equals("jar")) {
                    listJar(((JarURLConnection) url.openConnection()).getJarFile(), folder, filter, found);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private void listDirectory(Path base, String folder, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(base)) {
            for (Path namespaceDir : namespaces.toList()) {
                String namespace = namespaceDir.getFileName().toString();
                Path start = namespaceDir.resolve(folder);
                if (!Files.isDirectory(start) || !ResourceLocation.isValidNamespace(namespace)) continue;
                try (Stream<Path> files = Files.walk(start)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String path = namespaceDir.relativize(file).toString().replace('\\', '/');
                        add(namespace, path, () -> Files.newInputStream(file), filter, found);
                    }
                }
            }
        }
    }

    private void listJar(JarFile jar, String folder, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> found) {
        String prefix = root + "/";
        for (JarEntry entry : jar.stream().toList()) {
            String name = entry.getName();
            if (entry.isDirectory() || !name.startsWith(prefix)) continue;
            String rest = name.substring(prefix.length());
            int slash = rest.indexOf('/');
            if (slash < 0) continue;
            String namespace = rest.substring(0, slash);
            String path = rest.substring(slash + 1);
            if (!path.startsWith(folder + "/") || !ResourceLocation.isValidNamespace(namespace)) continue;
            add(namespace, path, () -> jar.getInputStream(entry), filter, found);
        }
    }

    private static void add(String namespace, String path, IoSupplier<java.io.InputStream> stream,
                            Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> found) {
        ResourceLocation id = ResourceLocation.tryBuild(namespace, path);
        // When two class-path roots hold the same id, putIfAbsent keeps the first one found,
        // whereas the game lets a later, higher-priority pack replace an earlier one's file.
        if (id != null && filter.test(id)) found.putIfAbsent(id, new Resource("classpath", stream));
    }
}
