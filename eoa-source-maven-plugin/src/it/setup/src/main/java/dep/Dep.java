/*
 * Empty class giving this setup project a compiled source file.
 */
package dep;

public class Dep {
}
