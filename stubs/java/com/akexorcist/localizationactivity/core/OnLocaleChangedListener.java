// Stand-in for the akexorcist Localization library's OnLocaleChangedListener.
package com.akexorcist.localizationactivity.core;

public interface OnLocaleChangedListener {
    void onBeforeLocaleChanged();

    void onAfterLocaleChanged();
}
