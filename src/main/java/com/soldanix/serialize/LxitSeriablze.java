/*
 * Stores tagged objects under Config.OBJ_DIR through ObjListSerialize, keeping each object under
 * its own tag and a list of tags under the key "file-cell". getObjList reads that list first, then
 * loads each tag's object in turn. updateObject loads by tag to choose between overwriting one
 * stored entry and adding a new one with its tag.
 */
package com.soldanix.serialize;

import com.soldanix.godseye.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LxitSeriablze {
    ObjListSerialize listSerialize = new ObjListSerialize();

    public void removeObjForList(SeriablzeInteface si) {
        removeObjForList(si.getTag());
    }

    public void removeObjForList(String tag) {
        String path = Config.OBJ_DIR;
        listSerialize.removeObjForList(path, "file-cell", tag);
    }

    public Object getObject(String tag) {
        String path = Config.OBJ_DIR;
        return listSerialize.loadObj(path, tag);
    }

    public List<Object> getObjList() {
        String path = Config.OBJ_DIR;
        // A missing index loads as null and is treated as empty, so the result is an empty list.
        List<String> tags = (List<String>) listSerialize.loadObj(path, "file-cell");
        if (tags == null) {
            tags = new ArrayList<>();
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i);
            Object obj = listSerialize.loadObj(path, tag);
            // Tags whose object fails to load are skipped, so the result can be shorter than the
            // index.
            if (obj != null) {
                list.add(obj);
            }
        }
        return list;
    }

    public void clear() {
        String path = Config.OBJ_DIR;
        listSerialize.clear(path, "file-cell");
    }

    public void updateObject(SeriablzeInteface si) {

        Object obj = getObject(si.getTag());
        String path = Config.OBJ_DIR;
        if (obj != null) {
            // 说明已经存在，单独更新该文件
            listSerialize.saveObj(path, si.getTag(), si);
        } else {
            //是新的文件，单独存储，并且在该列表中添加tag标识
            addObjectToList(si);
        }
    }

    public void addObjectToList(SeriablzeInteface si) {
        String path = Config.OBJ_DIR;
        listSerialize.addObjToSet(path, "file-cell", si, si.getTag());
    }

    /**
     * The tag is both the object's storage key and its entry in the "file-cell" index.
     */
    public static interface SeriablzeInteface extends Serializable {
        public String getTag();
    }
}
