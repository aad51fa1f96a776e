// Stands in for TSnackbar's Prompt: the kind of message, which sets the bar's colour.
package com.trycatch.mysnackbar;

public enum Prompt {
    /**
     * Only SUCCESS is defined in this stub, and it carries just a colour, unlike TSnackbar's
     * Prompt, which also has ERROR and WARNING and an icon for each.
     */
    SUCCESS(0xff2e9e4f);

    final int color;

    Prompt(int color) {
        this.color = color;
    }
}
