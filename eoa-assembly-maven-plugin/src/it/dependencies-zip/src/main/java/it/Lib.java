/*
 * An empty class that gives the project a compiled artifact with no code.
 */
package it;

public class Lib {
}
