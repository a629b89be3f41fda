/*
 * Walks a support-driven list by position from 0 up to its size, read again on each hasNext. Each
 * row is fetched through the list's get, so local and support rows alike are returned. Removal
 * throws a runtime exception.
 */
package net.talvomex.cpe.model;

import java.util.Iterator;

public class SupportDrivenListIterator implements Iterator {

	private int currentIndex = 0;
	private SupportDrivenListPolicyElement list;

	public SupportDrivenListIterator(SupportDrivenListPolicyElement list) {
		this.list = list;
	}

	public void remove() {
		throw new ThatsRetardedException();
	}

	@Override
	public boolean hasNext() {
		return currentIndex < list.size();
	}

	@Override
	public Object next() {
		return list.get(currentIndex++);
	}

	class ThatsRetardedException extends RuntimeException {
	};
}
