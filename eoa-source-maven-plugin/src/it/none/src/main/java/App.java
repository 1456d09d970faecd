/*
 * Empty class, so this integration-test project compiles some source.
 */
package app;

public class App {
}
