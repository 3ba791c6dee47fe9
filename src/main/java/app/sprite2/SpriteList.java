/*
 * Keeps actors in a doubly linked list through their prev and next fields, starting at head, with
 * count tracking the nodes linked. add appends at the tail, and getById walks from head to the
 * first actor with a matching spriteId.
 */
package app.sprite2;

import app.scene.Config;

public final class SpriteList {
    public Actor head;
    public int count;

    public SpriteList() {
    }

    /**
     * Walks next links to the last node; head must be non-null, which add ensures by calling this
     * only when the list already has a head.
     */
    private Actor getTail() {
        Actor node = this.head;
        if (node.next != null) {
            for (; node.next != null; node = node.next) {
            }
            return node;
        }
        return node;
    }

    /**
     * Linear scan from head; on a miss it logs when logging is enabled and returns null.
     */
    public final Actor getById(int spriteId) {
        Actor node;
        for (node = this.head; node != null; node = node.next) {
            if (node.spriteId == spriteId) {
                return node;
            }
        }
        if (Config.logEnabled) {
            System.out.println("Sprite get null of id " + spriteId);
        }
        node = null;
        return node;
    }

    /**
     * Does nothing on an empty list. Otherwise it unlinks every node, so none brings old
     * neighbours when added again, drops head and resets count to zero.
     */
    public final void clear() {
        if (this.head != null) {
            for (Actor node = this.head, next; node != null; node = next) {
                next = node.next;
                node.prev = null;
                node.next = null;
            }
            this.head.prev = null;
            this.head.next = null;
            this.head = null;
            this.count = 0;
            return;
        }
    }

    public final void add(Actor sprite) {
        if (this.head == null) {
            this.head = sprite;
            if (Config.logEnabled) {
                System.out.println("add new role");
            }
        } else {
            // ids -1 and -2 may appear more than once
            if (!(sprite.spriteId == -1 || sprite.spriteId == -2 || getById(sprite.spriteId) == null)) {
                if (Config.logEnabled) {
                    System.out.println(" already contain ");
                }
                return;
            }
            if (Config.logEnabled) {
                System.out.println(" not contain " + sprite.spriteId);
            }
            Actor tail = getTail();
            tail.next = sprite;
            sprite.prev = tail;
        }
        // Reached only when the actor was linked, so count matches the number of nodes.
        this.count++;
    }
}
