package net.talvomex.cpe.model;

import java.util.Iterator;

/**
 * Walks the list by position through size() and get(int), so rows come in index-list order. remove
 * always throws.
 */
public class SupportDrivenListIterator implements Iterator {

	private int currentIndex = 0;
	private SupportDrivenListPolicyElement userList;

	public SupportDrivenListIterator(SupportDrivenListPolicyElement list) {
		userList = list;
	}

	public void remove() {
		throw new ThatsRetardedException();
	}

	@Override
	public boolean hasNext() {
		return currentIndex < userList.size();
	}

	@Override
	public Object next() {
		return userList.get(currentIndex++);
	}

	class ThatsRetardedException extends RuntimeException {
	};
}
