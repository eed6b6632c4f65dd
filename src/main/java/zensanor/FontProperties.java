/*
 * Declares an empty FontProperties class with no fields or methods.
 */
package zensanor;

public class FontProperties {}
