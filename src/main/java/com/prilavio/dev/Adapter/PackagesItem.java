/*
 * Holds a package's display name and an int image, both fixed at construction and exposed through
 * getters only.
 */
package com.prilavio.dev.Adapter;

public class PackagesItem {
    private final String name;
    private final int image;

    public PackagesItem(String name, int image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
