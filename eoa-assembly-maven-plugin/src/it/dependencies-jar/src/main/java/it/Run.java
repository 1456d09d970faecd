/*
 * Prints "run" capitalised by Plexus StringUtils, so it needs that library at runtime.
 */
package it;

import org.codehaus.plexus.util.StringUtils;

public class Run {

    public static void main(String[] args) {
        System.out.println(StringUtils.capitalise("run"));
    }
}
