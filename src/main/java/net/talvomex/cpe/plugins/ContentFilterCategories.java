package net.talvomex.cpe.plugins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.plugins.dragndrop.contentfilter.CategoryTree;

/**
 * Component of the content filter plugin. It builds the structure of available content filter groups and
 * categories from the properties of the content filter schema. <br />
 * <br />
 * An id is the identifier taken from a property key of the schema; a name is the more human readable string
 * that the user would see as a label in a tree or other UI component.
 */
public class ContentFilterCategories
{

	private static final String SCHEMA_PREFIX = "http://www.talvomex.net/cml/NetworkProtector/cflt:";

	/**
	 * Only bundle keys starting with this prefix are parsed.
	 */
	private static final String GROUP_KEY = "group";

	// Mappings used to translate display names to ids of the schema and back.
	private HashMap display2ModelCategoryMap;

	private HashMap display2ModelGroupMap;

	private HashMap model2DisplayCategoryMap;

	private HashMap model2DisplayGroupMap;

	private ArrayList groupList;

	private HashMap category2GroupMap;

	private ArrayList categoryList;

	public ContentFilterCategories()
	{
		buildModel();
	}

	/*
	 * This method will return a name based on the id. If the id is invalid/non-existent a null will be returned.
	 */
	public String getCategoryDisplayName(String id)
	{
		return getMapping(model2DisplayCategoryMap, id);
	}

	public String getGroupDisplayName(String id)
	{
		return getMapping(model2DisplayGroupMap, id);
	}

	/*
	 * This is useful for obtaining an id once given a name. For example, a category name can be obtained from the tree
	 * in the UI and then its id looked up.
	 */
	public String getCategoryId(String name)
	{
		return getMapping(display2ModelCategoryMap, name);
	}

	public String getGroupId(String name)
	{
		return getMapping(display2ModelGroupMap, name);
	}

	/**
	 * Retrieve list of available group names.
	 * 
	 * @return A list of strings.
	 */
	public List getGroupNames()
	{
		// Returns the internal list, not a copy, so callers must not change it.
		return groupList;
	}

	private String getMapping(Map map, String id)
	{
		Object name = map.get(id);
		if (name == null)
		{
			return null;
		}
		return name.toString();
	}

	/*
	 * Returns the sorted list of all category display names.
	 */
	public List getFullFormattedList()
	{
		// Returns the internal list, not a copy, so callers must not change it.
		return categoryList;
	}

	/**
	 * Retrieve a list of all categoryids.
	 * 
	 * @return list of strings containing category ids from the resource bundle file.
	 */
	public List getAllCategoryIds()
	{
		// Ids follow display-name order. A name with no id mapping adds a null entry.
		List cats = new ArrayList();

		Iterator catIter = this.categoryList.iterator();
		while (catIter.hasNext())
		{
			String categoryName = catIter.next().toString();
			cats.add(getCategoryId(categoryName));
		}

		return cats;
	}

	/**
	 * Given a group name, retrieve a list of all available categories belonging to that group.
	 * 
	 * @param groupName display name of the group
	 * @return the list containing the category display names.
	 */
	public List getCategoriesForGroup(String groupName)
	{
		List available = new ArrayList();
		try
		{
			// An unknown group name throws NullPointerException here. A warning is logged and the
			// list comes back empty.
			String groupId = this.display2ModelGroupMap.get(groupName).toString();

			Iterator categories = this.categoryList.iterator();
			while (categories.hasNext())
			{
				// A category lacking an id or group mapping is skipped with a warning, and the
				// loop carries on.
				try
				{
					String category = categories.next().toString();
					String categoryId = this.display2ModelCategoryMap.get(category).toString();
					String groupIdOfCategory = this.category2GroupMap.get(categoryId).toString();

					if (groupIdOfCategory.equals(groupId))
					{
						available.add(category);
					}
				}
				catch (NullPointerException npe)
				{
					Logger.getLogger("net.talvomex.cpe")
							.log(Level.WARNING,
									"NullPointer encountered while parsing content filter categories.");
				}
			}
		}
		catch (NullPointerException npe)
		{
			Logger.getLogger("net.talvomex.cpe").log(Level.WARNING,
					"NullPointer encountered while parsing content filter group.");
		}

		return available;
	}

	private void buildModel()
	{
		this.display2ModelGroupMap = new HashMap();
		this.display2ModelCategoryMap = new HashMap();
		this.groupList = new ArrayList();
		this.categoryList = new ArrayList();
		this.category2GroupMap = new HashMap();

		this.model2DisplayGroupMap = new HashMap();
		this.model2DisplayCategoryMap = new HashMap();

		ResourceBundle bundle = I18n
				.getBundle("http://www.talvomex.net/cml/NetworkProtector/cflt");

		List keys = buildKeys(bundle.getKeys());
		
		processProperties(keys);

		// Sorting happens after all keys are processed and touches only the lists, so the maps are
		// unaffected.
		Collections.sort(categoryList);
		Collections.sort(groupList);
	}

	private void processProperties(List keys)
	{
		Iterator keyIter = keys.iterator();

		while (keyIter.hasNext())
		{
			try
			{
				String key = keyIter.next().toString();

				String groupId = getGroupIdFromKey(key);
				String categoryId = getCategoryIdFromKey(key);

				// The display value is looked up under the schema prefix joined with the full key.
				String value = CategoryTree.getI18nValue(SCHEMA_PREFIX, key);

				// CategoryId is null if it did not appear in the key.
				// This indicates that the value to which the key refers is a group.
				if (categoryId == null)
				{
					// If two keys share a display name, the list keeps both, but the name maps
					// take the later id.
					this.groupList.add(value);
					this.display2ModelGroupMap.put(value, groupId);

					this.model2DisplayGroupMap.put(groupId, value);
				}
				else
				{
					this.categoryList.add(value);
					this.category2GroupMap.put(categoryId, groupId);

					this.display2ModelCategoryMap.put(value, categoryId);

					this.model2DisplayCategoryMap.put(categoryId, value);
				}
			}
			catch (NullPointerException skipBadProperty)
			{
				// Skip keys that cannot be parsed
			}

		}
	}

	private String getGroupIdFromKey(String key)
	{
		// Keys split on dots. Example: "group.g1.x.c7" gives group id g1 and category id c7, and
		// "group.g1" gives group g1.
		String[] part = key.split("\\.");

		if (part.length < 2)
		{
			Logger.getLogger("net.talvomex.cpe").log(Level.WARNING,
					"Invalid property key encountered while parsing content filter groupID: " + key);
			// Thrown on purpose so that processProperties skips this key.
			throw new NullPointerException();
		}

		return part[1];
	}

	private String getCategoryIdFromKey(String key)
	{
		String[] part = key.split("\\.");

		// Keys with two or three parts count as groups, and the third part is never read.
		if (part.length < 4)
		{
			return null;
		}

		return part[3];
	}

	private List buildKeys(Enumeration allKeys)
	{
		List keys = new ArrayList();

		while (allKeys.hasMoreElements())
		{
			String aKey = allKeys.nextElement().toString();

			if (aKey.startsWith(GROUP_KEY))
			{
				keys.add(aKey);
			}
		}

		return keys;
	}

}
