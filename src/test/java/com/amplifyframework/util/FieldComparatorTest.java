/*
 * Checks that FieldComparator.INSTANCE sorts reflected fields by name and breaks ties by declaring
 * class. Base and Child both declare id, so the tie-break is tested, and the consistency test
 * expects zero for two lookups of the same field.
 */
package com.amplifyframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FieldComparatorTest {
    static class Base {
        String name;
        int id;
    }

    static class Child extends Base {
        long id;
        String alpha;
    }

    @Test
    public void sortsFieldsByNameThenDeclaringClass() throws Exception {
        // Fields from both classes are mixed in one list, so the sort alone decides the order.
        List<Field> fields = new ArrayList<>(Arrays.asList(Child.class.getDeclaredFields()));
        fields.addAll(Arrays.asList(Base.class.getDeclaredFields()));
        fields.sort(FieldComparator.INSTANCE);

        List<String> order = new ArrayList<>();
        for (Field field : fields) {
            order.add(field.getDeclaringClass().getSimpleName() + "." + field.getName());
        }
        // Names sort as alpha, id, name. The two id fields are ordered by class, with Base ahead
        // of Child.
        assertEquals(Arrays.asList("Child.alpha", "Base.id", "Child.id", "Base.name"), order);
    }

    @Test
    public void isConsistentWithEquals() throws Exception {
        Field id = Base.class.getDeclaredField("id");
        // Two separate getDeclaredField calls return equal Field objects, and they must compare as
        // 0, as Field.equals would say.
        assertEquals(0, FieldComparator.INSTANCE.compare(id, Base.class.getDeclaredField("id")));
        Field childId = Child.class.getDeclaredField("id");
        // Both directions are checked so the comparator is antisymmetric for the tie-broken pair.
        assertTrue(FieldComparator.INSTANCE.compare(id, childId) < 0);
        assertTrue(FieldComparator.INSTANCE.compare(childId, id) > 0);
    }
}
