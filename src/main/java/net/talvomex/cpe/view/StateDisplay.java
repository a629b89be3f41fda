package net.talvomex.cpe.view;

import java.util.Map;

import javax.swing.Icon;

/*
 * TODO: refactor state specific interface methods into data objects and visitors 
 */
public interface StateDisplay
{
	/**
	 * includeSpacer asks for a blank placeholder where an icon is absent.
	 */
	Icon getDisplayIcon(boolean includeSpacer);
	boolean isInState(String state);
	boolean isError();
	boolean isMixed();
	Map getStates();
}
