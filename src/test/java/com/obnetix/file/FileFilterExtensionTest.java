/*
 * Lists a temporary folder through FileFilterExtension and compares the names, sorted by the
 * TreeSet, for combinations of the directory flag, the prefix and the extension.
 */
package com.obnetix.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFilterExtensionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String list(boolean acceptDir, String prefix, String type) {
        Set<String> names = new TreeSet<>();
        for (File file : folder.getRoot().listFiles(new FileFilterExtension(acceptDir, prefix, type))) {
            names.add(file.getName());
        }
        return names.toString();
    }

    @Test
    public void listsFilesByPrefixAndExtension() throws IOException {
        for (String name : new String[]{"app.log", "app.tar.log", "app.LOG", "app", "app.", "web.log"}) {
            folder.newFile(name);
        }
        folder.newFolder("app.d.log");
        // The extension match is case-sensitive, so app.LOG fails. The folder app.d.log passes
        // only when acceptDir is true. A null prefix or a null type drops that condition, but the
        // prefix still excludes web.log.
        assertEquals("[app.log, app.tar.log]", list(false, "app", "log"));
        assertEquals("[app.d.log, app.log, app.tar.log]", list(true, "app", "log"));
        assertEquals("[app.log, app.tar.log, web.log]", list(false, null, "log"));
        assertEquals("[app, app., app.LOG, app.log, app.tar.log]", list(false, "app", null));
    }
}
