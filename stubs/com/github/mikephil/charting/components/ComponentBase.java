// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.ComponentBase): on/off switch of a chart part.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
