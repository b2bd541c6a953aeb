package com.alvator.arch;

import com.alvator.ui.ITabComponent;

/**
 * A tab of the global properties dialog; each registered one is shown there.
 */
public interface IGlobalTabComponent extends ITabComponent {
}
