/*
 * Closed set of group icon ids. normalize turns null or unknown ids into the default icon, so
 * normalize("castle") returns "people".
 */
package com.jalvoto.smartphones.app;

import java.util.List;

public final class GroupIcons {
    public static final String DEFAULT = "people";
    public static final List<String> ALL = List.of("people", "village", "campfire", "diamonds", "cherry", "nether");

    private GroupIcons() {
    }

    public static boolean contains(String icon) {
        return icon != null && ALL.contains(icon);
    }

    public static String normalize(String icon) {
        return contains(icon) ? icon : DEFAULT;
    }
}
