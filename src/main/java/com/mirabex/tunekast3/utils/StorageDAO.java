/*
 * Stores data under string keys, one file per key, in a storage folder under either the app's
 * files directory or its cache directory. Model objects pass through read and write, which convert
 * them to and from JSON text with the parser ParserFactory gives for the class; other data uses
 * Java serialization. Every write method targets the files folder, while the temp folder is only
 * read or listed, and class-based methods use the class's simple name as the key. I/O failures are
 * logged and give null or skip the write.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;

import com.mirabex.tunekast3.parsers.ParserFactory;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Keeps data under a key, one file a key: in files storage (kept) or temp storage (the cache,
 * which older versions used). Models are stored as JSON by their parser, other data as
 * Serializable.
 */
@Singleton
public class StorageDAO {
    private final File filesDir;
    private final File tempDir;

    /**
     * Field-injected, so it is null until the injector fills it after construction; read and write
     * both need it.
     */
    @Inject
    private ParserFactory parserFactory;

    @Inject
    public StorageDAO(Context context) {
        filesDir = new File(context.getFilesDir(), "storage");
        tempDir = new File(context.getCacheDir(), "storage");
    }

    public boolean hasInFiles(String key) {
        // Uses isFile, so a directory bearing the key's name counts as absent.
        return new File(filesDir, key).isFile();
    }

    public boolean hasInTemp(String key) {
        return new File(tempDir, key).isFile();
    }

    /**
     * The temp keys that match the regular expression, compiled with the given Pattern flags.
     */
    public List<String> getKeysInTemp(String regex, int flags) {
        List<String> keys = new ArrayList<>();
        Pattern pattern = Pattern.compile(regex, flags);
        String[] names = tempDir.list();
        if (names != null) {
            for (String name : names) {
                if (pattern.matcher(name).matches()) {
                    keys.add(name);
                }
            }
        }
        return keys;
    }

    public Object restoreDataFromTemp(Class<?> type, String key) {
        return restoreDataFromTempWithParam(type, key, null);
    }

    /**
     * The param goes to the model's parser.
     */
    public Object restoreDataFromTempWithParam(Class<?> type, String key, Object param) {
        return read(type, new File(tempDir, key), param);
    }

    public void backupDataToFiles(String key, Object data) {
        write(new File(filesDir, key), data);
    }

    /**
     * Models stored under their class's simple name.
     */
    public Object restoreData(Class<?> type) {
        // A class with simple name Foo is read from storage/Foo in the files folder, so two
        // classes sharing a simple name share one file.
        return read(type, new File(filesDir, type.getSimpleName()), null);
    }

    public void backupData(Class<?> type, Object data) {
        // The file name comes from type, but write picks the parser by the data's runtime class.
        write(new File(filesDir, type.getSimpleName()), data);
    }

    public Serializable restoreSerialazableFromTemp(String key) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(tempDir, key)))) {
            // The caller must cast the result; a missing file, an unknown class or a corrupt
            // stream is logged and gives null.
            return (Serializable) in.readObject();
        } catch (Exception e) {
            LogFactory.get().e(StorageDAO.class, "can't read " + key, e);
            return null;
        }
    }

    public void backupSerializableToFiles(String key, Serializable data) {
        filesDir.mkdirs();
        // FileOutputStream truncates, so the key's older content is replaced.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(filesDir, key)))) {
            out.writeObject(data);
        } catch (IOException e) {
            LogFactory.get().e(StorageDAO.class, "can't write " + key, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object read(Class type, File file, Object param) {
        // A missing file gives null without logging, unlike a failed read.
        if (!file.isFile()) {
            return null;
        }
        try {
            // The whole file is decoded as UTF-8 and passed with param to the parser for the
            // requested type.
            return parserFactory.getParser(type).parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), param);
        } catch (IOException e) {
            LogFactory.get().e(StorageDAO.class, "can't read " + file, e);
            return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void write(File file, Object data) {
        // Null data writes nothing and leaves any existing file untouched, so null can't clear a
        // key.
        if (data == null) {
            LogFactory.get().w(StorageDAO.class, "nothing to store in " + file.getName());
            return;
        }
        // Only filesDir is created, which covers each caller here since all of them write under
        // it.
        filesDir.mkdirs();
        try {
            // The parser's serialize result becomes text through toString and is then written as
            // UTF-8.
            String json = parserFactory.getParser((Class) data.getClass()).serialize(data, null).toString();
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogFactory.get().e(StorageDAO.class, "can't write " + file, e);
        }
    }
}
