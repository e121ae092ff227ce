/*
 * Two-way split of apps, which SmartphoneAppRegistry.category filters on.
 */
package com.jalvoto.smartphones.app;

public enum SmartphoneAppCategory {
    SYSTEM,
    OPTIONAL
}
