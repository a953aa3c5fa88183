/*
 * Buffers pending inserts and deletes of items, matched by id, until a caller drains both lists
 * with flush. An insert or delete first drops any earlier pending entry with the same id from both
 * lists, so each id sits in at most one list. All list access holds one static lock that every
 * instance shares. The new-message flag is a plain field that the lock does not guard.
 */
package com.obvelia.roster.messages;

import com.obvelia.roster.model.db.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class BaseItemCollection<T extends BaseItem> {
    private List<T> mInserted = new ArrayList<>();
    private List<T> mDeleted = new ArrayList<>();
    private boolean mNewMessageArrived;
    private static final Object sLock = new Object();

    private void removeItem(T item, List<T> list) {
        synchronized (sLock) {
            // Walks backwards so that removing index i leaves the entries not yet visited where
            // they are; it removes every match, not only the first.
            for (int i = list.size() - 1; i >= 0; i--) {
                T listItem = list.get(i);
                if (listItem.id == item.id) {
                    list.remove(i);
                }
            }
        }
    }

    public void delete(T item) {
        synchronized (sLock) {
            removeItem(item, mDeleted);
            removeItem(item, mInserted);
            mDeleted.add(item);
        }
    }

    public void insert(T item) {
        synchronized (sLock) {
            removeItem(item, mDeleted);
            removeItem(item, mInserted);
            mInserted.add(item);
        }
    }

    public void flush(List<T> inserted, List<T> deleted) {
        synchronized (sLock) {
            inserted.addAll(mInserted);
            deleted.addAll(mDeleted);
            mInserted.clear();
            mDeleted.clear();
        }
    }

    public void setNewMessageArrived(boolean newMessageArrived) {
        mNewMessageArrived = newMessageArrived;
    }

    public boolean isNewMessageArrived() {
        return mNewMessageArrived;
    }
}
