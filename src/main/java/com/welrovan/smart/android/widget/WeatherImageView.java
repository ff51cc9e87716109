/*
 * Image view that shows a weather icon from the active theme: loadData asks ThemeHelper's current
 * theme for the bitmap that matches a weather code.
 */
package com.welrovan.smart.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrovan.smart.android.diy.ThemeHelper;

public class WeatherImageView extends ImageView {

    public WeatherImageView(Context context) {
        super(context);
    }

    public WeatherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadData(String code) {
        Bitmap image = ThemeHelper.get().getTheme().loadWeather(code);
        // A null bitmap leaves whatever image the view already shows.
        if (image != null)
            setImageBitmap(image);
    }
}
