// Stand-in for flowlayoutmanager's com.xiaofeng.flowlayoutmanager.Alignment (not served).
package com.xiaofeng.flowlayoutmanager;

public enum Alignment {
    LEFT
}
