package com.soldanix.serialize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps Java-serialized objects in a folder, one file per tag, and lists of tags as objects of
 * their own.
 */
public class ObjListSerialize {

    public void saveObj(String path, String tag, Object obj) {
        File dir = new File(path);
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, tag)))) {
            out.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The object saved under tag, or null when its file is missing or unreadable. */
    public Object loadObj(String path, String tag) {
        File file = new File(path, tag);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /** Saves obj under tag, and adds tag once to the list saved under listTag. */
    public void addObjToSet(String path, String listTag, Object obj, String tag) {
        saveObj(path, tag, obj);
        List<String> tags = loadTags(path, listTag);
        if (!tags.contains(tag)) {
            tags.add(tag);
            saveObj(path, listTag, tags);
        }
    }

    public void removeObjForList(String path, String listTag, String tag) {
        List<String> tags = loadTags(path, listTag);
        tags.remove(tag);
        saveObj(path, listTag, tags);
        new File(path, tag).delete();
    }

    /** Deletes every object in the list saved under listTag, and the list. */
    public void clear(String path, String listTag) {
        for (String tag : loadTags(path, listTag)) {
            new File(path, tag).delete();
        }
        new File(path, listTag).delete();
    }

    private List<String> loadTags(String path, String listTag) {
        List<String> tags = (List<String>) loadObj(path, listTag);
        return tags == null ? new ArrayList<String>() : tags;
    }
}
