/*
 * Builds a toast's view in code: a TextView with white text, padding, an optional left icon and a
 * rounded filled background, shown for the short duration. The Builder collects the message, icon
 * and placement. show() creates the Toast, shows it and returns it.
 */
package com.welrovan.smart.android.wizard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with an optional icon beside its message, shown at the top, the bottom or the centre.
 */
public class CustomToast {

    public static class Builder {
        private final Context context;
        private CharSequence message = "";
        /**
         * 0 means no icon, because setCompoundDrawablesWithIntrinsicBounds treats resource id 0 as
         * no drawable.
         */
        private int icon;
        private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resId) {
            this.message = context.getString(resId);
            return this;
        }

        public Builder setIcon(int drawableRes) {
            this.icon = drawableRes;
            return this;
        }

        public Builder setTop() {
            gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            return this;
        }

        public Builder setBottom() {
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            return this;
        }

        public Builder center() {
            gravity = Gravity.CENTER;
            return this;
        }

        public Toast show() {
            // 12dp converted to pixels. It sets the padding and icon gap, twice this value sets
            // the corner radius, and six times this value sets the offset from the screen edge.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setPadding(pad, pad, pad, pad);
            text.setCompoundDrawablePadding(pad);
            text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE0303030);
            background.setCornerRadius(pad * 2);
            text.setBackground(background);

            Toast toast = new Toast(context);
            toast.setView(text);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Top and bottom placements sit 6 × pad (72dp) from their edge. Only the exact
            // Gravity.CENTER value gets no offset.
            toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : pad * 6);
            toast.show();
            return toast;
        }
    }
}
