/*
 * Empty class giving this snapshot setup project compiled source code.
 */
package snap;

public class Snap {
}
