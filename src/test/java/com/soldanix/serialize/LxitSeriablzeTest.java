/*
 * Checks LxitSeriablze as a store of objects keyed by getTag, where the list keeps insertion
 * order, update replaces or appends, and removal works by tag or by object. It also checks that
 * each object is saved as a file named by its tag under Config.OBJ_DIR, and that deleting that
 * file makes the object disappear from both lookup and list.
 */
package com.soldanix.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldanix.godseye.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LxitSeriablzeTest {
    private final LxitSeriablze store = new LxitSeriablze();

    static class Note implements LxitSeriablze.SeriablzeInteface {
        final String tag;
        final String text;

        Note(String tag, String text) {
            this.tag = tag;
            this.text = text;
        }

        @Override
        public String getTag() {
            return tag;
        }
    }

    /**
     * Casts every stored object to Note, so only Notes may be added in these tests.
     */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Object obj : store.getObjList()) {
            texts.add(((Note) obj).text);
        }
        return texts;
    }

    @Before
    public void empty() {
        store.clear();
    }

    @Test
    public void addUpdateGetRemoveAndClear() {
        store.addObjectToList(new Note("a", "one"));
        Note b = new Note("b", "two");
        store.addObjectToList(b);
        assertEquals(Arrays.asList("one", "two"), texts());
        // Tag "a" already exists, so its entry is replaced in place and "uno" keeps first
        // position.
        store.updateObject(new Note("a", "uno"));
        assertEquals(Arrays.asList("uno", "two"), texts());
        // Tag "c" is new, so update appends it at the end.
        store.updateObject(new Note("c", "three"));
        assertEquals(Arrays.asList("uno", "two", "three"), texts());
        assertEquals("two", ((Note) store.getObject("b")).text);
        store.removeObjForList("a");
        store.removeObjForList(b);
        assertEquals(Arrays.asList("three"), texts());
        store.clear();
        assertTrue(store.getObjList().isEmpty());
    }

    @Test
    public void missingFileIsSkippedAndMissingIndexIsEmpty() {
        assertTrue(store.getObjList().isEmpty());
        store.addObjectToList(new Note("a", "one"));
        store.addObjectToList(new Note("b", "two"));
        // Succeeds only if adding "a" wrote its file.
        assertTrue(new File(Config.OBJ_DIR, "a").delete());
        assertNull(store.getObject("a"));
        assertEquals(Arrays.asList("two"), texts());
    }
}
