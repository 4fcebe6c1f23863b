/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A linked list whose elements may be removed while it is being iterated,
 * with for-each or with an entry iterator (Entry.remove).
 */
package edu.nornedor.gdiac.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class PooledList<E> implements Iterable<E> {
    /** One element's place in the list */
    public class Entry {
        E value;
        Entry prev, next;
        boolean removed;

        Entry(E value) {
            this.value = value;
        }

        public E getValue() {
            return value;
        }

        /** Takes this element out of the list without disturbing iteration */
        public void remove() {
            unlink(this);
        }
    }

    private Entry head, tail;
    private int size;

    public PooledList() {
    }

    /** Appends at the tail */
    public boolean add(E value) {
        Entry e = new Entry(value);
        if (tail == null) {
            head = tail = e;
        } else {
            tail.next = e;
            e.prev = tail;
            tail = e;
        }
        size++;
        return true;
    }

    public boolean addAll(PooledList<? extends E> other) {
        ArrayList<E> items = new ArrayList<>();
        for (E e : other) items.add(e);
        for (E e : items) add(e);
        return !items.isEmpty();
    }

    /** Removes and returns the head, or null when empty */
    public E poll() {
        if (head == null) return null;
        Entry e = head;
        unlink(e);
        return e.value;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }

    public E get(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("Index " + index + " of " + size);
        Entry e = head;
        for (int i = 0; i < index; i++) e = e.next;
        return e.value;
    }

    /** Removes the first equal element */
    public boolean remove(Object value) {
        for (Entry e = head; e != null; e = e.next) {
            if (value == null ? e.value == null : value.equals(e.value)) {
                unlink(e);
                return true;
            }
        }
        return false;
    }

    public void clear() {
        for (Entry e = head; e != null; e = e.next) e.removed = true;
        head = tail = null;
        size = 0;
    }

    /** Stable in-place sort */
    public void sort(Comparator<? super E> comparator) {
        ArrayList<E> items = new ArrayList<>(size);
        for (Entry e = head; e != null; e = e.next) items.add(e.value);
        items.sort(comparator);
        Entry e = head;
        for (E item : items) {
            e.value = item;
            e = e.next;
        }
    }

    private void unlink(Entry e) {
        if (e.removed) return;
        e.removed = true;
        if (e.prev != null) e.prev.next = e.next; else head = e.next;
        if (e.next != null) e.next.prev = e.prev; else tail = e.prev;
        // e.next stays, so an iterator standing on e carries on
        size--;
    }

    /** Iterator over the entries; Entry.remove is safe during it */
    public Iterator<PooledList<E>.Entry> entryIterator() {
        return new Iterator<PooledList<E>.Entry>() {
            private Entry last;
            private boolean started;

            private Entry upcoming() {
                Entry e = started ? (last == null ? null : last.next) : head;
                while (e != null && e.removed) e = e.next;
                return e;
            }

            @Override
            public boolean hasNext() {
                return upcoming() != null;
            }

            @Override
            public PooledList<E>.Entry next() {
                Entry e = upcoming();
                if (e == null) throw new NoSuchElementException();
                started = true;
                last = e;
                return e;
            }

            @Override
            public void remove() {
                if (last != null) unlink(last);
            }
        };
    }

    @Override
    public Iterator<E> iterator() {
        final Iterator<PooledList<E>.Entry> entries = entryIterator();
        return new Iterator<E>() {
            @Override
            public boolean hasNext() {
                return entries.hasNext();
            }

            @Override
            public E next() {
                return entries.next().value;
            }

            @Override
            public void remove() {
                entries.remove();
            }
        };
    }
}
