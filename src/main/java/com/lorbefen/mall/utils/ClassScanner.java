/*
 * getTypeAnnotatedWith asks candidateNames for class names, loads each one without initializing
 * it, and keeps those that carry the annotation and that the caller's filter accepts.
 * candidateNames looks at the protocol of this class's own resource URL to pick one of three
 * sources. For directories and jars it pre-filters each class file by searching its bytes for the
 * annotation descriptor. The dex branch lists every class name and leaves all filtering to the
 * later isAnnotationPresent check. The sorted TreeSet of names feeds an insertion-ordered
 * LinkedHashSet, so results keep name order.
 */
package com.lorbefen.mall.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

/**
 * Finds the app's classes that carry a given type annotation.
 *
 * The app's classes are looked up where this class itself was loaded from: a class directory or
 * a jar on a JVM, the app's dex file on a device. On a JVM only class files whose bytes name the
 * annotation are loaded. Classes come in name order, so the result is the same on every run.
 */
public class ClassScanner {

    private final Context context;

    public ClassScanner(Context context) {
        this.context = context;
    }

    /**
     * Accepts or rejects a class that carries the annotation.
     */
    public interface ClassScanFilter {
        /**
         * Called only for classes that already carry the annotation; returning false drops the
         * class from the result.
         */
        boolean filter(Class<?> clazz);
    }

    public Set<Class<?>> getTypeAnnotatedWith(Class<? extends Annotation> annotation, ClassScanFilter filter) {
        Set<Class<?>> result = new LinkedHashSet<>();
        // The same loader is used to find this class's resource and to load every candidate, so
        // candidates resolve as the app's own classes do.
        ClassLoader loader = ClassScanner.class.getClassLoader();
        for (String name : candidateNames(loader, annotation)) {
            Class<?> clazz;
            try {
                // Passing false for initialize keeps static initializers from running just because
                // a class is scanned.
                clazz = Class.forName(name, false, loader);
            } catch (Throwable e) {
                // A class that cannot be loaded here carries no annotation we can read.
                continue;
            }
            // isAnnotationPresent sees only annotations with runtime retention, so a name let
            // through by the byte search can still be dropped here; && makes sure the filter runs
            // only after this check passes.
            if (clazz.isAnnotationPresent(annotation) && filter.filter(clazz)) {
                result.add(clazz);
            }
        }
        return result;
    }

    private Set<String> candidateNames(ClassLoader loader, Class<? extends Annotation> annotation) {
        Set<String> names = new TreeSet<>();
        // The resource path of this class; the number of its slash-separated segments is how many
        // levels lie between the class file and the class-path root.
        String self = ClassScanner.class.getName().replace('.', '/') + ".class";
        // The annotation's type descriptor, as it stands in the constant pool of an annotated class.
        byte[] descriptor = ("L" + annotation.getName().replace('.', '/') + ";").getBytes();
        URL url = loader.getResource(self);
        try {
            if (url != null && "file".equals(url.getProtocol())) {
                File root = new File(url.toURI());
                // One getParentFile per segment climbs to the root; e.g. for
                // p/q/r/ClassScanner.class, four steps go from the file up to r, q, p and then to
                // the directory that holds p.
                for (int i = self.split("/").length; i > 0; i--) {
                    root = root.getParentFile();
                }
                // The prefix starts empty so recorded paths are relative to the root, the form
                // toClassName expects.
                scanDirectory(root, "", descriptor, names);
            } else if (url != null && "jar".equals(url.getProtocol())) {
                // getJarFile gives the whole jar that holds this class, so every class entry in it
                // is checked, not only this package.
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    if (entry.getName().endsWith(".class")) {
                        InputStream in = jar.getInputStream(entry);
                        try {
                            if (contains(readAll(in), descriptor)) {
                                names.add(toClassName(entry.getName()));
                            }
                        } finally {
                            in.close();
                        }
                    }
                }
            } else {
                // Any protocol other than file or jar is treated as a device; every class name in
                // the dex at the package code path is added without a byte check, so each one is
                // later loaded by name.
                DexFile dex = new DexFile(context.getPackageCodePath());
                Enumeration<String> entries = dex.entries();
                while (entries.hasMoreElements()) {
                    names.add(entries.nextElement());
                }
            }
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        }
        return names;
    }

    private void scanDirectory(File dir, String prefix, byte[] descriptor, Set<String> names) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is not a readable directory, which ends this
        // branch quietly.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String path = prefix + file.getName();
            if (file.isDirectory()) {
                // Recursing with path + "/" keeps the prefix in resource form, e.g. p/q/ and then
                // p/q/X.class.
                scanDirectory(file, path + "/", descriptor, names);
            } else if (path.endsWith(".class")) {
                InputStream in = new FileInputStream(file);
                try {
                    if (contains(readAll(in), descriptor)) {
                        names.add(toClassName(path));
                    }
                } finally {
                    in.close();
                }
            }
        }
    }

    private static String toClassName(String path) {
        // Strips ".class" and turns slashes into dots, e.g. p/q/X.class becomes p.q.X; a nested
        // class file keeps its $ part, as p.q.X$Y, which is the binary name Class.forName takes.
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream; it never returns 0 here because buf is not empty.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
