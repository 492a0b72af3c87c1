package app.chat2;

import app.R;

/**
 * Layouts that the holders and screens inflate (res/layout). Each member comes with the layout,
 * as {@code public static final int name = R.layout.file_name;}.
 */
public final class LayoutIds {
}
