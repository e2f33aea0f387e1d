/*
 * Checks how BaseObjAdapter finds list items for replacement, deletion and id lookup. Items are
 * found by equality first and then by a Long id that comes from a getId getter or a public id
 * field. String items, which have neither, are matched by equality alone, so unknown values leave
 * the list unchanged. adapterOf builds an adapter over a mutable copy of the given items, with a
 * getView that is never called.
 */
package com.elnora.ydh.agents.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BaseObjAdapterTest {

    public static class Item {
        /**
         * Exposed only through getId, so lookups must use the getter.
         */
        private final Long id;

        Item(long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }
    }

    /** An item whose id is only a public field. */
    public static class FieldItem {
        /**
         * Has no getter; the adapter must read the field itself.
         */
        public long id;

        FieldItem(long id) {
            this.id = id;
        }
    }

    private static <T> BaseObjAdapter<T> adapterOf(T... items) {
        BaseObjAdapter<T> adapter = new BaseObjAdapter<T>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        // Arrays.asList is fixed size, so it is copied into an ArrayList that deleteItem can
        // shrink.
        adapter.setListData(new ArrayList<>(Arrays.asList(items)));
        return adapter;
    }

    @Test
    public void replaceAndDeleteFindItemsByEqualityThenById() {
        Item a = new Item(1), b = new Item(2), c = new Item(3);
        BaseObjAdapter<Item> adapter = adapterOf(a, b, c);

        Item newB = new Item(2);
        // newB is not equal to b but shares id 2, so it takes position 1 and the count stays at
        // three; id 9 matches nothing and changes no entry.
        adapter.replaceItem(newB);
        assertEquals(3, adapter.getCount());
        assertSame(newB, adapter.getItem(1));
        adapter.replaceItem(new Item(9));
        assertEquals(3, adapter.getCount());

        // a is removed by equality and the new Item(3) by its id, leaving only newB.
        adapter.deleteItem(a);
        adapter.deleteItem(new Item(3));
        assertEquals(Arrays.asList(newB), adapter.getListData());

        // Items without an id are found by equality alone.
        BaseObjAdapter<String> names = adapterOf("a", "b");
        names.deleteItem("z");
        names.replaceItem("y");
        assertEquals(Arrays.asList("a", "b"), names.getListData());
    }

    @Test
    public void getItemByIdReadsTheGetterOrThePublicField() {
        Item b = new Item(2);
        assertSame(b, adapterOf(new Item(1), b).getItemById(2L));
        // An id that no item has gives null.
        assertNull(adapterOf(new Item(1), b).getItemById(5L));
        FieldItem f = new FieldItem(7);
        BaseObjAdapter<FieldItem> fields = adapterOf(new FieldItem(6), f);
        assertSame(f, fields.getItemById(7L));
        // getItemId reads the same public field, giving 6 for position 0.
        assertEquals(6L, fields.getItemId(0));
    }
}
