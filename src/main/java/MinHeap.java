/**
 * Keeps long keys in an array-backed binary min-heap, where index i has children at 2i+1 and 2i+2
 * and the smallest key sits at index 0. push sifts a new last key upward, and pop returns the root
 * after moving the last key there and sifting it down. The array never grows, so size must stay
 * below the initial capacity.
 */
public final class MinHeap {
	private long[] heap;
	int size;

	public MinHeap(int initialCapacity) {
		heap = new long[initialCapacity];
	}

	public final void push(long key) {
		heap[size] = key;

		int node = size;
		int parent;

		while (node > 0) {
			parent = (node - 1) >> 1;

			if (heap[node] < heap[parent]) {
				heap[node] = heap[parent];
				heap[parent] = key;
				node = parent;
			} else {
				break;
			}

		}

		size++;
	}

	public final long pop() {
		final long ret = heap[0];
		size--;
		heap[0] = heap[size];

		int node = 0;
		// Loops while the node has a left child; heap[size] still holds the moved key, which is
		// written into each child slot it passes.
		while ((node << 1 | 1) < size) {
			int left = node << 1 | 1;
			int right = (node << 1) + 2;

			if (left < size && heap[right] > heap[left]) { // left child is the smaller one

				if (heap[left] <= heap[size]) {
					heap[node] = heap[left];
					heap[left] = heap[size];
					node = left;
				} else {
					break;
				}

			} else if (heap[right] <= heap[size]) { // otherwise take the right child
				heap[node] = heap[right];
				heap[right] = heap[size];
				node = right;
			} else {
				break;
			}

		}
		return ret;
	}

	public final String toString() {
		String str = "";
		for (int i = 0; i < size; i++)
			str += heap[i] + " ";
		str += '\n';
		return str;
	}
}
