package net.talvomex.cpe.view;

import java.util.Collections;
import java.util.List;

import net.talvomex.cpe.schema.Category;

/**
 * Keeps track of a list of categories.  These categories
 * are usually found in a {@link net.talvomex.cpe.schema.CategoryGroup}.
 */
public class CategoryListMemento {

	/**
	 * A memento of a list with no categories.
	 */
	public final static CategoryListMemento EMPTY_LIST_MEMENTO = 
		new CategoryListMemento(Collections.EMPTY_LIST);

	/**
	 * The same object as EMPTY_LIST_MEMENTO: its get returns Category.NO_CATEGORY and it has no
	 * further categories.
	 */
	public final static CategoryListMemento NULL_MEMENTO =
		EMPTY_LIST_MEMENTO;
	
	/**
	 * The categories this memento points to.
	 */
	private final List categories;
	/**
	 * The index of the current category.
	 */
	private final int currentIndex;

	/**
	 * A memento to a Category List.  Moving an "iterator" forward
	 * is easy, just call <code>getNextMemento</code>
	 * @param categories the categories.
	 */
	public CategoryListMemento(List categories) {
		this(categories, 0);
	}

	/**
	 * A memento to a Category List.  Moving an "iterator" forward
	 * is easy, just call <code>getNextMemento</code>
	 * @param categories the categories.
	 * @param currentIndex the index in the categories list to keep
	 * track of what you're looking at.
	 */
	private CategoryListMemento(List categories, int currentIndex) {
		// The list is stored as given, not copied, so later changes to it show through the
		// memento. currentIndex never changes after construction.
		this.categories = categories;
		this.currentIndex = currentIndex;
	}

	/**
	 * Returns whether the memento has more categories.  It is permissable
	 * to call other methods and have them return "empty" values.
	 */
	public boolean hasMoreCategories() {
		// True only if an index after the current one exists. With size 3, index 1 gives true and
		// index 2 gives false; an empty list always gives false.
		return currentIndex < categories.size() - 1;
	}

	/**
	 * Returns the category at the current index.  If there are no more categories,
	 * this returns {@link Category#NO_CATEGORY}.
	 * @return the category for the current index pointed to by the
	 * list memento, or {@link Category#NO_CATEGORY}.
	 */
	public Category get() {
		// Past the end, including for an empty list, NO_CATEGORY is returned instead of throwing.
		if (currentIndex >= categories.size())
			return Category.NO_CATEGORY;
		else
			return (Category)categories.get(currentIndex);
	}
	
	/**
	 * Returns a memento to a Category List.  If there are no more categories,
	 * this returns {@link CategoryListMemento#NULL_MEMENTO}.
	 */
	public CategoryListMemento getNextMemento() {
		// Each step returns a new memento; this one is left unchanged, so an earlier position can
		// be reused.
		if (!hasMoreCategories())
			return NULL_MEMENTO;
		else
			return new CategoryListMemento(categories, currentIndex + 1);
	}
	
}
