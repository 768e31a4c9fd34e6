package com.prilavio.dev.Adapter;

/**
 * A slider card. The slider shows name and description; the image address is not shown.
 */
public class SliderItem {
    /**
     * Both fields are fixed at construction, so a built card's text never changes.
     */
    private final String name;
    private final String description;

    public SliderItem(String name, String imageUrl, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
