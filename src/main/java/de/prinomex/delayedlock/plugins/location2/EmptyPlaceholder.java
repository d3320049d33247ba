/*
 * Empty class with no fields or methods. Nothing in these files refers to it.
 */
package de.prinomex.delayedlock.plugins.location2;

class EmptyPlaceholder {
}
