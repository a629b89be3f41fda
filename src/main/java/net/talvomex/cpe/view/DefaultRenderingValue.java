/*
 * Holds a value and an optional icon for display. Ordering compares string forms, with a
 * TypeInstance compared through its rendered value. Equality and hash code use only the value, so
 * they agree with each other even when the icons differ.
 */
package net.talvomex.cpe.view;

import javax.swing.Icon;

import net.talvomex.cpe.model.TypeInstance;

/**
 * Default implementation to use for rendering values.
 */
public class DefaultRenderingValue implements RenderingValue, Comparable {

	private Object value;
	private Icon icon;

	public DefaultRenderingValue(Object value) {
		this.value = value;
	}

	public DefaultRenderingValue(Object value, Icon icon) {
		this.value = value;
		this.icon = icon;
	}

	public Object renderValue() {
		return value;
	}

	public Icon renderIcon() {
		return icon;
	}

	public boolean canBeWrapped() {
		return true;
	}

	public String toString() {
		// A null value throws NullPointerException here and in compareTo.
		return value.toString();
	}

	public int compareTo(Object o) {
		if (o instanceof TypeInstance) {
			// For example, value "b" against a TypeInstance rendering "a" returns a positive
			// number.
			return toString().compareTo(((TypeInstance) o).renderValue().toString());
		}
		return toString().compareTo(o.toString());
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DefaultRenderingValue)) {
			return false;
		}
		final DefaultRenderingValue rv = (DefaultRenderingValue) o;

		// Icons are ignored, so two instances with equal values but different icons are equal.
		if (value != null? !value.equals(rv.value) : rv.value != null) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		return value != null? value.hashCode() : 0;
	}
}
