/*
 * Event object carrying a single visibility flag, set by its constructor.
 */
package com.bradaria.hjcuser.utils;

/**
 * 键盘显示或者隐藏
 */
public class KeyboardVisibleEvent {
    public KeyboardVisibleEvent(boolean visible) {
        isVisible = visible;
    }

    public boolean isVisible;
}
