package com.elnora.ydh.agents.data.bean;

/**
 * A print template; selected marks the one chosen on the settings screen.
 */
public class PrintModelItemVo {

    /**
     * Boxed so it can be null. getPrintInfo sends a null id as an empty value.
     */
    private Long id;
    private String name;
    private boolean selected;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
