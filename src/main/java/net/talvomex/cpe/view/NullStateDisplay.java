/*
 * Provides a StateDisplay that is in no state, has no error or mixed flag and returns an empty
 * state map.
 */
package net.talvomex.cpe.view;

import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;

import net.talvomex.gui.CompoundIcon;

public class NullStateDisplay implements StateDisplay {
	public static StateDisplay INSTANCE = new NullStateDisplay();
	/**
	 * Should never be instantiated.
	 */
	private NullStateDisplay() {}


	public Icon getDisplayIcon(boolean iconEnabled) {
		// With icons on, two spacer icons take up the width of two icon slots; otherwise no icon
		// is returned.
		if (iconEnabled)
			return CompoundIcon.getIcon(new Icon[] {IconManager.spacerIcon, IconManager.spacerIcon});
		else
			return null;
	}
	public boolean isInState(String state) {
		return false;
	}

	public boolean isError() {
		return false;
	}

	public boolean isMixed() {
		return false;
	}

	public Map getStates() {
		// Collections.EMPTY_MAP cannot be modified, so callers must not add to the returned map.
		return Collections.EMPTY_MAP;
	}
}
