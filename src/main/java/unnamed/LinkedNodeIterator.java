/*
 * Walks a NodeList from its head along next links and stays usable when the current node is
 * removed, through the nodeRemoved callback.
 */
package unnamed;

import java.util.Iterator;

public final class LinkedNodeIterator extends NodeIteratorBase implements Iterator {

  public final NodeList list;
  public LinkedNode current;
  /**
   * True while next() should start from list.head instead of current.next.
   */
  public boolean atHead;

  public LinkedNodeIterator(NodeList list) {
    this.list = list;
    this.atHead = true;
  }

  @Override
  public final void nodeRemoved(LinkedNode node) {
    LinkedNode current = this.current;
    if (node == current) {
      // Stepping back to the predecessor makes the following next() read that node's next link;
      // with no predecessor, iteration restarts from the head.
      this.current = current.previous;
      this.atHead = this.current == null;
    }
  }

  @Override
  public final boolean hasNext() {
    if (this.atHead) {
      return this.list.head != null;
    } else {
      LinkedNode current = this.current;
      return current != null && current.next != null;
    }
  }

  @Override
  public final Object next() {
    if (this.atHead) {
      this.atHead = false;
      this.current = this.list.head;
      return this.current;
    } else {
      LinkedNode current = this.current;
      LinkedNode next = current != null ? current.next : null;
      this.current = next;
      return next;
    }
  }
}
