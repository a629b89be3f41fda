/*
 * Creates a TypeComponent from a class name through reflection, which lets drag source types name
 * their component class as a string. Any checked failure while loading or constructing the class
 * yields a SingleLineStringTypeComponent instead.
 */
package net.talvomex.cpe.plugins.dragndrop;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.SingleLineStringTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

public class ReflectedTransferableTypeComponent {
	public static TypeComponent getTypeComponent(String className, TypeInstance instance,
			ErrorTracker errorTracker, NetworkObjectDragSourceDefinition definition, FindableNetworkObjectUsage findable) {
		try {
			//The component class is looked up by name and built with its first constructor
			Class classe = Class.forName(className);
			Object[] constructors = classe.getConstructors();
			// getConstructors returns only public constructors, in no guaranteed order. The named
			// class should therefore declare exactly one public constructor accepting
			// (TypeInstance, ErrorTracker, definition, findable).
			Constructor constructor = (Constructor)constructors[0];
			Object[] arglist = new Object[4];
			arglist[0] = instance;
			arglist[1] = errorTracker;
			arglist[2] = definition;
			arglist[3] = findable;

			// If the constructor itself throws, the error arrives as InvocationTargetException and
			// falls back like the other failures.
			return (TypeComponent)constructor.newInstance(arglist);		
		} catch (ClassNotFoundException noClass) {
			//Fall back to a plain string component if the class can't be created
			return new SingleLineStringTypeComponent(instance, errorTracker);
		} catch (InstantiationException noLuck) {
			return new SingleLineStringTypeComponent(instance, errorTracker);
		} catch (IllegalArgumentException e) {
			return new SingleLineStringTypeComponent(instance, errorTracker);
		} catch (IllegalAccessException e) {
			return new SingleLineStringTypeComponent(instance, errorTracker);
		} catch (InvocationTargetException e) {
			return new SingleLineStringTypeComponent(instance, errorTracker);
		}
	}
}
