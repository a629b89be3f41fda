/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.talvomex.cpe.plugins.dragndrop;

class NetworkObjectDragSourceDefinition$1 {
}
