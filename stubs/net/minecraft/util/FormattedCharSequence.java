// Stand-in for Minecraft's FormattedCharSequence (not the real game): a line of styled characters, fed to a sink.
package net.minecraft.util;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import java.util.List;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    /** Feeds each character to the sink; false if the sink stopped early. */
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                // A lone surrogate goes to the sink as itself here, whereas the game's string
                // decomposer passes U+FFFD in its place.
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence part : parts) if (!part.accept(sink)) return false;
            return true;
        };
    }

    static FormattedCharSequence fromComponent(Component component) {
        return fromComponent(component, Style.EMPTY);
    }

    private static FormattedCharSequence fromComponent(Component component, Style parent) {
        Style style = component.getStyle().applyTo(parent);
        List<FormattedCharSequence> parts = new java.util.ArrayList<>();
        parts.add(forward(component.getContentText(), style));
        for (Component sibling : component.getSiblings()) parts.add(fromComponent(sibling, style));
        return composite(parts);
    }
}
